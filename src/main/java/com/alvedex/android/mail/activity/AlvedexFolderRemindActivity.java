/*
 * Lets the user turn mail push reminders on or off for one account and, while they are on, choose
 * which mail folders give reminders. initView reads the account's stored flag from PushManager,
 * and setRemid shows the folder list only when that flag is set. Tapping the master switch flips
 * isRemind before the server request and flips it back if the request fails. On success the flag
 * is stored, the per-folder exclusion string is cleared and queryFolderList reloads the folders.
 * The folder list comes from the local database, filtered and sorted, and each row's checked state
 * is rebuilt from the exclusion string that onItemClick writes.
 */
package com.alvedex.android.mail.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexFolderAdapter;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.MailHelperCallback;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.server.PushManager;
import com.torrivia.android.basic.util.AppViewUtil;
import com.torrivia.android.basic.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//提醒设置
public class AlvedexFolderRemindActivity extends AlvedexBaseActivity implements AdapterView.OnItemClickListener {

    private TextView total_notice_tv;
    private ListView folderListview;

    /**
     * The same list instance is handed to the adapter, so initFolderListData refills it in place
     * instead of replacing it; a new list object would leave the adapter drawing the old one.
     */
    List<AlvedexFolder> mFolderList;
    AlvedexFolderAdapter folderAdapter;
    private AlvedexAccount mCurAccount;
    /**
     * The screen's copy of the account reminder flag; onClick changes it before the server
     * confirms, so for a moment it can differ from the stored value.
     */
    private boolean isRemind;

    @Override
    public void initView() {
        addActivity(this);
        mCurAccount = DataManager.getInstance(context).getAccount(mUserName);
        setContentView(R.layout.alvedex_activity_folder_remind);
        folderListview = (ListView) findViewById(R.id.folder_xlistview);
        folderListview.setOnItemClickListener(this);

        mFolderList = new ArrayList<>();
        folderAdapter = new AlvedexFolderAdapter(this, mFolderList, 1);
        folderListview.setAdapter(folderAdapter);

        total_notice_tv = (TextView) findViewById(R.id.total_notice_tv);
        total_notice_tv.setOnClickListener(this);
        // Folders are only queried when reminders are already on; otherwise the list stays empty
        // and hidden until the switch is turned on.
        isRemind = PushManager.getAccountRemind(context, mCurAccount);
        setRemid(isRemind);
        if (isRemind) {
            queryFolderList();
        }
    }

    @Override
    public void setTitleBarAction() {
        setTitleName(mUserName);
    }

