/*
 * Local folder record, filled either from a JavaMail Folder or from a server user label, plus
 * string codes for the type field. The predicates classify a folder through FolderTypeEnum. getIds
 * joins the navIds of the selected folders into a comma-separated request string.
 */
package com.alvedex.android.mail.data;

import com.alvedex.android.mail.model.LabelModel;
import com.alvedex.android.mail.protocol.FolderTypeEnum;

import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;

public class AlvedexFolder{
    /**
     * 用户自定义分类 -- 用户收藏邮箱
     */
    public static final String COLLECT_EMAIL = "4";

    /**
     * 用户自定义分类 -- 用户自定义其他邮箱
     */
    public static final String OTHER = "5";

    /**
     * 用户邮箱系统文件夹 -- 待发送
     */
    public static final String TOSEND_FOLDER = "9";

    /**
     * 邮箱系统文件夹 -- 系统收件箱
     */
    public static final String SYSTEM_FOLDER = "0";

    /**
     * 邮箱系统文件夹 -- 用户收件箱
     */
    public static final String USER_FOLDER = "1";

    /**
     * 邮箱系统文件夹 -- 系统标签
     */
    public static final String SYSTEM_SIGN = "2";

    /**
     * 邮箱系统文件夹 -- 用户标签
     */
    public static final String USER_SIGN = "3";

    /**
     * navId takes the folder's full path and navName its short name; folderType is derived from
     * that short name. Only names that map to FolderTypeEnum.OTHER are typed USER_FOLDER. If a
     * MessagingException is thrown, the stack trace is printed and the object is returned with
     * only the fields set before the failure.
     */
    public static AlvedexFolder convert(Folder folder) {
        AlvedexFolder alvedexFolder = new AlvedexFolder();
        try {
            alvedexFolder.navId = folder.getFullName();
            alvedexFolder.navName = folder.getName();
            alvedexFolder.unreadCount = folder.getUnreadMessageCount();
            alvedexFolder.totalCount = folder.getMessageCount();
            alvedexFolder.usedSpace = "";
            alvedexFolder.folderType = FolderTypeEnum.getFolderType(alvedexFolder.navName).intValue();
            if(FolderTypeEnum.getFolderType(alvedexFolder.navName) == FolderTypeEnum.OTHER) {
                alvedexFolder.type = USER_FOLDER;
            } else {
                alvedexFolder.type = SYSTEM_FOLDER;
            }
            alvedexFolder.sort = "0";
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return alvedexFolder;
    }

    /**
     * Only this converter sets username; folderType stays 0 and type is always USER_SIGN.
     */
    public static AlvedexFolder convert(LabelModel.UserLabel userLabel, String username) {
        AlvedexFolder alvedexFolder = new AlvedexFolder();
        alvedexFolder.username = username;
        alvedexFolder.navId = userLabel.labelId;
        alvedexFolder.navName = userLabel.labelName;
        alvedexFolder.navColor = userLabel.colorLabel;
        // The two counts are parsed in turn. A null or non-numeric unreadCount leaves both at 0,
        // while a bad totalCount keeps the parsed unreadCount.
        try {
            alvedexFolder.unreadCount = Integer.parseInt(userLabel.unreadCount);
            alvedexFolder.totalCount = Integer.parseInt(userLabel.totalCount);
        } catch (NumberFormatException e) {

        }
        alvedexFolder.usedSpace = userLabel.usedSpace;
        alvedexFolder.type = USER_SIGN;
        alvedexFolder.sort = userLabel.sort;

        return alvedexFolder;
    }

    public FolderTypeEnum getFolderTypeEnum() {
        return FolderTypeEnum.getFolderType(navName);
    }

    /**
     * Returns an empty string for a null or empty list, or when nothing is selected. With folders
     * a, b and c, where a and c are selected, it returns "a,c".
     */
    public static String getIds(List<AlvedexFolder> folderList) {
        StringBuffer sb = new StringBuffer();
        if(folderList != null && folderList.size() > 0) {
            for(AlvedexFolder userLabel : folderList) {
                if(userLabel.isSelected) {
                    if(sb.length() == 0) {
                        sb.append(userLabel.navId);
                    } else {
                        sb.append("," + userLabel.navId);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * isContact and isToSendFolder compare the stored folderType, which only convert(Folder) sets.
     * isLocalFolderInPop instead maps navName again on each call.
     */
    public boolean isContact() {
        return this.folderType == FolderTypeEnum.CONTACTS.intValue();
    }

    public boolean isToSendFolder() {
        return this.folderType == FolderTypeEnum.TOSEND.intValue();
    }

    public boolean isLocalFolderInPop() {
        FolderTypeEnum folderTypeEnum = getFolderTypeEnum();
        return (folderTypeEnum == FolderTypeEnum.TOSEND || folderTypeEnum == FolderTypeEnum.SENT
                || folderTypeEnum == FolderTypeEnum.DRAFTS || folderTypeEnum == FolderTypeEnum.TRASH);
    }

    /**
     * 用户id
     */
    public String userId;

    /**
     * 文件夹id
     */
    public String navId;

    /**
     * 用户名
     */
    public String username;

    /**
     * 文件夹名称
     */
    public String navName;

    /**
     * 文件夹未读消息数
     */
    public int unreadCount;

    /**
     * 文件夹消息总数
     */
    public int totalCount;

    /**
     * 更新时间
     */
    public long updateTime;

    /**
     * 文件夹使用空间
     */
    public String usedSpace;

    /**
     * 文件夹颜色
     */
    public String navColor;

    /**
     * 文件夹类型
     * 0 邮箱系统文件夹
     * 1 用户邮箱系统文件夹
     * 3 用户标签
     * 4 用户邮箱分类
     */
    public String type;

    /**
     * 排序
     */
    public String sort;

    /**
     * 文件夹邮件表名
     */
    public String tableName;

    /**
     * 用户文件夹自定义id
     */
    public long _id;

    /**
     * 本地邮件文件夹的文件夹类型
     */
    public int folderType;

    /**
     * 是否被选中
     */
    public boolean isSelected = false;

    /**
     * 文件夹邮件表的本地未读数目
     */
    public int localUnreadCount = 0;
}
