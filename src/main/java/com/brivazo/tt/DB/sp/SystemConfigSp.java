/*
 * Lazily created singleton over the device-wide settings file, keyed by SysCfgDimension names.
 * init with a non-null Context opens the file; until then getters return null or 0 and setters do
 * nothing, so callers must handle those defaults.
 */
package com.brivazo.tt.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device-wide settings: the last message server address the login lookup returned, used when
 * the lookup cannot be reached.
 */
public class SystemConfigSp {
    private static final String FILE_NAME = "systemconfig.ini";

    private static SystemConfigSp systemConfigSp = null;
    private SharedPreferences sharedPreferences;

    public enum SysCfgDimension {
        MSG_SERVER_HOST,
        MSG_SERVER_PORT
    }

    public static synchronized SystemConfigSp instance() {
        if (systemConfigSp == null) {
            systemConfigSp = new SystemConfigSp();
        }
        return systemConfigSp;
    }

    private SystemConfigSp() {
    }

    public void init(Context ctx) {
        if (ctx != null) {
            // A null Context leaves any earlier preferences in place.
            sharedPreferences = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    public String getStrConfig(SysCfgDimension dimension) {
        return sharedPreferences == null ? null : sharedPreferences.getString(dimension.name(), null);
    }

    public void setStrConfig(SysCfgDimension dimension, String value) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(dimension.name(), value).commit();
        }
    }

    public int getIntConfig(SysCfgDimension dimension) {
        // 0 is both the default for a missing key and the value before init, so it cannot be told
        // apart from a stored 0.
        return sharedPreferences == null ? 0 : sharedPreferences.getInt(dimension.name(), 0);
    }

    public void setIntConfig(SysCfgDimension dimension, int value) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt(dimension.name(), value).commit();
        }
    }
}
