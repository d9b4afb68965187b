/*
 * Lets the user edit the sender nickname of one mail account, passed in as JSON in the "account"
 * extra. The field starts with the stored name, or a fallback that is stored at once. Confirming a
 * non-empty name saves it through the server first for PROTOCOL_TYPE_HHY accounts, or only locally
 * for others. set() then stores the name, returns it to the caller and closes the screen.
 */
package com.alvedex.android.mail.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.AlvedexLocalData;
import com.alvedex.android.mail.common.MailErrorProcessor;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.MailAddress;
import com.torrivia.android.basic.util.JsonUtil;

/**
 * 修改昵称
 * 
 */
public class AlvedexSenderNameActivity extends AlvedexBaseActivity {
    private EditText sendername_edt;
    private AlvedexAccount userDetail = null;

    @Override
    public void initView() {

        String user = getIntent().getStringExtra("account");
        // The whole account comes as a JSON string and is parsed into a local copy; only its
        // username, fullName and protocolType are used here.
        userDetail = JsonUtil.getInstance().fromJson(user, AlvedexAccount.class);
        setContentView(R.layout.alvedex_activity_sendername);

        addActivity(this);
        sendername_edt = (EditText) findViewById(R.id.sendername_edt);

        // Fallback order: stored sender name, then the account's fullName, then a name taken from
        // the username by MailAddress.parseMail; the result is saved so later reads find a stored
        // value.
        String senderName = AlvedexLocalData.getSenderName(userDetail.username, context);
        if (TextUtils.isEmpty(senderName)) {
            if (!TextUtils.isEmpty(userDetail.fullName)) {
                senderName = userDetail.fullName;
            } else {
                senderName = MailAddress.parseMail(userDetail.username);
            }
            AlvedexLocalData.setSenderName(userDetail.username, senderName, context);
        }
        sendername_edt.setText(senderName);
        // Puts the cursor after the last character of the prefilled name.
        sendername_edt.setSelection(senderName.length());

    }

    @Override
    public void setTitleBarAction() {
        addTextLeftAction(R.string.mail_cancel);
        setTitleName("发信昵称");
        addTextRightAction(R.string.mail_ok_btn);
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void doLeftAction() {
        finish();
    }

    /**
     * Saves the trimmed name locally, returns it under "new_nick" and closes; it is called
     * directly, or only after the server accepts the name.
     */
    void set() {
        String sendername = sendername_edt.getText().toString().trim();
        AlvedexLocalData.setSenderName(userDetail.username, sendername, context);
        Intent data = new Intent();
        data.putExtra("new_nick", sendername);
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so the caller must check
        // for 1.
        setResult(1, data);
        finish();
    }

    @Override
    public void doRightAction() {
        super.doRightAction();
        final String nickName = sendername_edt.getText().toString().trim();
        // A name that is empty after trimming is rejected with a toast, and nothing is saved.
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.show(context, R.string.mail_empty_nickname);
        } else {
            // For PROTOCOL_TYPE_HHY accounts the name goes to the server first; set() runs only in
            // onSuccess, so a failure leaves the local name unchanged and the screen open.
            if (userDetail.protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
                DataManager.getInstance(context).updateSetup(userDetail.username, nickName, new IMailHelper.ICallback<Object>() {

                    @Override
                    public void onStart() {
                        DialogManager.showProgressDialog(context, null);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        set();
                    }

                    @Override
                    public void onFailed(int errCode, String errReason) {
                        // processError returns whether it already handled the error; the generic
                        // failure toast is shown only when it did not.
                        boolean isProcessed = MailErrorProcessor.processError(context,
                                mUserName, errCode, errReason);
                        if (!isProcessed) {
                            ToastUtil.show(context, R.string.mail_set_failed);
                        }
                    }

                    // The progress dialog opened in onStart is dismissed here and in onCancle.
                    @Override
                    public void onFinish() {
                        DialogManager.dismissDialog();
                    }

                    @Override
                    public void onCancle() {
                        DialogManager.dismissDialog();
                    }

                });
            } else {
                set();
            }
        }
    }
}
