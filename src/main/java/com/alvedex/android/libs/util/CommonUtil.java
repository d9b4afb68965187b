/*
 * Maps each LibConstant.FILE_SAVE_TYPE_* value to a named folder under
 * Configurations.getCachePath() and creates it on demand. Unknown types fall into an "other"
 * folder instead of failing. Also checks text against a simple mail address pattern.
 */
package com.alvedex.android.libs.util;

import android.text.TextUtils;

import com.alvedex.android.ioa.config.Configurations;
import com.alvedex.android.ioa.config.LibConstant;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Save folders under the cache root, by LibConstant.FILE_SAVE_TYPE_*, and a mail address check.
 */
public class CommonUtil {

    private static final Pattern MAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** The folder for the type, created if missing, ending with a separator. */
    public static String getSavePath(int type) {
        String sub;
        switch (type) {
            case LibConstant.FILE_SAVE_TYPE_FOLDER:
                sub = "folder";
                break;
            case LibConstant.FILE_SAVE_TYPE_IMAGE:
                sub = "image";
                break;
            case LibConstant.FILE_SAVE_TYPE_AUDIO:
                sub = "audio";
                break;
            case LibConstant.FILE_SAVE_TYPE_FILE:
                sub = "file";
                break;
            case LibConstant.FILE_SAVE_TYPE_PHOTO:
                sub = "photo";
                break;
            case LibConstant.FILE_SAVE_TYPE_IMAGE_CACHE:
                sub = "imagecache";
                break;
            default:
                sub = "other";
                break;
        }
        // The folder name is appended directly, so this relies on the cache path already ending
        // with a separator.
        String path = Configurations.getCachePath() + sub + File.separator;
        // Runs on every call and does nothing when the folder already exists.
        FileUtil.createDir(path);
        return path;
    }

    public static boolean isMailAddress(String text) {
        return !TextUtils.isEmpty(text) && MAIL.matcher(text.trim()).matches();
    }
}
