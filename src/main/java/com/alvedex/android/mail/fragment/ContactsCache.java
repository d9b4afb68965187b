/*
 * Stores and reads each user's contact lists as JSON text files in a contacts folder under the
 * app's internal files directory. Each list kind has a prefix constant, and a file is named prefix
 * + userName + ".data", so every user gets separate files for the four kinds. The cache methods
 * pass the directory and the file name separately to FileUtil.save2File. The get methods join the
 * same two parts with File.separator into one path for FileUtil.readFileContent, so writer and
 * reader must build identical names.
 */
package com.alvedex.android.mail.fragment;

import android.content.Context;

import com.alvedex.android.libs.util.FileUtil;

import java.io.File;

public class ContactsCache {

    /**
     * The prefixes keep the four kinds apart in one folder: for user bob the recent list is
     * RECENT_bob.data and the starred list is STAR_bob.data.
     */
    public static final String FILE_RECENT = "RECENT_";
    public static final String FILE_STAR = "STAR_";
    public static final String FILE_PERSONAL = "PERSONAL_";
    public static final String FILE_COMPANY = "COMPANY_";

    /**
     * Rebuilt on every call from Context.getFilesDir: a files dir of /x/files gives
     * /x/files/contacts.
     */
    private static String getCachePath(Context context) {
        return context.getFilesDir().getPath() + File.separator
                + "contacts";
    }

    public static void cacheCompanyContacts(Context context, String userName, String json) {
        FileUtil.save2File(getCachePath(context),
                FILE_COMPANY + userName + ".data", json);
    }

    public static String getCompanyContactsCache(Context context, String userName) {
        return FileUtil.readFileContent(getCachePath(context) + File.separator
                + FILE_COMPANY + userName + ".data");
    }

    public static void cacheRecentContacts(Context context, String userName, String json) {
        FileUtil.save2File(getCachePath(context), FILE_RECENT + userName + ".data", json);
    }

    public static String getRecentContactsCache(Context context, String userName) {
        return FileUtil.readFileContent(getCachePath(context)
                + File.separator + FILE_RECENT
                + userName + ".data");
    }

    public static void cacheStarContacts(Context context, String userName, String json) {
        FileUtil.save2File(getCachePath(context), FILE_STAR + userName + ".data", json);
    }

    public static String getStarContactsCache(Context context, String userName) {
        return FileUtil.readFileContent(getCachePath(context) + File.separator
                + FILE_STAR + userName + ".data");
    }

    public static String getPersonalContactsache(Context context, String userName) {
        return FileUtil.readFileContent(getCachePath(context) + File.separator
                + FILE_PERSONAL + userName + ".data");
    }

    public static void cachePersonalContacts(Context context, String userName, String json) {
        FileUtil.save2File(getCachePath(context), FILE_PERSONAL + userName + ".data", json);
    }
}
