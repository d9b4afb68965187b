package com.alvedex.android.ioa.config;

import android.os.Environment;

import java.io.File;

public class Configurations {

    public static String CACHE_PATH_ROOT = "YST-IOA";

    /**
     * The result always ends with a separator. It is on external storage when that is mounted and
     * under the app's own cache folder otherwise (java.io.tmpdir, which Android sets to it), e.g.
     * <external root>/YST-IOA/.
     */
    public static String getCachePath() {
        String cachePath;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cachePath = Environment.getExternalStorageDirectory().toString() + File.separator + CACHE_PATH_ROOT + File.separator;
        } else {
            cachePath = System.getProperty("java.io.tmpdir") + File.separator + CACHE_PATH_ROOT + File.separator;
        }

        return cachePath;
    }
}
