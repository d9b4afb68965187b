/*
 * Builds the settings screen and keeps its labels current. initView looks up the views, routes
 * taps on the setting rows to the shared onClick, and fills the account list from the stored
 * accounts. onResume then refreshes the image-loading, new-mail reminder, cache-size and version
 * labels each time the screen comes back to the front. The account list is replaced in place in
 * accountDataList, the list the adapter shows, followed by notifyDataSetChanged; this happens in
 * onRestart when the stored list has shrunk, and in onActivityResult for result code 16. Result
 * code 10 carries a new attachment save path.
 */
package com.alvedex.android.mail.activity;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexAccountAdapter;
import com.alvedex.android.mail.common.AppHelper;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.AlvedexLocalData;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.plugin.version.UpgradeManager;
import com.alvedex.android.mail.server.PushManager;
import com.alvedex.android.mail.widget.AlvedexClearCacheDialog;
import com.alvedex.android.mail.widget.AlvedexLogoutDialog;
import com.torrivia.android.basic.plugin.widget.common.NoScrollListView;
import com.torrivia.android.basic.util.AppViewUtil;
import com.alvedex.android.libs.util.FileUtil;
import com.torrivia.android.basic.util.JsonUtil;
import com.torrivia.android.basic.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Taps on account rows arrive through onItemClick. Taps on other views arrive through the onClick
 * overridden below, which the base activity's click handling calls into.
 */
