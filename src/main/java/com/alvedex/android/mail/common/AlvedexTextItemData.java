/*
 * Builds the option lists behind mail action menus; each entry pairs an action id constant with a
 * label taken from string resources. Static factory methods assemble separate lists for folder
 * list views, the mail detail view and the reply menu. The caller matches each entry's itemId
 * against the LABEL_ and MAIL_ constants to decide what to do. The contents depend on the read
 * state of the selected mails, the folder of the open mail, and whether the protocol type equals
 * MailAccountType.PROTOCOL_TYPE_HHY, which adds the mark and star entries. Entries are added in
 * display order.
 */
package com.alvedex.android.mail.common;

import android.content.Context;
import android.text.TextUtils;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.protocol.FolderTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class AlvedexTextItemData {

    /**
     * LABEL_ ids (1–5) are marking and read-state actions, and MAIL_ ids (11–19) are compose
     * actions; callers only compare itemId, so the values must stay distinct.
     */
    public static final int LABEL_UNREAD = 1;
    public static final int LABEL_MARK = 2;
    public static final int LABEL_SET_STARER = 3;
    public static final int LABEL_READ = 4;
    public static final int LABEL_ALLREAD = 5;
    //回复
    public static final int MAIL_REPLY = 11;
    public static final int MAIL_REPLY_ALL = 12;//回复所有人
    public static final int MAIL_FORWORD = 13;//转发
    public static final int MAIL_WRITE = 14;//写邮件
    public static final int MAIL_EDITAGAIN = 15;//重新编辑
    public static final int MAIL_EDIT = 16;//编辑
    public static final int MAIL_ATTACH = 17;//添加文件
    public static final int MAIL_CLOUD_FILE_ATTACH = 18;//添加云文件 附件 [添加到邮件]
    public static final int MAIL_ADDRESS = 19;//收件人


    /**
     * itemId holds one of the constants above, and itemName holds the localised label shown for
     * it.
     */
    public int itemId;
    public String itemName;

    /**
     * Resolves a string resource id to text in the context's current locale.
     */
    private static String getItemName(Context context, int strId) {
        return context.getResources().getString(strId);
    }

    /**
     * 获取 收件箱 的标签列表
     *
     * @param context
     * @param selectItems
     * @return
     */
    public static List<AlvedexTextItemData> getListInboxSignItems(Context context, int protocolType, List<AlvedexMail> selectItems) {
        List<AlvedexTextItemData> items = new ArrayList<AlvedexTextItemData>();
        // 默认添加 设为并加标记
        AlvedexTextItemData itemRead = new AlvedexTextItemData();
        itemRead.itemId = LABEL_READ;
        itemRead.itemName = getItemName(context, R.string.mail_sign_read);

        AlvedexTextItemData itemUnread = new AlvedexTextItemData();
        itemUnread.itemId = LABEL_UNREAD;
        itemUnread.itemName = getItemName(context, R.string.mail_sign_unread);

        //如果全部邮件是已读/未读 则显示一个
        int listS = selectItems.size();
        int unreadS = 0;
        for (AlvedexMail s : selectItems) {
            if (s.is_seen == 0) {
                unreadS++;
            }
        }
        // A mixed selection offers both entries; for example, 3 selected mails with 1 unread give
        // unreadS=1 and listS=3, so both "set read" and "set unread" are added.
        if (unreadS > 0 && unreadS < listS) {
            //有未读
            items.add(itemRead);//设为已读
            items.add(itemUnread);//设为未读
        } else {
            // If every selected mail is unread, only "set read" is offered. An empty selection
            // also lands here, since 0 == 0, and gets only "set read". Otherwise nothing is unread
            // and only "set unread" is offered.
            if (unreadS == listS) {
                //全部未读
                items.add(itemRead);//设为已读
            } else {
                //全部已读
                items.add(itemUnread);//设为未读
            }
        }

        // "Mark all read" is always appended after the read-state entries, whatever the selection.
        AlvedexTextItemData itemAllRead = new AlvedexTextItemData();
        itemAllRead.itemId = LABEL_ALLREAD;
        itemAllRead.itemName = getItemName(context, R.string.mail_sign_read_all);

        items.add(itemAllRead);//全部已读
        // Only the PROTOCOL_TYPE_HHY protocol gets the mark and star entries, appended last.
        if (protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
            AlvedexTextItemData itemMark = new AlvedexTextItemData();
            itemMark.itemId = LABEL_MARK;
            itemMark.itemName = getItemName(context, R.string.mail_sign_sign);

            AlvedexTextItemData itemSetStarer = new AlvedexTextItemData();
            itemSetStarer.itemId = LABEL_SET_STARER;
            itemSetStarer.itemName = getItemName(context, R.string.mail_sign_star);

            items.add(itemMark);//加标记
            items.add(itemSetStarer);//加星标
        }
        return items;
    }

    /**
     * 获取 已发送 的标签列表
     *
     * @param context
     * @return
     */
    public static List<AlvedexTextItemData> getListOutboxSignItems(Context context, int protocolType) {
        // Unlike the inbox list, the selection is not inspected, so both "set read" and "set
        // unread" are always present; this protocol-specific branch adds mark but not star.
        List<AlvedexTextItemData> items = new ArrayList<AlvedexTextItemData>();
        // 默认添加 设为并加标记
        AlvedexTextItemData itemRead = new AlvedexTextItemData();
        itemRead.itemId = LABEL_READ;
        itemRead.itemName = getItemName(context, R.string.mail_sign_read);
        items.add(itemRead);//设为已读

        AlvedexTextItemData itemUnread = new AlvedexTextItemData();
        itemUnread.itemId = LABEL_UNREAD;
        itemUnread.itemName = getItemName(context, R.string.mail_sign_unread);
        items.add(itemUnread);//设为未读

        AlvedexTextItemData itemAllRead = new AlvedexTextItemData();
        itemAllRead.itemId = LABEL_ALLREAD;
        itemAllRead.itemName = getItemName(context, R.string.mail_sign_read_all);

        items.add(itemAllRead);//全部已读
        if (protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
            AlvedexTextItemData itemMark = new AlvedexTextItemData();
            itemMark.itemId = LABEL_MARK;
            itemMark.itemName = getItemName(context, R.string.mail_sign_sign);

            items.add(itemMark);//加标记
        }
        return items;
    }

    /**
     * 获取 已删除 的标签列表
     *
     * @param context
     * @return
     */
    public static List<AlvedexTextItemData> getListDeleteSignItems(Context context) {
        // The deleted-folder list has only the three read-state entries and no protocol-specific
        // ones.
        List<AlvedexTextItemData> items = new ArrayList<AlvedexTextItemData>();
        // 默认添加 设为并加标记
        AlvedexTextItemData itemRead = new AlvedexTextItemData();
        itemRead.itemId = LABEL_READ;
        itemRead.itemName = getItemName(context, R.string.mail_sign_read);
        items.add(itemRead);//设为已读

        AlvedexTextItemData itemUnread = new AlvedexTextItemData();
        itemUnread.itemId = LABEL_UNREAD;
        itemUnread.itemName = getItemName(context, R.string.mail_sign_unread);
        items.add(itemUnread);//设为未读

        AlvedexTextItemData itemAllRead = new AlvedexTextItemData();
        itemAllRead.itemId = LABEL_ALLREAD;
        itemAllRead.itemName = getItemName(context, R.string.mail_sign_read_all);

        items.add(itemAllRead);//全部已读
        return items;
    }


    /**
     * 获取 详情 的标签列表
     *
     * @param context
     * @param curFolder
     * @return
     */
    public static List<AlvedexTextItemData> getDetailSignItems(Context context, int protocolType, AlvedexFolder curFolder) {
        // "Set unread" is always the first entry of the detail list.
        List<AlvedexTextItemData> items = new ArrayList<AlvedexTextItemData>();

        // 默认添加 设为并加标记
        AlvedexTextItemData itemUnread = new AlvedexTextItemData();
        itemUnread.itemId = LABEL_UNREAD;
        itemUnread.itemName = getItemName(context, R.string.mail_sign_unread);
        items.add(itemUnread);//设为未读

        // The folder type is derived from navName. For TRASH or SPAM the method returns early with
        // only "set unread", so mark and star are never offered there, whatever the protocol. A
        // null folder or empty name skips this check.
        if (curFolder != null && !TextUtils.isEmpty(curFolder.navName)) {
            FolderTypeEnum folderTypeEnum = FolderTypeEnum.getFolderType(curFolder.navName);
            // 邮件所在文件夹为 废件箱 和 垃圾箱 则不显示
            if (folderTypeEnum == FolderTypeEnum.TRASH
                    || folderTypeEnum == FolderTypeEnum.SPAM) {
                return items;
            }
        }
        if (protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
            AlvedexTextItemData itemMark = new AlvedexTextItemData();
            itemMark.itemId = LABEL_MARK;
            itemMark.itemName = getItemName(context, R.string.mail_sign_sign);

            AlvedexTextItemData itemSetStarer = new AlvedexTextItemData();
            itemSetStarer.itemId = LABEL_SET_STARER;
            itemSetStarer.itemName = getItemName(context, R.string.mail_sign_star);

            items.add(itemMark);//加标记
            items.add(itemSetStarer);//加星标
        }
        return items;
    }


    /**
     * 获取 回复 -- 邮件来源非"已发送"的 标签列表
     * 回复/回复所有人/转发
     *
     * @param context
     * @return
     */
    public static List<AlvedexTextItemData> getDetailReplyNotFromSendItems(Context context) {
        // Three entries for mails not from the sent folder: reply, reply all, forward.
        List<AlvedexTextItemData> items = new ArrayList<AlvedexTextItemData>();
        AlvedexTextItemData mailReply = new AlvedexTextItemData();
        mailReply.itemId = MAIL_REPLY;
        mailReply.itemName = getItemName(context, R.string.mail_sign_reply);

        AlvedexTextItemData mailReplyAll = new AlvedexTextItemData();
        mailReplyAll.itemId = MAIL_REPLY_ALL;
        mailReplyAll.itemName = getItemName(context, R.string.mail_sign_reply_all);

        AlvedexTextItemData mailForword = new AlvedexTextItemData();
        mailForword.itemId = MAIL_FORWORD;
        mailForword.itemName = getItemName(context, R.string.mail_sign_forward);

        items.add(mailReply);//邮件 回复
        items.add(mailReplyAll);//邮件 回复所有人
        items.add(mailForword);//转发
        return items;
    }

    /**
     * 获取 回复 -- 邮件来源不是其他(来自"已发送") 的标签列表
     * 回复/回复所有人/转发/重新编辑
     *
     * @param context
     * @return
     */
    public static List<AlvedexTextItemData> getDetailReplyFromSendItems(Context context) {
        // The first three entries match getDetailReplyNotFromSendItems in the same order, so
        // positions 0–2 mean the same action in both menus; "edit again" is appended as the
        // fourth.
        List<AlvedexTextItemData> items = new ArrayList<AlvedexTextItemData>();
        AlvedexTextItemData mailReply = new AlvedexTextItemData();
        mailReply.itemId = MAIL_REPLY;
        mailReply.itemName = getItemName(context, R.string.mail_sign_reply);

        AlvedexTextItemData mailReplyAll = new AlvedexTextItemData();
        mailReplyAll.itemId = MAIL_REPLY_ALL;
        mailReplyAll.itemName = getItemName(context, R.string.mail_sign_reply_all);

        AlvedexTextItemData mailForword = new AlvedexTextItemData();
        mailForword.itemId = MAIL_FORWORD;
        mailForword.itemName = getItemName(context, R.string.mail_sign_forward);

        AlvedexTextItemData mailEditAgain = new AlvedexTextItemData();
        mailEditAgain.itemId = MAIL_EDITAGAIN;
        mailEditAgain.itemName = getItemName(context, R.string.mail_sign_edit_again);

        items.add(mailReply);//邮件 回复
        items.add(mailReplyAll);//邮件 回复所有人
        items.add(mailForword);//转发
        items.add(mailEditAgain);//重新编辑
        return items;
    }


}
