/*
 * Takes a user name and password and asks the IM service's login manager to sign in, then moves to
 * the main screen once login succeeds. onCreate starts IMService and binds to it, and the sign-in
 * button does nothing until the connector has stored the service. Success can arrive two ways. On
 * connection, a stored identity that is already logged in moves straight on when autoLogin holds.
 * LoginEvents delivered on the main thread either open the main screen or toast the failure text.
 * The EventBus registration and the service binding made in onCreate are both undone in onDestroy.
 */
package com.brivazo.tt.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvedex.android.libs.helper.JumpHelper;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.brivazo.tt.R;
import com.brivazo.tt.DB.sp.LoginSp;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;

import de.greenrobot.event.EventBus;

/**
 * The launcher: user name and password, then login.
 */
public class LoginActivity extends Activity {

    private EditText mNameView;
    private EditText mPasswordView;
    /**
     * Null until onIMServiceConnected runs; while it is null, a valid form submission is silently
     * dropped.
     */
    private IMService imService;
    /** False when opened with KEY_LOGIN_NOT_AUTO or by a product's logout: the form is shown, the stored login is not used. */
    private boolean autoLogin;

    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();
            // the service logs in with the stored identity when it starts (IMService.autoLogin)
            if (autoLogin && LoginSp.instance().isLogin() && imService.getLoginManager().getLoginId() != 0) {
                openMain();
            }
        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_login);
        mNameView = (EditText) findViewById(R.id.name);
        mPasswordView = (EditText) findViewById(R.id.password);
        Intent start = getIntent();
        // A logout raised by a product arrives as the ACTION_OA_LOGOUT action and may carry an
        // error message to show.
        boolean oaLogout = ErroCodeProcess.ACTION_OA_LOGOUT.equals(start.getAction());
        // A plain launcher start has neither the action nor the extra, so autoLogin is true;
        // either one makes it false.
        autoLogin = !oaLogout && !start.getBooleanExtra(JumpHelper.KEY_LOGIN_NOT_AUTO, false);
        if (oaLogout && !TextUtils.isEmpty(start.getStringExtra(ErroCodeProcess.KEY_ERR_MSG))) {
            Toast.makeText(this, start.getStringExtra(ErroCodeProcess.KEY_ERR_MSG), Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // attemptLogin runs first and shows its own message, so an empty field never
                // reaches the login manager.
                if (attemptLogin() && imService != null) {
                    imService.getLoginManager().login(mNameView.getText().toString().trim(),
                            mPasswordView.getText().toString().trim());
                }
            }
        });
        // Registered before the service is started and bound, so the LoginEvents it posts while
        // logging in reach onEventMainThread.
        EventBus.getDefault().register(this);
        // started, not only bound, so the IM service outlives the screens that bind it
        startService(new Intent(this, IMService.class));
        imServiceConnector.connect(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        imServiceConnector.disconnect(this);
        super.onDestroy();
    }

    /** Logged in over the network: on to the main screen; a refusal is shown. */
    public void onEventMainThread(LoginEvent event) {
        switch (event.getEvent()) {
            // Local results come from the stored identity, so they open the main screen only when
            // autoLogin holds; LOGIN_OK is a network login and always opens it, including after a
            // form submit.
            case LOCAL_LOGIN_SUCCESS:
            case LOCAL_LOGIN_MSG_SERVICE:
                if (autoLogin) {
                    openMain();
                }
                break;
            case LOGIN_OK:
                openMain();
                break;
            case LOGIN_AUTH_FAILED:
            case LOGIN_INVALID_ALIAS_PASSWORD:
            case LOGIN_USER_NOT_EXIST:
                // Uses the event's own text when it has any; otherwise falls back to the generic
                // auth-error string.
                Toast.makeText(this, TextUtils.isEmpty(event.getResultString()) ? getString(R.string.login_error_auth)
                        : event.getResultString(), Toast.LENGTH_SHORT).show();
                break;
            case LOGIN_INNER_FAILED:
            case LOGIN_TIMEOUT:
            case LOGIN_USER_DISABLE:
            case LOGIN_FORCE_CHANGE_PASSWORD:
            case LOGIN_USER_NOT_BUY_PRODUCT:
                Toast.makeText(this, TextUtils.isEmpty(event.getResultString()) ? getString(R.string.login_failed)
                        : event.getResultString(), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    private void openMain() {
        // Both the connection callback and a login event can call this; once the first call has
        // finished the activity, later calls return here.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(this, "com.brivazo.tt.ui.activity.MainActivity");
        // The launching intent's chat_session_key is passed on unchanged, or as null when absent,
        // so MainActivity can go on to that chat.
        intent.putExtra("chat_session_key", getIntent().getStringExtra("chat_session_key"));
        startActivity(intent);
        finish();
    }

    /** Refuses an empty field with a message; returns whether the form may be sent. */
    boolean attemptLogin() {
        // Both fields are trimmed, so whitespace alone counts as empty. The name is checked first:
        // with both fields empty, only the name message appears and the name field gets focus.
        String name = mNameView.getText().toString().trim();
        String password = mPasswordView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.login_error_unexpected_name, Toast.LENGTH_SHORT).show();
            mNameView.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_error_unexpected_pwd, Toast.LENGTH_SHORT).show();
            mPasswordView.requestFocus();
            return false;
        }
        return true;
    }
}
