/*
 * Base activity for the mail screens. It binds MailService for the activity's lifetime, reads the
 * user name from the launching intent and finds the shared title bar. Taps on the left or right
 * text or icon are routed to doLeftAction and doRightAction. Resume and pause are reported to
 * MobclickAgent. onCreate calls initView before initTitleBarView, so a subclass's initView must
 * set a content view that contains mail_titlebar. Otherwise every title-bar field stays null and
 * every title setter does nothing.
 */
package com.alvedex.android.mail.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.ScreenUtil;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.server.MailService;
import com.alvedex.android.mail.view.ProgressBarAndText;
import com.umeng.analytics.MobclickAgent;
import com.torrivia.android.basic.common.BaseActivity;
import com.torrivia.android.basic.util.ToastUtil;

/**
 * 邮箱基类
 */
public abstract class AlvedexBaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared with subclasses. Of these, this class itself reads only
     * KEY_USERNAME.
     */
    public static final String KEY_USERNAME = "username";
    public static final String KEY_FROM_USERNAME = "from_username";
    public static final String KEY_TO_USERNAME = "to_username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_FOLDER_ID = "folder_id";
    public static final String KEY_FOLDER = "folder";
    public static final String KEY_FOLDER_TYPE = "folder_type";
    public static final String KEY_ACCOUNT = "account";

    // 标题栏左按钮
    public TextView left_tv;
    public ImageView leftImg;
    // 标题栏右按钮
    public TextView right_tv;
    public ImageView rightImg;

    // 标题栏标题
    public TextView titlename_tv;
    // 标题栏布局
    public RelativeLayout titlebar;
    public ProgressBarAndText loading_pt;

    /**
     * Null when the launching intent carries no KEY_USERNAME extra.
     */
    protected String mUserName = null;
    /**
     * Created while the activity is constructed on the main thread, so delayFinish runs finish()
     * on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Null until onServiceConnected runs, which happens only after bindService has returned. Code
     * in initView or setTitleBarAction cannot rely on it yet.
     */
    protected MailService.MailServiceBinder mMailserviceBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding here is paired with unbindMailService in onDestroy. Each bind must have exactly
        // one matching unbind.
        bindMailService();
        mUserName = getIntent().getStringExtra(KEY_USERNAME);
        initView();
        initTitleBarView();
        // Must come after initTitleBarView, because addImageLeftAction does nothing while leftImg
        // or titlebar is null.
        addImageLeftAction(R.drawable.ml_icon_left);
        // Runs last so a subclass can replace the default back icon or add a right action.
        setTitleBarAction();
    }

    ServiceConnection mMailServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMailserviceBinder = (MailService.MailServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    void bindMailService() {
        Intent intent = new Intent(context, MailService.class);
        // BIND_AUTO_CREATE starts MailService if it is not already running.
        bindService(intent, mMailServiceConnection, Context.BIND_AUTO_CREATE);
    }

    void unbindMailService() {
        unbindService(mMailServiceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    /**
     * Registers the activity with the app-wide manager. onDestroy removes the current activity
     * from that manager whether or not this was called.
     */
    protected void addActivity(Activity activity) {
        MailApplication.appManager.addAcitivity(activity);
    }

    protected void removeActivity(Activity activity) {
        MailApplication.appManager.removeAcitivity(activity);
    }

    /**
     * Button公共方法
     */
    public void onClick(View v) {
        // The text and the image on each side share one action, so whichever of the pair is
        // visible behaves the same.
        int id = v.getId();
        if (id == R.id.left_tv || id == R.id.left_img) {
            doLeftAction();

        } else if (id == R.id.right_tv || id == R.id.right_img) {
            doRightAction();

        }
    }

    /**
     * 左边按钮做的相关事件
     */
    public void doLeftAction() {
        // By default the left button closes the screen. Subclasses override this to change back
        // behaviour.
        finish();
    }

    /**
     * 右边按钮做的相关事件
     */
    public void doRightAction() {

    }

    /**
     * 初始化页面布局
     */
    public abstract void initView();

    /**
     * 初始化标题按钮事件
     */
    public abstract void setTitleBarAction();

    /**
     * titlebar 默认初始化，并为特定TextView设置监听事件
     */
    protected void initTitleBarView() {
        // If the layout has no mail_titlebar, none of the other title views are looked up, and
        // they stay null.
        titlebar = (RelativeLayout) findViewById(R.id.mail_titlebar);
        if (titlebar != null) {
            this.left_tv = (TextView) findViewById(R.id.left_tv);
            if (this.left_tv != null)
                this.left_tv.setOnClickListener(this);
            this.right_tv = (TextView) findViewById(R.id.right_tv);
            if (this.right_tv != null)
                this.right_tv.setOnClickListener(this);
            // The loading indicator and the title get no click listener, so tapping them never
            // reaches onClick.
            this.loading_pt = (ProgressBarAndText) findViewById(R.id.titlebar_loading_pt);

            this.titlename_tv = (TextView) findViewById(R.id.titlename_tv);

            this.leftImg = (ImageView) findViewById(R.id.left_img);
            if (this.leftImg != null)
                this.leftImg.setOnClickListener(this);
            this.rightImg = (ImageView) findViewById(R.id.right_img);
            if (this.rightImg != null)
                this.rightImg.setOnClickListener(this);
        }
    }

    /**
     * 隐藏标题
     */
    public void hideTitleName() {
        if (titlebar != null && titlename_tv != null) {
            titlename_tv.setVisibility(View.GONE);
        }
    }

    public void setTitleName(String str) {
        if (titlebar != null && titlename_tv != null) {
            // An empty or null string is ignored, and the previous title stays.
            if (!TextUtils.isEmpty(str)) {
                titlename_tv.setVisibility(View.VISIBLE);
                titlename_tv.setText(str);
            }
        }
    }

    /**
     * 设置标题栏
     */
    public void setTitleName(int strID) {
        if (titlebar != null && titlename_tv != null) {
            // Only positive ids are applied, so passing 0 leaves the current title unchanged.
            if (strID > 0) {
                titlename_tv.setVisibility(View.VISIBLE);
                titlename_tv.setText(strID);
            }
        }
    }

    protected void addTextLeftAction(int strId) {
        addTextLeftAction(getResources().getString(strId));
    }

    /**
     * 隐藏图片（防止切换导致遮挡问题）
     *
     * @param actionText
     */
    public void addTextLeftAction(String actionText) {
        if (titlebar != null && left_tv != null) {
            leftImg.setVisibility(View.GONE);

            left_tv.setVisibility(View.VISIBLE);
            left_tv.setText(actionText);
        }
    }

    /**
     * Shows the icon and the text together, unlike addTextLeftAction and addImageLeftAction, which
     * each hide the other view.
     */
    public void addLeftAction(int resId, int strId) {
        if (titlebar != null && left_tv != null && leftImg != null) {
            leftImg.setVisibility(View.VISIBLE);
            left_tv.setVisibility(View.VISIBLE);
            left_tv.setText(strId);
            leftImg.setImageResource(resId);
        }
    }

    public void addLeftAction(int resId, String actionText) {
        if (titlebar != null && left_tv != null && leftImg != null) {
            leftImg.setVisibility(View.VISIBLE);
            left_tv.setVisibility(View.VISIBLE);
            left_tv.setText(actionText);
            leftImg.setImageResource(resId);
        }
    }

    public void addTextRightAction(int strId) {
        addTextRightAction(getResources().getString(strId));
    }

    /**
     * 隐藏图片（防止切换导致遮挡问题）
     *
     * @param actionText
     */
    public void addTextRightAction(String actionText) {
        if (titlebar != null && right_tv != null) {
            rightImg.setVisibility(View.GONE);

            right_tv.setVisibility(View.VISIBLE);
            right_tv.setText(actionText);
        }
    }

    public void addImageLeftAction(int resId) {
        if (titlebar != null && leftImg != null) {
            if (left_tv != null) {
                left_tv.setVisibility(View.GONE);
            }
            leftImg.setVisibility(View.VISIBLE);
            // Only the left icon is resized, to a width of ScreenUtil.dip2px(40, context) and the
            // full bar height. addImageRightAction keeps the right icon's layout size.
            ViewGroup.LayoutParams lp = leftImg.getLayoutParams();
            // 统一约束图标的大小。
            lp.width = ScreenUtil.dip2px(40, context);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

            leftImg.setImageResource(resId);
        }
    }

    public void addImageRightAction(int resId) {
        if (titlebar != null && rightImg != null) {
            if (right_tv != null) {
                right_tv.setVisibility(View.GONE);
            }
            rightImg.setVisibility(View.VISIBLE);

            rightImg.setImageResource(resId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate and then cancels any toast still showing.
        unbindMailService();
        ToastUtil.cancelToast();
        MailApplication.appManager.removeAcitivity(this);
    }

    Runnable mDelayFinishRunnable = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };

    protected void delayFinish() {
        // Removing any pending finish first means repeated calls restart the 2000 ms wait. Calls
        // at 0 ms and 1500 ms close the screen at about 3500 ms, not at 2000 ms.
        mHandler.removeCallbacks(mDelayFinishRunnable);
        mHandler.postDelayed(mDelayFinishRunnable, 2000);
    }
}
