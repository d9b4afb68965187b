/*
 * Lets the user pick labels for the currently selected mails and apply them. The current folder
 * arrives as JSON in the "folder" extra, and labels are read from the local database. If exactly
 * one mail is selected, that mail's own labels start checked. Taps toggle a label's isSelected
 * flag, and the OK action sends the label IDs with SelectedMailMgr's selected mails through
 * DataManager.markLabel, broadcasts a label refresh and closes. Pull-to-refresh and a successful
 * return from AlvedexLabelAddActivity both fetch labels from the server and then read the database
 * again, which rebuilds the list and the default checks.
 */
package com.alvedex.android.mail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.adapter.AlvedexLabelAdapter;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.MailHelperCallback;
import com.alvedex.android.mail.data.SelectedMailMgr;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torrivia.android.basic.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//标签管理--详情
public class AlvedexLabelListActivity extends AlvedexBaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView>, AdapterView.OnItemClickListener {

    private Button addlabel_btn;
    /**
     * Shared with the adapter; every reload clears and refills this one list, so the adapter only
     * needs notifyDataSetChanged.
     */
    private List<AlvedexFolder> labelList;
    private ListView labelListview;
    private AlvedexLabelAdapter labelAdapter;
    Context mContext;
    private AlvedexFolder mCurFolder;
    private PullToRefreshScrollView mPullRefreshScrollView;

    /**
     * The account for mUserName, used for the server label fetch, the add screen's "username"
     * extra and error processing.
     */
    private AlvedexAccount mAccount;

    @Override
    public void initView() {
        mContext = this;
        addActivity(this);
        initIntent(getIntent());
        setContentView(R.layout.alvedex_activity_labellist);
        bottomOperateView();
        initListView();
    }

    private void initIntent(Intent intent) {
        mAccount = DataManager.getInstance(context).getAccount(mUserName);
        String folderStr = intent.getStringExtra("folder");
        // mCurFolder is the folder passed in by the caller, and it supplies both the folder and
        // the username given to markLabel.
        mCurFolder = JsonUtil.getInstance().fromJson(folderStr, AlvedexFolder.class);
    }

    //根据带入的标签id，选中默认的标签信息
    private void selectDefaultLabel() {
        // Defaults apply only when exactly one mail is selected; with several mails or none,
        // nothing is pre-checked here.
        if (SelectedMailMgr.selectedMailBoxs != null
                && SelectedMailMgr.selectedMailBoxs.size() == 1) {
            Collection<AlvedexMail> selectedMails = SelectedMailMgr.selectedMailBoxs.values();
            for (AlvedexMail mail : selectedMails) {
                String labelIds = mail.label;

                if (labelIds != null) {
                    // mail.label holds comma-separated label IDs, so "4,9" checks the labels whose
                    // navId is 4 or 9. IDs with no matching label are ignored, and flags are only
                    // ever set to true here, never cleared.
                    String[] splitLabels = labelIds.split(",");
                    if (splitLabels != null) {
                        for (int i = 0; i < splitLabels.length; i++) {
                            String labelId = splitLabels[i];
                            for (int j = 0; j < labelList.size(); j++) {
                                AlvedexFolder labelItem = labelList.get(j);
                                if (labelId != null && labelId.equals(labelItem.navId)) {
                                    labelItem.isSelected = true;
                                }
                            }
                        }

                    }

                }

            }

        }

    }

    @Override
    public void setTitleBarAction() {
        setTitleName(R.string.mail_sign_list);
        addTextLeftAction(getResources().getString(R.string.mail_cancel_btn));
        addTextRightAction(getResources().getString(R.string.mail_ok_btn));
    }

    @Override
    public void doRightAction() {
        String labelIds = AlvedexFolder.getIds(labelList);
        markLabel(labelIds);
    }