public class AlvedexSettingActivity extends AlvedexBaseActivity implements
        AdapterView.OnItemClickListener {
    private RelativeLayout loadimageLayout; // 设置加载图片布局
    private RelativeLayout newmailLayout; // 设置接收新邮件布局
    private RelativeLayout clearcacheLayout; // 清空缓存布局
    private RelativeLayout upgradeLayout; // 软件升级布局

    private TextView addcount_tv; // 添加账号TextView
    private NoScrollListView accountname_listview; // 用户列表
    private AlvedexAccountAdapter textViewAdapter;
    /**
     * Account list read once in initView; onRestart compares its size with the current stored
     * list.
     */
    private List<AlvedexAccount> users;
    /**
     * Backing list handed to the adapter; it is cleared and refilled rather than reassigned, so
     * the adapter keeps seeing the same object.
     */
    private List<AlvedexAccount> accountDataList;

    private TextView loadimage_tv; // 加载图片文字标签
    private TextView newmail_tv; // 接收新邮件文字标签
    private TextView savepath_tv; // 附件下载目录文字标签
    public TextView clearcache_tv; // 清空缓存文字标签
    private TextView upgrade_tv; // 软件升级文字标签
    private TextView yunpang_tv; // 云盘
    private TextView function_tv; // 功能智能标签
    private TextView grade_tv; // 评分
    private TextView help_tv; // 帮助与反馈
    private TextView about_tv; // 关于标签
    private Button logout_btn; // 退出mail登录

    /**
     * Reloaded from PushManager in initSettingData on every onResume.
     */
    private boolean isOpenRemind; // 是否打开提醒

    private UpgradeManager upgradeManager;
    private LinearLayout otherSettingLayout;//隐藏相关内容

    @Override
    public void initView() {
        setContentView(R.layout.alvedex_activity_setting);

        addActivity(this);

        upgradeManager = new UpgradeManager(this);

        // Created before the adapter so the adapter always gets a non-null list, even when
        // getAccountList returns null.
        accountDataList = new ArrayList<AlvedexAccount>();

        // ==================获取账号数据信息=====================
        users = MailApplication.userDB.getAccountList();
        if (users != null) {
            accountDataList.addAll(users);
        }

        // ==================获取页面组件id=====================
        accountname_listview = (NoScrollListView) findViewById(R.id.accountname_listview);
        textViewAdapter = new AlvedexAccountAdapter(context, accountDataList);
        textViewAdapter.setAddAccount(true);
        accountname_listview.setAdapter(textViewAdapter);
        // Row taps go to onItemClick, which opens the edit screen for the tapped account.
        accountname_listview.setOnItemClickListener(this);

        // 加载图片布局，接收新邮件布局，清空缓存布局，软件升级布局
        loadimageLayout = (RelativeLayout) findViewById(R.id.laodimge_layout);
        newmailLayout = (RelativeLayout) findViewById(R.id.newmail_layout);
        clearcacheLayout = (RelativeLayout) findViewById(R.id.clearcache_layout);
        upgradeLayout = (RelativeLayout) findViewById(R.id.upgrade_layout);
        loadimageLayout.setOnClickListener(this);
        newmailLayout.setOnClickListener(this);
        clearcacheLayout.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);

        // 添加用户
        addcount_tv = (TextView) findViewById(R.id.addcount_tv); // 添加账号

        // 加载图片标签，接收新邮件标签，清空缓存标签, 升级文字标签
        loadimage_tv = (TextView) findViewById(R.id.loadimage_tv);
        newmail_tv = (TextView) findViewById(R.id.newmail_tv);
        savepath_tv = (TextView) findViewById(R.id.savepath_tv);
        // Starts with the app's attachment path; onActivityResult replaces it when the file
        // manager reports result code 10.
        savepath_tv.setText(AppHelper.getInstance().getAttachFilePath(this));
        clearcache_tv = (TextView) findViewById(R.id.clearcache_tv);
        upgrade_tv = (TextView) findViewById(R.id.upgrade_tv);

        // 云盘，功能介绍，评分，帮助与反馈，关于
        yunpang_tv = (TextView) findViewById(R.id.yunpang_tv);
        function_tv = (TextView) findViewById(R.id.function_tv);
        grade_tv = (TextView) findViewById(R.id.grade_tv);
        help_tv = (TextView) findViewById(R.id.help_tv);
        about_tv = (TextView) findViewById(R.id.about_tv);

        addcount_tv.setOnClickListener(this);
        savepath_tv.setOnClickListener(this);
        yunpang_tv.setOnClickListener(this);
        function_tv.setOnClickListener(this);
        grade_tv.setOnClickListener(this);
        help_tv.setOnClickListener(this);
        about_tv.setOnClickListener(this);

        logout_btn = (Button) findViewById(R.id.logout_btn);
        logout_btn.setOnClickListener(this);

        otherSettingLayout = (LinearLayout)findViewById(R.id.ll_other_setting);
        // Hidden on every creation, and no code in this class shows it again.
        otherSettingLayout.setVisibility(View.GONE);

    }

    @Override
    public void setTitleBarAction() {
        addImageLeftAction(R.drawable.ml_icon_left);

        setTitleName("设置");
    }

    @Override
    public void doLeftAction() {
        super.doLeftAction();
        overridePendingTransition(R.anim.ml_left_in, R.anim.ml_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.ml_left_in,
                R.anim.ml_left_out);
    }

    /**
     * The option screens opened from onClick change stored values, so the labels are rebuilt here
     * to show those changes on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initSettingData();
        initCacheData();
        initVersionData();
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    /**
     * Example: with 3 accounts at creation and 2 stored now, the list is replaced and the adapter
     * notified. With 4 stored, nothing changes here; a larger list is picked up only through
     * result code 16 in onActivityResult.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        List<AlvedexAccount> users = MailApplication.userDB.getAccountList();
        if (users != null && this.users != null && users.size() < this.users.size()) {
            accountDataList.clear();
            accountDataList.addAll(users);
            textViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化软件设置页面数据
     */
    private void initSettingData() {
        // WIFINET shows Wi-Fi only and NOTLOAD shows no loading. Any other value, including one
        // never set, shows all networks.
        int loadOption = AlvedexLocalData.getLoadImageStyle(context);
        if (loadOption == AlvedexLoadImageOptionActivity.WIFINET) {
            loadimage_tv.setText("仅WIFI网络");
        } else if (loadOption == AlvedexLoadImageOptionActivity.NOTLOAD) {
            loadimage_tv.setText("不加载");
        } else {
            loadimage_tv.setText("所有网络");
        }

        // The same global flag decides in onClick whether logging out shows a dialog or exits at
        // once.
        isOpenRemind = PushManager.getGlobalRemind(context);

        if (isOpenRemind) {
            newmail_tv.setText("开启");
        } else {
            newmail_tv.setText("关闭");
        }
    }

    /**
     * 初始化软件版本信息
     */
    private void initVersionData() {
        String versionName = AppViewUtil.GetVersionName(this);
        upgrade_tv.setText(versionName);
    }

    /**
     * 更新缓存大小
     */
    private void initCacheData() {
        // Sums the size of everything under the cache directory and formats it as readable text.
        // This runs on each onResume, so the label is updated after returning from another screen.
        long totalSpace = FileUtil.getFileAllSize(StorageUtil.CACHES_DIR);
        String totalSpaceString = FileUtil.getMemorySizeString(totalSpace);
        clearcache_tv.setText(totalSpaceString);
    }

    /**
     * 设置一串字符串的字体颜色
     *
     * @param content      要设置的字符串
     * @param contentColor 颜色值，一般为十六进制
     * @return 返回颜色的字符串
     */
    private Spanned setTextDiffColor(String content, String contentColor) {
        // Wraps the text in a font tag and parses it into styled text. Example: content "abc" with
        // color "#ff0000" builds <font color=#ff0000>abc</font>. The content is inserted without
        // escaping, so any markup inside it is parsed too.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("<font color=");
        sBuffer.append(contentColor);
        sBuffer.append(">");
        sBuffer.append(content);
        sBuffer.append("</font>");

        return Html.fromHtml(sBuffer.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on the result code, not the request code: 16 reloads the accounts and 10 sets
        // the save path.
        switch (resultCode) {
            case 16:
                List<AlvedexAccount> users = MailApplication.userDB.getAccountList();
                if (users != null) {
                    accountDataList.clear();
                    accountDataList.addAll(users);
                }
                // Runs even when getAccountList returns null; the adapter is notified while the
                // list stays as it was.
                textViewAdapter.notifyDataSetChanged();
                break;
            // 更改保存地址
            case 10:
                // A non-empty returned path is shown as is. An empty one falls back to the
                // mail_default_save_path text formatted with the app's attachment path.
                String defaulpath = data.getStringExtra("save_path");
                if (TextUtils.isEmpty(defaulpath)) {
                    defaulpath = getString(R.string.mail_default_save_path,
                            setTextDiffColor(
                                    AppHelper.getInstance().getAttachFilePath(this),
                                    "#ff0000"));
                }
                savepath_tv.setText(defaulpath);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The base activity handles the click first, then the view id picks the action below.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.addcount_tv) { // 添加邮箱账号
            Intent intent = new Intent(this,
                    AlvedexAddAccountListActivity.class);
            startActivity(intent);
        } else if (id == R.id.laodimge_layout) { // 加载图片
            Intent intent = new Intent(this, AlvedexLoadImageOptionActivity.class);
            startActivity(intent);
        } else if (id == R.id.newmail_layout) { // 是否接收新邮件
            Intent intent = new Intent(this, AlvedexNewmailRemindActivity.class);
            // Passes the base activity's mUserName on to the reminder screen.
            intent.putExtra("username", mUserName);
            startActivity(intent);
        } else if (id == R.id.savepath_tv) { // 点击进入文件夹
            Intent i = new Intent();
            i.setClass(this, AlvedexFileManagerActivity.class);
            // Request code 2. The chosen path comes back through onActivityResult under result
            // code 10.
            startActivityForResult(i, 2);
        } else if (id == R.id.clearcache_layout) { // 清空缓存
            AlvedexClearCacheDialog dialog = new AlvedexClearCacheDialog();
            dialog.show(getFragmentManager(), null);
        } else if (id == R.id.upgrade_layout) { // 软件升级
            upgradeManager.check(true, true);
        } else if (id == R.id.yunpang_tv) { // 云盘
        } else if (id == R.id.function_tv) { // 功能介绍
        } else if (id == R.id.grade_tv) { // 评分
        } else if (id == R.id.help_tv) { // 帮助与反馈
            AlvedexWebViewActivity.start2WebviewActivity(this,
                    AlvedexAPI.URL_HELPCENTER,
                    getResources().getString(R.string.mail_help_feedback_title), mUserName);
        } else if (id == R.id.about_tv) { // 关于Chinac mail
            Intent intent = new Intent(this, AlvedexAboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.logout_btn) { // 退出chinac mail
            // With global reminders on, the logout dialog is shown; with them off, the app exits
            // through appManager right away.
            if (PushManager.getGlobalRemind(context)) {
                AlvedexLogoutDialog logoutDialog = new AlvedexLogoutDialog();
                logoutDialog.show(getFragmentManager(), null);
            } else {
                MailApplication.appManager.exit();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Takes the item from the adapter at the tapped position and passes it to the edit screen
        // as JSON under the "account" key.
        AlvedexAccount userDetail = (AlvedexAccount) parent.getAdapter().getItem(
                position);
        Intent intent = new Intent(this, AlvedexEditAccountActivity.class);
        intent.putExtra("account", JsonUtil.getInstance().toJson(userDetail));
        startActivity(intent);
    }
}
