/*
 * Login dialog that collects a username and password and passes them to a listener. When
 * LoginSpHelper reports a saved login, the fields are filled with the stored credentials as the
 * view is built. A positive click checks that the username is not empty, then that the password is
 * not empty, showing a toast for the first one that fails; only when both are set does the
 * listener receive the dialog and both values. This class does not dismiss the dialog on either
 * button, and the listener receives the Dialog so it can close it.
 */
package com.alvedex.android.workflow.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alvedex.android.libs.http.helper.LoginSpHelper;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.dialog.BaseDialog;
import com.alvedex.android.workflow.R;

public class LoginDialog extends BaseDialog {

    /**
     * Fetched in onCreate, so getContentView depends on onCreate having run first.
     */
    private LoginSpHelper loginSpHelper;

    private EditText etUsername;
    private EditText etPassword;


    private LoginDialog.NoticeDialogListener mNoticeDialogListener;


    /**
     * Callbacks for the two buttons; each receives the dialog so the receiver decides when it
     * closes.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogInterface dialog, String username, String password);
        void onDialogNegativeClick(DialogInterface dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginSpHelper = LoginSpHelper.getInstance();
    }

    public void setNoticeDialogListener(LoginDialog.NoticeDialogListener listener) {
        mNoticeDialogListener = listener;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.oa_login);
    }

    @Override
    protected View getContentView(FrameLayout parent) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout llLogin = (LinearLayout) inflater.inflate(R.layout.oa_dialog_login, null);
        etUsername = (EditText) llLogin.findViewById(R.id.et_login_username);
        etPassword = (EditText) llLogin.findViewById(R.id.et_login_password);
        // Fields are prefilled only for a saved login; otherwise they keep whatever the layout
        // gives them.
        if (loginSpHelper.isLogin()) {
            String username = loginSpHelper.getUsername();
            String password = loginSpHelper.getPassword();
            etUsername.setText(username);
            etPassword.setText(password);
        }
        return llLogin;
    }

    @Override
    protected void onDialogPositiveClick() {
        String username = etUsername.getText().toString();
        // The username is checked before the password is read, so an empty username shows only the
        // username toast even if the password is also empty.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(mContext, getString(R.string.toast_login_username_empty_tip));
        } else {
            String password = etPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(mContext, getString(R.string.toast_login_password_empty_tip));
            } else {
                // With no listener set, valid input is silently dropped.
                if (mNoticeDialogListener != null) {
                    mNoticeDialogListener.onDialogPositiveClick(getDialog(), username, password);
                }
            }
        }

    }

    @Override
    protected void onDialogNegativeClick() {
        if (mNoticeDialogListener != null) {
            mNoticeDialogListener.onDialogNegativeClick(getDialog());
        }
    }
}
