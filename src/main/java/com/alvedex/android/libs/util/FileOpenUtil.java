package com.alvedex.android.libs.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Finds a file's MIME type by its suffix and opens the file with an app that views that type.
 */
public class FileOpenUtil {

    /**
     * Checked before MimeTypeMap, so its entries win for the suffixes it lists; keys must be lower
     * case without the dot to match the normalised suffix.
     */
    private static final String[][] MIME_TABLE = {
            {"apk", "application/vnd.android.package-archive"}, {"txt", "text/plain"}, {"log", "text/plain"},
            {"xml", "text/xml"}, {"htm", "text/html"}, {"html", "text/html"}, {"pdf", "application/pdf"},
            {"doc", "application/msword"}, {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"}, {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"}, {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"gif", "image/gif"}, {"bmp", "image/bmp"},
            {"mp3", "audio/x-mpeg"}, {"wav", "audio/x-wav"}, {"amr", "audio/amr"}, {"m4a", "audio/mp4a-latm"},
            {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"avi", "video/x-msvideo"}, {"zip", "application/zip"},
            {"rar", "application/x-rar-compressed"}, {"gz", "application/x-gzip"}};

    public static String getMIMEType(File file) {
        return getMIMEType(file == null ? null : file.getName());
    }

    /** The MIME type by the path's suffix; the wildcard type when it is unknown. */
    public static String getMIMEType(String path) {
        // Strips the dot and lower-cases, e.g. "/sd/Report.PDF" gives "pdf" and so
        // "application/pdf".
        String suffix = FileUtil.getFileSuffix(path).replace(".", "").toLowerCase(Locale.US);
        if (suffix.length() == 0) {
            return "*/*";
        }
        for (String[] pair : MIME_TABLE) {
            if (pair[0].equals(suffix)) {
                return pair[1];
            }
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        return type == null ? "*/*" : type;
    }

    private static Intent viewIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), getMIMEType(path));
        return intent;
    }

    /** Some installed app can view the file. */
    public static boolean isOpenAble(Context context, String path) {
        if (path == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which an
        // implicit startActivity needs. The file's existence is not checked here; only its type
        // matters.
        return !pm.queryIntentActivities(viewIntent(path), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Opens the file in a viewing app; false when the file is missing or no app takes it. */
    public static boolean openFile(Context context, String path) {
        // Existence is checked first, unlike isOpenAble, so a missing file never launches a
        // viewer.
        if (path == null || !new File(path).exists()) {
            return false;
        }
        try {
            context.startActivity(viewIntent(path));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
