package com.brivazo.tt.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of one logged-in user: the sync timelines of the organisation data, whether the first
 * network sync has completed, and values from the product login.
 */
public class ConfigurationSp {
    private static final String KEY_DB_VERSION = "dbVersion";
    private static final String KEY_EVER_NET_INIT = "everNetInit_";

    private static ConfigurationSp configurationSp = null;

    private String loginUuid;
    private SharedPreferences sharedPreferences;

    /** The organisation data each timeline belongs to: seconds of the last complete sync. */
    public enum TimeLine {
        DEPT_UPDATE_TIME,
        POSITION_UPDATE_TIME,
        USER_UPDATE_TIME
    }

    public enum LoginUserCfg {
        LIMIT_FILE_SIZE
    }

    /** One instance per user, kept while the same user is asked for. */
    public static synchronized ConfigurationSp instance(Context ctx, String loginUuid, String realName) {
        if (configurationSp == null || !String.valueOf(loginUuid).equals(configurationSp.loginUuid)
                || ctx != null && configurationSp.sharedPreferences != ctx.getSharedPreferences("configure_" + loginUuid, Context.MODE_PRIVATE)) {
            configurationSp = new ConfigurationSp(ctx, loginUuid);
        }
        return configurationSp;
    }

    private ConfigurationSp(Context ctx, String loginUuid) {
        this.loginUuid = String.valueOf(loginUuid);
        sharedPreferences = ctx.getSharedPreferences("configure_" + this.loginUuid, Context.MODE_PRIVATE);
    }

    /**
     * A different local database version means the stored data is rebuilt, so the timelines start
     * again from 0 and the next sync fetches everything.
     */
    public void checkDBVersion(int dbVersion) {
        if (sharedPreferences.getInt(KEY_DB_VERSION, -1) != dbVersion) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (TimeLine timeLine : TimeLine.values()) {
                editor.remove(timeLine.name());
            }
            editor.remove(KEY_EVER_NET_INIT + loginUuid);
            editor.putInt(KEY_DB_VERSION, dbVersion);
            editor.commit();
        }
    }

    public void setIsEverNetInit(String loginUuid, boolean isInit) {
        sharedPreferences.edit().putBoolean(KEY_EVER_NET_INIT + loginUuid, isInit).commit();
    }

    public int getTimeLine(TimeLine timeLine) {
        return sharedPreferences.getInt(timeLine.name(), 0);
    }

    public void setTimeLine(TimeLine timeLine, int time) {
        sharedPreferences.edit().putInt(timeLine.name(), time).commit();
    }

    public void setLoginUserCfg(LoginUserCfg cfg, String value) {
        sharedPreferences.edit().putString(cfg.name(), value).commit();
    }

    public String getLoginUserCfg(LoginUserCfg cfg) {
        return sharedPreferences.getString(cfg.name(), null);
    }
}
