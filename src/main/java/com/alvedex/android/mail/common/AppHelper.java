/*
 * Process-wide singleton that caches where attachments are saved. It loads the path from
 * preferences on first use and writes every change both to the cache and to preferences.
 */
package com.alvedex.android.mail.common;

import android.content.Context;

import com.alvedex.android.mail.util.PreferenceUtil;

public class AppHelper {

    private static AppHelper single = null;
    private String attachFilePath;

    private AppHelper() {

    }


    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppHelper getInstance() {
        if (single == null) {
            single = new AppHelper();
        }
        return single;
    }


    // Lazily loads the attachment save path from preferences
    public String getAttachFilePath(Context context) {

        // An empty cached path causes preferences to be read again, so while no path is saved,
        // every call goes back to preferences.
        if (attachFilePath == null || attachFilePath.isEmpty()) {
            attachFilePath = (String) PreferenceUtil.getLocalPrefrence(context, PreferenceUtil.SAVE_PATH_PRE_KEY, PreferenceUtil.SAVE_PATH_KEY, "");
        }

        return attachFilePath;
    }


    public void setAttachFilePath(Context context, String path) {

        this.attachFilePath = path;
        PreferenceUtil.saveLocalPreference(context, PreferenceUtil.SAVE_PATH_PRE_KEY, PreferenceUtil.SAVE_PATH_KEY, path);
    }
}
