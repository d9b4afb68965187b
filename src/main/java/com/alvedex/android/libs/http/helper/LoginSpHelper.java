/*
 * Keeps login data in one private SharedPreferences file behind a lazily created singleton: base
 * URL, login flag, user name, password and token. init(Context) must run before any accessor,
 * because every getter and setter goes through sp. Only the password passes through Security.
 * setPassword encrypts non-empty text before storing it, and getPassword decrypts it on read, so
 * callers only ever handle plain text.
 */
package com.alvedex.android.libs.http.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvedex.android.jnilibs.security.Security;

public class LoginSpHelper {

    private LoginSpHelper() {
    }

    private static LoginSpHelper loginSpHelper;

    /**
     * Double-checked locking creates the instance once even when first calls race. The instance
     * holds no preferences until init supplies a context.
     */
    public static LoginSpHelper getInstance() {
        if (loginSpHelper == null) {
            synchronized (LoginSpHelper.class) {
                if (loginSpHelper == null) {
                    loginSpHelper = new LoginSpHelper();
                }
            }
        }
        return loginSpHelper;
    }

    private final String PREFS_NAME = "AlvedexLogin.sp";
    private final String KEY_BASE_URL = "baseUrl";
    private final String KEY_IS_LOGIN = "isLogin";
    private final String KEY_USERNAME = "username";
    private final String KEY_PASSWORD = "password";
    private final String KEY_TOKEN = "token";

    /**
     * Null until init runs; each accessor dereferences it, so calling one earlier throws
     * NullPointerException.
     */
    private SharedPreferences sp;

    public void init(Context context) {
        sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return sp.getBoolean(KEY_IS_LOGIN, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after already sees the new value.
     */
    public void setIsLogin(boolean isLogin) {
        sp.edit().putBoolean(KEY_IS_LOGIN, isLogin).apply();
    }

    public String getUsername() {
        return sp.getString(KEY_USERNAME, null);
    }

    public void setUsername(String username) {
        sp.edit().putString(KEY_USERNAME, username).apply();
    }
    
    /**
     * Null or empty stored values skip decryption and are returned as they are.
     */
    public String getPassword() {
        String password = sp.getString(KEY_PASSWORD, null);
        if (!TextUtils.isEmpty(password)) {
            password = Security.getInstance().decryptStr(password);
        }
        return password;
    }

    /**
     * Null or empty passwords are stored unencrypted, which matches getPassword skipping
     * decryption for them.
     */
    public void setPassword(String password) {
        String pwdEncrypted = password;
        if (!TextUtils.isEmpty(password)) {
            pwdEncrypted = Security.getInstance().encryptStr(password);
        }
        sp.edit().putString(KEY_PASSWORD, pwdEncrypted).apply();
    }

    public String getToken() {
        return sp.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        sp.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getBaseUrl() {
        return sp.getString(KEY_BASE_URL, null);
    }

    public void setBaseUrl(String baseUrl) {
        sp.edit().putString(KEY_BASE_URL, baseUrl).apply();
    }

}
