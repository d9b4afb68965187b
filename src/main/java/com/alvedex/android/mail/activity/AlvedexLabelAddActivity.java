/*
 * Creates a new mail label for the user named by mUserName. initView reads the existing labels
 * from the local database into labelList through a callback. The OK action checks the typed name
 * against a 20-character limit and against those names, then asks DataManager.addLabel to create
 * it. On success the screen returns RESULT_OK and closes, and the label list screen uses that
 * result to reload.
 */
package com.alvedex.android.mail.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.MailHelperCallback;

import java.util.ArrayList;
import java.util.List;

public class AlvedexLabelAddActivity extends AlvedexBaseActivity {
    private EditText addlabel_edt;
    /**
     * Filled by the database read in initView; until that callback arrives the list is empty and
     * isDuplicate finds no match.
     */
    List<AlvedexFolder> labelList = new ArrayList<AlvedexFolder>();
    /**
     * Request code that AlvedexLabelListActivity uses when starting this screen for a result.
     */
    public static final int REQ_ADD_LABEL = 1;

    @Override
    public void initView() {
        addActivity(this);
        setContentView(R.layout.alvedex_activity_labeladd);
        addlabel_edt = (EditText) findViewById(R.id.addlabel_edt);
        DataManager.getInstance(this).getDBLabelList(mUserName, new DataManager.IDataReadyListener<List<AlvedexFolder>>() {
            @Override
            public void onDataReady(List<AlvedexFolder> result) {
                labelList.addAll(result);
            }
        });
    }

    @Override
    public void setTitleBarAction() {
        setTitleName(R.string.mail_sign_add);
        addTextLeftAction(getResources().getString(R.string.mail_cancel_btn));
        addTextRightAction(getResources().getString(R.string.mail_ok_btn));
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void doRightAction() {
        // Empty input does nothing at all: no toast and no request.
        if (addlabel_edt != null && !TextUtils.isEmpty(addlabel_edt.getText().toString())) {
            String custonLabelStr = addlabel_edt.getText().toString();
            // length() counts UTF-16 units, so a 20-character name passes and a 21-character name
            // shows the limit toast and stops.
            if(custonLabelStr.length() > 20) {
                ToastUtil.show(context, R.string.mail_sign_limit);
                return;
            }
            addLabel(custonLabelStr);
        }
    }

    private void addLabel(String custonLabelStr) {
        boolean isDuplicate = isDuplicate(custonLabelStr);
        if(isDuplicate) {
            ToastUtil.show(this, R.string.mail_sign_duplicate);
        } else {
            DialogManager.showProgressDialog(context, null);
            DataManager.getInstance(this).addLabel(mUserName, custonLabelStr, new MailHelperCallback<String>() {
                @Override
                public void onFailed(int errcode, String errmsg) {
                    super.onFailed(errcode, errmsg);
                    // processError gets the first look at the error, and the server's message is
                    // toasted only when it returns true.
                    boolean processed = MailErrorProcessor.processError(AlvedexLabelAddActivity.this, mUserName, errcode, errmsg);
                    if (processed) {
                        ToastUtil.show(context, errmsg);
                    }
                }

                @Override
                public void onSuccess(String obj) {
                    super.onSuccess(obj);
                    // RESULT_OK must be set before finish so that AlvedexLabelListActivity's
                    // onActivityResult sees it and fetches the labels again.
                    setResult(Activity.RESULT_OK);
                    AlvedexLabelAddActivity.this.finish();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    DialogManager.dismissDialog();
                }
            });

        }
    }

    //添加的标签是否和原有的标签有重复
    private boolean isDuplicate(String labelStr) {
        // The match is exact and case-sensitive on navName, so "Work" and "work" count as
        // different labels.
        boolean isduplicate = false;

        for (AlvedexFolder alvedexFolder : labelList) {
            if (alvedexFolder.navName.equals(labelStr)) {
                isduplicate = true;
                break;
            }

        }

        return isduplicate;

    }
}