    private void initListView() {
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(this);
        labelList = new ArrayList<AlvedexFolder>();
        labelListview = (ListView) findViewById(R.id.label_xlistview);
        labelListview.setOnItemClickListener(this);
        labelAdapter = new AlvedexLabelAdapter(this, labelList);
        labelListview.setAdapter(labelAdapter);
        DataManager.getInstance(this).getDBLabelList(mUserName, new DataManager.IDataReadyListener<List<AlvedexFolder>>() {
            @Override
            public void onDataReady(List<AlvedexFolder> result) {
                // Clearing first keeps the list free of duplicates when a reload finishes after an
                // earlier one.
                labelList.clear();
                labelList.addAll(result);
                // Must run after the list is filled and before notifyDataSetChanged, so the first
                // draw already shows the pre-checked labels; taps made before a reload are lost
                // because the label objects are replaced.
                selectDefaultLabel();//设置默认选中的标签
                labelAdapter.notifyDataSetChanged();
            }
        });
    }

    private void bottomOperateView() {
        addlabel_btn = (Button) findViewById(R.id.addlabel_btn);
        addlabel_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.addlabel_btn) {
            Intent intent = new Intent(this, AlvedexLabelAddActivity.class);
            intent.putExtra("username", mAccount.username);
            startActivityForResult(intent, AlvedexLabelAddActivity.REQ_ADD_LABEL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled add screen returns without RESULT_OK, so the list is left as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == AlvedexLabelAddActivity.REQ_ADD_LABEL) {
            queryLabelList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
        AlvedexFolder folder = (AlvedexFolder) parent.getAdapter().getItem(p);
        // Only the in-memory flag changes; nothing is sent until the OK action.
        folder.isSelected = !folder.isSelected;
        labelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        queryLabelList();
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
        // Closes any progress dialog still open, such as one from markLabel or queryLabelList,
        // when the screen goes away first.
        DialogManager.dismissDialog();
    }
    private void markLabel(String labelIds) {
        DialogManager.showProgressDialog(context, null);
        DataManager.getInstance(this).markLabel(mCurFolder.username, mCurFolder, SelectedMailMgr.getSelectedMailList(),labelIds, new MailHelperCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                super.onSuccess(obj);
                // Screens listening for this action can refresh their label display after the
                // change.
                sendBroadcast(new Intent("com.alvedex.android.mail.BROADCAST_REFRESHLABEL"));
                // Closes the screen 500 ms after the broadcast instead of at once; the Handler
                // posts to the looper of the thread running this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlvedexLabelListActivity.this.finish();
                    }
                }, 500);
            }
            @Override
            public void onFailed(int errcode, String errmsg) {
                super.onFailed(errcode, errmsg);

                // processError may handle the code itself; otherwise a generic failure message is
                // shown, the same as in queryLabelList.
                boolean processed = MailErrorProcessor.processError(AlvedexLabelListActivity.this, mAccount, errcode, errmsg);
                if (!processed) {
                    MailErrorProcessor.showErrMsg(R.string.mail_result_failed);
                }
            }
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFinish() {
                super.onFinish();
                DialogManager.dismissDialog();
            }
        });

    }

    private void queryLabelList() {
        DialogManager.showProgressDialog(context, null);
        DataManager.getInstance(this).fetchLabel(mAccount.username, new MailHelperCallback<List<AlvedexFolder>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailed(int errcode, String errmsg) {
                super.onFailed(errcode, errmsg);
                // The pull-to-refresh spinner is stopped on failure and on cancel as well, not
                // only on success.
                mPullRefreshScrollView.onRefreshComplete(true, false);
                boolean processed = MailErrorProcessor.processError(AlvedexLabelListActivity.this, mAccount, errcode, errmsg);
                if (!processed) {
                    MailErrorProcessor.showErrMsg(R.string.mail_result_failed);
                }
            }

            @Override
            public void onSuccess(List<AlvedexFolder> obj) {
                super.onSuccess(obj);
                mPullRefreshScrollView.onRefreshComplete(true, true);
                // obj itself is not used; the list is rebuilt from a fresh database read, the same
                // path initListView takes.
                DataManager.getInstance(AlvedexLabelListActivity.this).getDBLabelList(mUserName, new DataManager.IDataReadyListener<List<AlvedexFolder>>() {
                    @Override
                    public void onDataReady(List<AlvedexFolder> result) {
                        labelList.clear();
                        labelList.addAll(result);
                        selectDefaultLabel();//设置默认选中的标签
                        labelAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onCancle() {
                super.onCancle();
                mPullRefreshScrollView.onRefreshComplete(true, false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogManager.dismissDialog();
            }
        });
    }
}
