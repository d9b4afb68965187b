/*
 * Holds one mail's list-level fields and builds them either from a server list entry (copy) or
 * from a full mail composed on the device (convert). sort orders a list by timestamp. summary and
 * join reduce a body and address lists to the plain strings stored in summary, sender and
 * recipient.
 */
package com.alvedex.android.mail.data;

import com.alvedex.android.mail.model.LabelModel;
import com.alvedex.android.mail.model.MailAddress;
import com.alvedex.android.mail.model.MailBoxModel;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * One mail header row (table app_mail_hyy_list), shared by all protocols, the DB and the lists.
 */
public class AlvedexMail implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 本地记录id */
    public long _id = -1;
    /** 邮件UUID (IMAP/POP: UID) */
    public String uuid;
    /** 所属账号 (column id) */
    public String username;
    /** 类型标识，0没有，1文件夹，2标签 */
    public String flag;
    public String time;
    /** 邮件时间戳(秒) */
    public long timestamp;
    public String sender;
    public String recipient;
    public String subject;
    public String summary;
    /** 标签id, 逗号分隔 */
    public String label;
    public String maildir;
    public int is_top;
    public int is_attach;
    public int is_seen;
    public int is_replied;
    public int is_passed;
    public String event_Id;
    public String displayTime;
    public String displaySize;
    public String tableName;
    public String folderName;
    /** app_folder_list._id */
    public long folderPid;
    /** MailSender.STATUS_*: 0 无, 1 发送中, 2 取消, 3 失败, 4 成功 */
    public int sendStatus;
    /** 列表显示用的标签 (resolved from label by the list adapter) */
    public transient List<LabelModel.UserLabel> labelList;

    /**
     * A larger timestamp sorts first and equal stamps compare as 0; Collections.sort is stable, so
     * ties keep their input order.
     */
    private static final Comparator<AlvedexMail> NEWEST_FIRST = new Comparator<AlvedexMail>() {
        @Override
        public int compare(AlvedexMail lhs, AlvedexMail rhs) {
            return lhs.timestamp > rhs.timestamp ? -1 : (lhs.timestamp < rhs.timestamp ? 1 : 0);
        }
    };

    /**
     * Sorts the list in place, newest first, and returns it.
     */
    public static List<AlvedexMail> sort(List<AlvedexMail> list) {
        // A null list is returned as null.
        if (list != null) {
            Collections.sort(list, NEWEST_FIRST);
        }
        return list;
    }

    /**
     * Copies fields one by one; _id stays -1, and username, folderName, folderPid, sendStatus and
     * labelList stay unset.
     */
    public static AlvedexMail copy(MailBoxModel.MailBox box) {
        AlvedexMail mail = new AlvedexMail();
        mail.flag = box.flag;
        mail.uuid = box.uuid;
        mail.timestamp = box.timestamp;
        mail.tableName = box.tableName;
        mail.event_Id = box.event_Id;
        mail.displayTime = box.displayTime;
        mail.displaySize = box.displaySize;
        mail.sender = box.sender;
        mail.subject = box.subject;
        mail.summary = box.summary;
        mail.time = box.time;
        mail.label = box.label;
        mail.is_passed = box.is_passed;
        mail.is_replied = box.is_replied;
        mail.is_seen = box.is_seen;
        mail.is_top = box.is_top;
        mail.is_attach = box.is_attach;
        mail.maildir = box.maildir;
        mail.recipient = box.recipient;
        return mail;
    }

    /**
     * Header row for a mail written on this device (to send, sent, draft): stamped now and marked read.
     */
    public static AlvedexMail convert(AlvedexMailDetail detail) {
        AlvedexMail mail = new AlvedexMail();
        mail.uuid = detail.uuid;
        mail.username = detail.accountId;
        mail.subject = detail.subject;
        mail.sender = join(detail.fromList);
        mail.recipient = join(detail.toList);
        // A blank or missing plain text falls back to the HTML body's text, so an HTML-only mail
        // still gets a summary.
        String text = detail.plainText == null || detail.plainText.trim().isEmpty() ? summary(detail.hyperText) : detail.plainText.trim();
        // Cut to the first 100 characters, so a 250-character text keeps characters 0 to 99.
        mail.summary = text.length() > 100 ? text.substring(0, 100) : text;
        // Stored in seconds to match the documented unit of timestamp.
        mail.timestamp = System.currentTimeMillis() / 1000;
        mail.is_attach = detail.attachments != null && !detail.attachments.isEmpty() ? 1 : 0;
        mail.is_seen = 1;
        mail.folderName = detail.folderName;
        return mail;
    }

    /**
     * The plain text of an HTML body, "" for none.
     */
    public static String summary(String html) {
        // Jsoup parses the markup and text() keeps only the visible text with whitespace
        // collapsed; null or empty gives "" without parsing.
        return html == null || html.isEmpty() ? "" : Jsoup.parse(html).text().trim();
    }

    /**
     * Builds "fullname<username>" per address, comma-separated with no space. A null fullname
     * gives "<username>", and a null list gives "".
     */
    private static String join(List<MailAddress> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (MailAddress address : list) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(address.fullname == null ? "" : address.fullname).append('<').append(address.username).append('>');
            }
        }
        return sb.toString();
    }
}
