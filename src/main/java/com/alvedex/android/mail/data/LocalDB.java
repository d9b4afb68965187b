/*
 * Reads a user's stored folder list from the application-wide user database and logs the user name
 * and the list size.
 */
package com.alvedex.android.mail.data;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.MailApplication;

import java.util.List;

public class LocalDB {

    static Logger log = Logger.getLogger(LocalDB.class);

    public static List<AlvedexFolder> getFolderList(String userName) {

        log.d("HYY user:" + userName);
        List<AlvedexFolder> folderList = MailApplication.userDB.getFolders(userName);
        // Calling size() here assumes getFolders returns a non-null list.
        log.d("db folder list size:" + folderList.size());
        return folderList;
    }
}
