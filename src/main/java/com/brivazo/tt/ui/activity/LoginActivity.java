package com.brivazo.tt.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brivazo.tt.R;

/**
 * The launcher: user name and password, then login.
 */
public class LoginActivity extends Activity {

    private EditText mNameView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_login);
        mNameView = (EditText) findViewById(R.id.name);
        mPasswordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    /** Refuses an empty field with a message; returns whether the form may be sent. */
    boolean attemptLogin() {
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
