/*
 * Maps mail folder names to a fixed set of folder kinds and to localized labels. Each constant
 * holds a '|'-separated list of accepted names plus a numeric index. Lookups split that list and
 * match the given name exactly and case-sensitively, falling back to OTHER. convertFolderName
 * turns a kind, an index or a raw name into a string resource for display.
 */
package com.alvedex.android.mail.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexFolder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public enum FolderTypeEnum {

    INBOX("Inbox|INBOX|收件箱", 0),       //收件箱
    SENT("Sent|Sent Messages|发件箱|已发送", 1),      //发件箱
    SPAM("Spam|Junk|垃圾箱|垃圾邮件", 2),         //垃圾箱
    TRASH("Trash|Deleted Messages|已删除|已删除邮件", 3),      //已删除

    DRAFTS("Drafts|草稿箱|Draft", 4),  //草稿箱

    CONTACTS("ContactsMail", 5),   //联系人邮箱
    TRANSACTION("gtasks_label_Id", 6),   //事务邮箱
    TOSEND("to_send", 7),   //待发邮箱

    OTHER("", 8);         //其它

    /**
     * Enum constants are single shared instances, so setFolderName changes the names that every
     * later lookup matches.
     */
    private String folderName;

    private int index;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int intValue() {
        return index;
    }

    FolderTypeEnum(String folderName, int index) {
        this.folderName = folderName;
        this.index = index;
    }

    /**
     * 通过邮箱名获取别名
     *
     * @param folderName
     * @return
     */
    public static String getFolderName(String folderName) {
        String temp = null;
        for (FolderTypeEnum type : FolderTypeEnum.values()) {
            if (Arrays.asList(type.getFolderName().split("\\|")).contains(folderName)) {
                temp = type.getFolderName();
                break;
            }
        }
        return temp;
    }

    /**
     * Same match as above but returns the kind, never null: "Sent Messages" gives SENT and
     * "Archive" gives OTHER.
     */
    public static FolderTypeEnum getFolderType(String rawName) {
        for (FolderTypeEnum type : FolderTypeEnum.values()) {
            if (Arrays.asList(type.getFolderName().split("\\|")).contains(rawName)) {
                return type;
            }
        }
        return FolderTypeEnum.OTHER;
    }

    public static FolderTypeEnum getFolderType(int index) {
        for (FolderTypeEnum type : FolderTypeEnum.values()) {
            if (type.intValue() == index) {
                return type;
            }
        }
        return FolderTypeEnum.OTHER;
    }

    private static String getItemName(Context context, int stringResId) {
        return context.getResources().getString(stringResId);
    }

    public static String convertFolderName(int index, Context context) {
        FolderTypeEnum folderTypeEnum = getFolderType(index);
        String name = convertFolderName(folderTypeEnum, context);

        // OTHER, like any index without a kind, has no label, so the fixed "Other" is used.
        if (TextUtils.isEmpty(name)) {
            name = "Other";
        }

        return name;
    }

    public static String convertFolderName(String rawName, Context context) {
        FolderTypeEnum type = getFolderType(rawName);
        if (type == null)
            return rawName;
        // For OTHER the label is null, so the raw name is shown as it is.
        String name = convertFolderName(type, context);
        if (name == null)
            return rawName;
        return name;
    }

    /**
     * Returns null for OTHER, which has no case here.
     */
    public static String convertFolderName(FolderTypeEnum type, Context context) {
        String returnName = null;
        switch (type) {
            case INBOX:
                returnName = getItemName(context, R.string.mail_menu_inbox);
                break;
            case SENT:
                returnName = getItemName(context, R.string.mail_menu_outbox);
                break;
            case DRAFTS:
                returnName = getItemName(context, R.string.mail_menu_draft_box);
                break;
            case TRASH:
                returnName = getItemName(context, R.string.mail_menu_delete);
                break;
            case SPAM:
                returnName = getItemName(context, R.string.mail_menu_garbage);
                break;
            case CONTACTS:
                returnName = getItemName(context, R.string.mail_menu_contact_email);
                break;
            case TRANSACTION:
                returnName = getItemName(context, R.string.mail_menu_trans_email);
                break;
            case TOSEND:
                returnName = getItemName(context, R.string.mail_menu_to_send);
                break;
        }
        return returnName;
    }

    /**
     * Matches each folder's navName against the name lists. Returns the first folder of the wanted
     * kind, or null if none matches.
     */
    public static AlvedexFolder findFolderByType(List<AlvedexFolder> xinNiuFolders, FolderTypeEnum folderType) {
        for (AlvedexFolder folder : xinNiuFolders) {
            if (folderType == getFolderType(folder.navName)) {
                return folder;
            }
        }

        return null;
    }

}
