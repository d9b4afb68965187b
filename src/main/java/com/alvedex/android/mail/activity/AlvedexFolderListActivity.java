/*
 * Lets the user choose a destination folder and moves the mails held by SelectedMailMgr there. The
 * source folder and account arrive as JSON extras. The list is filled from the local database by
 * queryFolderList, which filters and sorts the folders; pull-to-refresh fetches from the server
 * and then re-reads the database. Tapping a row makes it the single choice, and the right action
 * passes it to moveMail, whose callback shows a result toast and, on finish, sets result 14 and
 * closes the screen.
 */
package com.alvedex.android.mail.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexFolderAdapter;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.MailHelperCallback;
import com.alvedex.android.mail.data.SelectedMailMgr;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.util.LOG;
import com.alvedex.android.mail.widget.AlvedexCustomerToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torrivia.android.basic.util.JsonUtil;
import com.torrivia.android.basic.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件夹列表
 */
public class AlvedexFolderListActivity extends AlvedexBaseActivity implements
        AdapterView.OnItemClickListener {
    Logger log = Logger.getLogger(AlvedexFolderListActivity.class);
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ListView folderListview;

    private List<AlvedexFolder> folderList;
    private AlvedexFolderAdapter folderAdapter;
    private String from;
    private String srcFolderName = null;
    /**
     * Stays -1 when no "position" extra is supplied.
     */
    private int position = -1;
    private AlvedexAccount mCurAccount;
    /**
     * Source folder of the move; queryFolderList leaves it out of the target list by navId.
     */
    private AlvedexFolder mCurFolder;

    @Override
    public void initView() {
        addActivity(this);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("from")) {
                from = b.getString("from");
            }
            if (b.containsKey("srcFolderName")) {
                srcFolderName = b.getString("srcFolderName");
            }
            if (b.containsKey("position")) {
                position = b.getInt("position");
            }
        }
        // Folder and account are rebuilt from JSON strings. queryFolderList and
        // fetchFolderFromServer both depend on them, so they must be set before initListView runs.
        String folderJson = b.getString("folder");
        mCurFolder = JsonUtil.getInstance().fromJson(folderJson, AlvedexFolder.class);

        String acountJson = b.getString("account");
        mCurAccount = JsonUtil.getInstance().fromJson(acountJson, AlvedexAccount.class);
        setContentView(R.layout.alvedex_activity_folderlist);
        initListView();
    }

    @Override
    public void setTitleBarAction() {
        setTitleName(R.string.mail_move_to);
        addTextLeftAction(getResources().getString(R.string.mail_cancel_btn));
        addTextRightAction(getResources().getString(R.string.mail_ok_btn));
    }

    /**
     * Returns the first folder flagged isSelected, or null when none is flagged.
     */
    AlvedexFolder getSelectedFolder() {
        for (AlvedexFolder folder : folderList) {
            if (folder.isSelected) {
                return folder;
            }
        }
        return null;
    }

    @Override
    public void doRightAction() {
        // The progress dialog opens first. Without a selection it is dismissed right after the
        // toast; otherwise moveMail's callback dismisses it on finish or cancel.
        showDialog();
        AlvedexFolder selFolder = getSelectedFolder();
        if (selFolder != null) {
            moveMail(mCurFolder, selFolder);
        } else {
            ToastUtil.showToast("请选择目标文件夹");
            hideDialog();
        }
    }

    private void initListView() {
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // The adapter keeps this same list instance, so queryFolderList's in-place clear and add,
        // followed by notifyDataSetChanged, update the view.
        folderList = new ArrayList();
        folderListview = (ListView) findViewById(R.id.folder_xlistview);
        folderListview.setOnItemClickListener(this);
        folderAdapter = new AlvedexFolderAdapter(this, folderList, 0);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                fetchFolderFromServer();
            }
        });
        folderListview.setAdapter(folderAdapter);
        // Fills the list from the local database straight away, without waiting for a
        // pull-to-refresh.
        queryfolderListview();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int rowNo, long id) {
        // Clears earlier selections through the adapter, then flips this row's flag, so taps act
        // as a single choice.
        folderAdapter.doClearSelected();
        AlvedexFolder userFolder = (AlvedexFolder) parent.getAdapter().getItem(
                rowNo);
        userFolder.isSelected = !userFolder.isSelected;
        folderAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    private void fetchFolderFromServer() {
        // On success the refresh indicator closes and the list is rebuilt from the local database
        // through queryFolderList, not from the returned result. On failure only the indicator
        // stops.
        DataManager.getInstance(this).getFolder(mCurAccount.username, 0, new MailHelperCallback<List<AlvedexFolder>>() {
            @Override
            public void onSuccess(List<AlvedexFolder> result) {
                super.onSuccess(result);
                mPullRefreshScrollView.onRefreshComplete(true, true);
                queryFolderList();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
                mPullRefreshScrollView.onRefreshComplete(true, false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void moveMail(AlvedexFolder srcFolder, AlvedexFolder folder) {
        LOG.d("folderIds  -->:--> " + folder.navId);
        // The mails to move come from SelectedMailMgr's shared selection, not from this activity's
        // extras.
        List<AlvedexMail> mailList = SelectedMailMgr.getSelectedMailList();
        DataManager.getInstance(getApplicationContext()).moveMailToFolder(srcFolder.username, srcFolder, mailList, folder, new MailHelperCallback<List<AlvedexMail>>() {

            @Override
            public void onStart() {
                super.onStart();
                log.d("moveHYYMail  onStart()");
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
                log.d("moveHYYMail  onFailed()");
                // MailErrorProcessor gets the first chance to handle the error; the generic
                // move-failed toast appears only when it returns false.
                if (!MailErrorProcessor.processError(AlvedexFolderListActivity.this, mCurAccount, errCode, errMsg)) {
                    AlvedexCustomerToast.showToast(AlvedexFolderListActivity.this, 0,
                            getResources().getString(R.string.mail_move_failed));
                }
            }

            @Override
            public void onSuccess(List<AlvedexMail> result) {
                super.onSuccess(result);
                log.d("moveHYYMail  onSuccess()");
                AlvedexCustomerToast.showToast(AlvedexFolderListActivity.this, 0,
                        getResources().getString(R.string.mail_move_succeed));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                log.d("moveHYYMail  onFinish()");
                // Result code 14 tells the caller that a move was attempted, before the dialog is
                // dismissed and the screen closes.
                setResult(14);
                closeDialog();
                finish();
            }

            @Override
            public void onCancle() {
                super.onCancle();
                log.d("moveHYYMail  onCancle()");
                // A cancelled move only hides the dialog; the screen stays open for another
                // choice.
                hideDialog();
            }
        });

    }

    private void showDialog() {
        DialogManager.showProgressDialog(this.context, getString(R.string.mail_get_data));
    }

    private void hideDialog() {
        DialogManager.dismissDialog();
    }

    /**
     * Does the same as hideDialog; both dismiss the progress dialog through DialogManager.
     */
    private void closeDialog() {
        DialogManager.dismissDialog();
    }

    /**
     * Orders folders by their type string with String.compareTo, so "0" sorts before "1". Any pair
     * that is not two AlvedexFolder objects compares as equal.
     */
    private void sortForlder(List<AlvedexFolder> list) {
        // 指定排序器排序
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                int ret = 0;
                if (o1 instanceof AlvedexFolder && o2 instanceof AlvedexFolder) {
                    AlvedexFolder s1 = (AlvedexFolder) o1;
                    AlvedexFolder s2 = (AlvedexFolder) o2;
                    ret = s1.type.compareTo(s2.type);
                }
                return ret;
            }
        });
    }

    private void queryfolderListview() {
        queryFolderList();
    }

    private String getItemName(int resid) {
        return getResources().getString(resid);
    }

    private void queryFolderList() {
        DataManager.getInstance(getApplicationContext()).getDBFolderList(mCurAccount, new DataManager.IDataReadyListener<List<AlvedexFolder>>() {
            @Override
            public void onDataReady(List<AlvedexFolder> list) {
                // The list is rebuilt in place on every call, so repeated refreshes do not add
                // duplicates.
                folderList.clear();
                for (AlvedexFolder folder : list) {
                    // 只保留类型为 0 或 1 的文件夹
                    if (folder.type.equals("0") || folder.type.equals("1")) {
                        if (folder.navId.equals(mCurFolder.navId))// 不能移动到当前文件夹
                            continue;
                        // The drafts, contacts and transaction check uses the type derived from
                        // navName, not the numeric type field checked above.
                        FolderTypeEnum folderTypeEnum = FolderTypeEnum.getFolderType(folder.navName);
                        if (folderTypeEnum != FolderTypeEnum.DRAFTS && folderTypeEnum != FolderTypeEnum.CONTACTS
                                && folderTypeEnum != FolderTypeEnum.TRANSACTION) {
                            // 不支持移动到草稿、联系人、事务类型的文件夹
                            folderList.add(folder);
                        }
                    }
                }

                // Sorting happens after filtering, so only the kept folders are ordered before the
                // adapter is notified.
                sortForlder(folderList);
                folderAdapter.notifyDataSetChanged();
            }
        });
    }

}
