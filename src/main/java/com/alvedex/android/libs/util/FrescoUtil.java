/*
 * Copies an image, given as a local path, a file: URI or an http(s) address, into the photo save
 * folder and reports success as a boolean. saveFrescoFile builds the target name from the address
 * with its query dropped, adding ".gif" when the name has no suffix. It then downloads the image
 * through download or copies the local file. download blocks on an HttpURLConnection, so calls
 * belong off the main thread.
 */
package com.alvedex.android.libs.util;

import android.text.TextUtils;

import com.alvedex.android.ioa.config.LibConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves an image shown through Fresco (a GIF page) into the photo folder. Call it off the main thread.
 */
public class FrescoUtil {

    /** Copies the image at url (file path, file: or http(s): address) to the photo folder. */
    public static boolean saveFrescoFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Cutting the query makes "a/b.gif?x=1" yield the name "b.gif" rather than one ending in
        // "?x=1".
        String path = url.split("\\?")[0];
        String name = FileUtil.getFileName(path);
        if (TextUtils.isEmpty(FileUtil.getFileSuffix(name))) {
            name = name + ".gif";
        }
        File target = new File(CommonUtil.getSavePath(LibConstant.FILE_SAVE_TYPE_PHOTO), FileUtil.replaceFileName(name));
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return download(url, target);
        }
        File source = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
        return source.isFile() && FileUtil.copyFile(source, target);
    }

    private static boolean download(String url, File target) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            // Any status outside 200 to 299, such as 304 or 404, counts as failure before the
            // target file is opened.
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                FileUtil.copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            // Removes a partly written target so a failed download leaves no truncated image
            // behind.
            target.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
