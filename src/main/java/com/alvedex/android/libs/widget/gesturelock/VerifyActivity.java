/*
 * Asks the signed-in user to confirm their account by entering the password again: the username
 * comes from UserRecorder and cannot be edited. The login button runs doRequestLogin, which checks
 * the input and calls login; LoginModel then either returns RESULT_OK and closes the screen, or
 * shows the server's message. A failure can switch the screen into auth-code mode through
 * loadAuthCode, which shows the code row and downloads a code image into ivVerify. isNeedAuthCode
 * carries that mode from one attempt to the next. The screen also handles the result of
 * REQUEST_CREAGE_LOCK by turning the gesture password on and saving it, or turning it off.
 */
package com.alvedex.android.libs.widget.gesturelock;

import aar.android.chinac.com.commlibs.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.model.LoginModel;
import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult; package visibility lets other classes in this
     * package use the same value.
     */
    static final int REQUEST_CREAGE_LOCK = 245;
    private Button submitBtn;
    private EditText username_edit;
    private EditText password_edit;
    private RelativeLayout verifyLayout;
    private ImageView ivVerify;
    private TextView tvAnother;
    private EditText etCode;
    /**
     * Set the first time the code row is shown and never cleared, so every later failed login
     * downloads a fresh code image.
     */
    private boolean isNeedAuthCode = false;

    @Override
    protected void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        setGestureDisabled(true);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The layout goes into topContentView from the base class, so it must be inflated after
        // super.onCreateBase.
        layoutInflater.inflate(R.layout.lib_activity_login, topContentView);
        submitBtn = (Button) findViewById(R.id.login_btn);
        submitBtn.setOnClickListener(this);

        username_edit = (EditText) findViewById(R.id.username_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        verifyLayout = (RelativeLayout) findViewById(R.id.verify_layout);

        ivVerify = (ImageView) findViewById(R.id.iv_verify);
        tvAnother = (TextView) findViewById(R.id.tv_another);
        etCode = (EditText) findViewById(R.id.et_code);

        tvAnother.setOnClickListener(this);

        // The field is filled with the recorded user and then disabled, so only that account can
        // be confirmed here.
        username_edit.setText(UserRecorder.getInstance().getUserName());
        username_edit.setEnabled(false);
        setTitleBarAction();
    }

    public void setTitleBarAction() {
        setLeftButton(R.drawable.lib_top_back);
        setLeftText(getString(R.string.lib_cancel));
        setTitle(getString(R.string.lib_verify_account));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        };

        // The title bar's text and icon both call back(), which finishes without setResult, so the
        // caller gets the default RESULT_CANCELED.
        leftTitleTxt.setOnClickListener(onClickListener);
        topLeftBtn.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_btn) {
            doRequestLogin();
        } else if (id == R.id.tv_another) {
            loadAuthCode();
        }
    }

    private void doRequestLogin() {
        // The username is trimmed but the password is not, so spaces inside a password are sent as
        // typed.
        String username = username_edit.getText().toString().trim();

        String password = password_edit.getText().toString();
        String strCode = etCode.getText().toString().trim();

        // Both values must be non-empty after this check; a username of only spaces trims to ""
        // and shows lib_add_account_error.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            if (TextUtils.isEmpty(password_edit.getText().toString())) {
                ToastUtil.show(mContext, R.string.lib_input_password_error);
            } else {
                DialogManager.showProgressDialog(mContext, null);
                // strCode is empty when the code row was never shown, and it is sent as is.
                login(username, password, strCode);
            }
        } else {
            ToastUtil.show(mContext, R.string.lib_add_account_error);
        }
    }

    private void loadAuthCode() {
        isNeedAuthCode = true;
        // The code row is shown before the download starts, so the input appears even if fetching
        // the image fails.
        verifyLayout.setVisibility(View.VISIBLE);
        DialogManager.showProgressDialog(mContext, null);
        LoginModel.getInstance(mContext).downloadCheckCode(new CallbackBaseImpl<String>() {
            @Override
            public void onSuccess(String path) {
                super.onSuccess(path);
                ImageLoader.getInstance().displayImage("file://" + path, ivVerify);
                DialogManager.dismissDialog();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
                ToastUtil.show(mContext, R.string.lib_dialog_input_auth_code_err);
                DialogManager.dismissDialog();
            }
        });
    }

    private void login(String userName, String password, String strCode) {
        DialogManager.showProgressDialog(mContext, null);
        LoginModel.getInstance(mContext).login(userName, password, strCode,
                new CallbackBaseImpl<User>() {
                    @Override
                    public void onSuccess(User result) {
                        super.onSuccess(result);
                        DialogManager.dismissDialog();
                        // RESULT_OK is the only signal the caller gets that the password was
                        // confirmed.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        super.onFailed(errCode, errMsg);
                        // 1008: the server requires an auth code
                        if (isNeedAuthCode || errCode == 1008) {
                            // Once auth-code mode is on, any error code reloads the image, not
                            // only 1008.
                            loadAuthCode();
                        }
                        // The server's message is shown whether or not a new code is loaded.
                        ToastUtil.show(mContext, errMsg);

                        DialogManager.dismissDialog();
                    }
                });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are only passed to super.
        if (requestCode == REQUEST_CREAGE_LOCK) {
            if (resultCode == RESULT_OK) {
                // The pattern arrives as an int array under "password". Both branches finish, so
                // this screen closes whether or not a lock was created.
                int[] pswArr = data.getIntArrayExtra("password");
                GesturePasswordManager.setEnable(mContext, true);
                GesturePasswordManager.savePassword(mContext, pswArr);
                finish();
            } else {
                GesturePasswordManager.setEnable(mContext, false);
                finish();
            }
        }
    }

    void back() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() and returns true, so the default handling does not also
        // run; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
