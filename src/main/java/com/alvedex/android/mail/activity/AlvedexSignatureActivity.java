/*
 * Edits the signature of one account. initView decodes the account from the JSON "account" extra
 * and loads the stored signature for its username; when none is stored, it puts in the default
 * text and saves it at once. Confirming saves the text, returns it as "new_signature" with result
 * code 1 and finishes. Cancelling finishes without saving or setting a result. The soft keyboard
 * is hidden whenever the screen pauses.
 */
package com.alvedex.android.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.common.AlvedexLocalData;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.torrivia.android.basic.util.JsonUtil;

public class AlvedexSignatureActivity extends AlvedexBaseActivity {
    private EditText signature_edt; // 编辑个性签名

    /**
     * Set in initView; saveSignature reads its username, so saving depends on initView having run.
     */
    AlvedexAccount currentUser;

    @Override
    public void initView() {
        setContentView(R.layout.alvedex_activity_signature);

        addActivity(this);

        String user = getIntent().getStringExtra("account");
        // The "account" extra is a JSON AlvedexAccount. Its username is the key for reading and
        // writing the stored signature.
        currentUser = JsonUtil.getInstance().fromJson(user, AlvedexAccount.class);

        signature_edt = (EditText) findViewById(R.id.signature_edt);

        String signature = AlvedexLocalData.getSignature(currentUser.username, context);
        if (!TextUtils.isEmpty(signature)) {
            signature_edt.setText(signature);
        } else {
            signature_edt.setText(R.string.mail_signature);
            // Saves the default right away, so a signature is stored even if the user then
            // cancels.
            saveSignature();
        }
        // Puts the cursor after the last character so typing continues the text.
        signature_edt.setSelection(signature_edt.getText().length());
    }

    @Override
    public void setTitleBarAction() {
        setTitleName("个性签名");

        addTextLeftAction(R.string.mail_cancel);
        addTextRightAction(R.string.mail_ok_btn);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput();
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void doLeftAction() {
        // No setResult here, so the caller receives RESULT_CANCELED and the edited text is
        // dropped.
        finish();
    }

    @Override
    public void doRightAction() {
        super.doRightAction();

        // 将当前签名保存
        saveSignature();

        Intent data = new Intent();
        data.putExtra("new_signature", signature_edt.getText().toString());
        // Result code 1 tells the caller the "new_signature" extra is present.
        setResult(1, data);
        finish();
    }

    private void saveSignature() {
        String signature = signature_edt.getText().toString();
        AlvedexLocalData.setSignature(currentUser.username, signature, context);
    }

    private void hideSoftInput() {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // getCurrentFocus returns null when no view has focus; then there is no window token and
        // nothing to hide.
        if (v != null) {
            m.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