    @Override
    public void doRightAction() {
        super.doRightAction();

    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.total_notice_tv) {
            // Flipped here so that the request and the callbacks below send and store the new
            // value.
            isRemind = !isRemind;
            DialogManager.showProgressDialog(context, null);
            PushManager.getInstance(context).setAccoutReminder(mCurAccount, isRemind, new PushManager.CallBack() {
                @Override
                public void onSuccess() {
                    DialogManager.dismissDialog();
                    PushManager.setAccountRemind(context, mCurAccount, isRemind);
                    // Clearing the exclusion string before queryFolderList runs means every folder
                    // comes back checked after the master switch changes.
                    PushManager.setNotRemindFolder(context, mCurAccount, "");
                    if (isRemind) {
                        queryFolderList();
                    }
                    setRemid(isRemind);
                    ToastUtil.showToast(R.string.mail_set_success);
                }

                @Override
                public void onFailed() {
                    DialogManager.dismissDialog();
                    // restore the state that was toggled before the request
                    isRemind = !isRemind;
                    ToastUtil.showToast(R.string.mail_set_failed);
                }
            });
        }
    }

    /**
     * Shows the switch's on or off icon and hides the whole folder list with GONE while reminders
     * are off, so the list takes no space.
     */
    private void setRemid(boolean remind) {
        if (remind) {
            AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_flide, 0, total_notice_tv);
            folderListview.setVisibility(View.VISIBLE);
        } else {
            AppViewUtil.setTextDrawable(0, 0, R.drawable.ml_icon_flidegray, 0, total_notice_tv);
            folderListview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
        AlvedexFolder folder = (AlvedexFolder) parent.getAdapter().getItem(p);
        // The adapter redraws from the folder's flag, and the unselected folders' navIds are
        // stored as the account's exclusion list that queryFolderList reads back.
        folder.isSelected = !folder.isSelected;
        folderAdapter.notifyDataSetChanged();
        // Builds a string of unchecked navIds, each followed by a comma; with folder 3 checked and
        // folders 7 and 9 unchecked it becomes "7,9,", and with all folders checked it stays
        // empty.
        String notRemindId = "";
        for (AlvedexFolder f : mFolderList) {
            if (!f.isSelected) {
                notRemindId += f.navId + ",";
            }
        }
        PushManager.setNotRemindFolder(context, mCurAccount, notRemindId);
    }

    private void initFolderListData(List<AlvedexFolder> folderList) {
        mFolderList.clear();
        mFolderList.addAll(folderList);
        folderAdapter.notifyDataSetChanged();
    }

    private void getFolderList() {
        DialogManager.showProgressDialog(context, null);
        DataManager.getInstance(this).getFolder(mCurAccount.username, 0, new MailHelperCallback<List<AlvedexFolder>>() {
            @Override
            public void onSuccess(List<AlvedexFolder> obj) {
                super.onSuccess(obj);
                queryFolderList();
            }

            @Override
            public void onFailed(int errcode, String errmsg) {
                super.onFailed(errcode, errmsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogManager.dismissDialog();
            }
        });
    }

    private String getItemName(int nameId) {
        return getResources().getString(nameId);
    }

    private void queryFolderList() {
        DataManager.getInstance(getApplicationContext()).getDBFolderList(mCurAccount, new DataManager.IDataReadyListener<List<AlvedexFolder>>() {
            @Override
            public void onDataReady(List<AlvedexFolder> result) {
                List<AlvedexFolder> folderList = new ArrayList<>();
                for (AlvedexFolder folder : result) {
                    // Keeps only folders whose type is "0" or "1", then also drops the drafts
                    // folder, found by its navName, and contact groups.
                    if (!folder.type.equals("0") && !folder.type.equals("1")) {
                        continue;
                    }
                    if (FolderTypeEnum.getFolderType(folder.navName) == FolderTypeEnum.DRAFTS) {
                        continue;
                    }
                    if (folder.isContact()) {//过滤邮箱组
                        continue;
                    }
                    folderList.add(folder);
                }

                sortForlder(folderList);
                // A folder is shown unchecked when its navId occurs in the stored string; for
                // example "7,9," unchecks navIds 7 and 9, and an empty string checks every folder.
                String notRemindId = PushManager.getNotRemindFolder(context, mCurAccount);
                for (AlvedexFolder folder : folderList) {
                    if (notRemindId.contains(folder.navId)) {
                        folder.isSelected = false;
                    } else {
                        folder.isSelected = true;
                    }
                }
                initFolderListData(folderList);
            }
        });
    }

    /**
     * Orders folders by comparing their type strings, so after filtering all type "0" folders come
     * before type "1"; Collections.sort is stable, so folders of the same type keep their database
     * order.
     */
    private void sortForlder(List<AlvedexFolder> alvedexFolders) {
        Collections.sort(alvedexFolders, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                int result = 0;
                // Anything other than two AlvedexFolder objects compares as equal.
                if (o1 instanceof AlvedexFolder && o2 instanceof AlvedexFolder) {
                    AlvedexFolder folder1 = (AlvedexFolder) o1;
                    AlvedexFolder folder2 = (AlvedexFolder) o2;
                    result = folder1.type.compareTo(folder2.type);
                }
                return result;
            }
        });
    }
}
