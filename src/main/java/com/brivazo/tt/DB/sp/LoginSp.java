/*
 * Lazily created singleton over the login preferences file. init must run with a Context first:
 * setLoginInfo writes without a null check, while getLoginIdentity, isLogin and setIsLogin treat a
 * missing init as no stored login. setLoginInfo saves five identity values that getLoginIdentity
 * reads back as an SpLoginIdentity. The isLogin flag is kept apart, so it can change without
 * touching the stored identity.
 */
package com.brivazo.tt.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The last logged-in identity (for auto login) and whether the user is still logged in.
 */
public class LoginSp {
    private static final String FILE_NAME = "login.ini";
    private static final String KEY_LOGIN_NAME = "loginName";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_LOGIN_ID = "loginId";
    private static final String KEY_LOGIN_UUID = "loginUuid";
    private static final String KEY_REAL_NAME = "realName";
    private static final String KEY_IS_LOGIN = "isLogin";

    /**
     * volatile so the double-checked creation in instance publishes a fully built object to other
     * threads.
     */
    private static volatile LoginSp loginSp = null;
    private SharedPreferences sharedPreferences;

    public static LoginSp instance() {
        // The first check skips the lock once the instance exists; the second, under the lock,
        // stops two threads that both saw null from each creating one.
        if (loginSp == null) {
            synchronized (LoginSp.class) {
                if (loginSp == null) {
                    loginSp = new LoginSp();
                }
            }
        }
        return loginSp;
    }

    private LoginSp() {
    }

    public void init(Context ctx) {
        sharedPreferences = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setLoginInfo(String loginName, String pwd, int loginId, String loginUuid, String realName) {
        // All five puts go into one editor and one commit, so readers see either the old identity
        // or the new one, not a mix.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_LOGIN_NAME, loginName);
        editor.putString(KEY_PWD, pwd);
        editor.putInt(KEY_LOGIN_ID, loginId);
        editor.putString(KEY_LOGIN_UUID, loginUuid);
        editor.putString(KEY_REAL_NAME, realName);
        editor.commit();
    }

    /** Null when no user has logged in on this device yet. */
    public SpLoginIdentity getLoginIdentity() {
        if (sharedPreferences == null) {
            return null;
        }
        String loginName = sharedPreferences.getString(KEY_LOGIN_NAME, null);
        String pwd = sharedPreferences.getString(KEY_PWD, null);
        int loginId = sharedPreferences.getInt(KEY_LOGIN_ID, 0);
        // An identity needs a non-empty name, a non-empty password and a non-zero id; if any is
        // missing there is no usable login, e.g. loginId 0 returns null.
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(pwd) || loginId == 0) {
            return null;
        }
        // A missing uuid defaults to empty and a missing real name to the login name.
        return new SpLoginIdentity(loginName, pwd, loginId, sharedPreferences.getString(KEY_LOGIN_UUID, ""),
                sharedPreferences.getString(KEY_REAL_NAME, loginName));
    }

    public boolean isLogin() {
        return sharedPreferences != null && sharedPreferences.getBoolean(KEY_IS_LOGIN, false);
    }

    public void setIsLogin(boolean isLogin) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
        }
    }

    public static class SpLoginIdentity {
        private String loginName;
        private String pwd;
        private int loginId;
        private String loginUuid;
        private String realName;

        public SpLoginIdentity(String loginName, String pwd, int loginId, String loginUuid, String realName) {
            this.loginName = loginName;
            this.pwd = pwd;
            this.loginId = loginId;
            this.loginUuid = loginUuid;
            this.realName = realName;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getPwd() {
            return pwd;
        }

        public int getLoginId() {
            return loginId;
        }

        public String getLoginUuid() {
            return loginUuid;
        }

        public String getRealName() {
            return realName;
        }

        @Override
        public String toString() {
            return "SpLoginIdentity{loginName='" + loginName + "', loginId=" + loginId + ", loginUuid='" + loginUuid
                    + "', realName='" + realName + "'}";
        }
    }
}
