/*
 * Stateless helpers that classify mail accounts and pull names out of addresses.
 * getMailTypeByEmail maps an address's domain to a MailAccountType int, and getMailTypeByPosition
 * maps a list index to one. That int is then the input to getMailSuffix, getSmtpServerByType and
 * getImapServerByType, which turn it into a suffix or a fixed host name. Unrecognised domains
 * become Mail_OTHER, and a type with no case in the server lookups falls back to the
 * "smtp.unknown" or "imap.unknown" placeholder.
 */
package com.alvedex.android.mail.util;

import android.text.TextUtils;

import com.alvedex.android.mail.model.MailAccountType;
import com.alvedex.android.mail.model.MailAddress;

import java.util.List;

/**
 * Account工具类
 * 
 */
public class AccountUtil {

    /**
     * 根据email获取域名
     * 
     * @param email
     * @return
     */
    public static String getDomainByEmail(String email) {
        int pos = email.lastIndexOf("@");
        if (pos < 0) {
            return "";
        }
        return email.substring(pos);
    }

    /**
     * 获取邮箱发件人
     * 
     * @param mailFrom
     * @return
     */
    public static String getName(String mailFrom) {
        String name = "";
        if (!TextUtils.isEmpty(mailFrom)) {
            String[] value = mailFrom.split("<");
            if (!TextUtils.isEmpty(value[0])) {
                name = value[0];
            } else {
                value = value[1].split("@");
                name = value[0];
            }
        }
        return name;
    }
    
    /**
     * 获取邮箱发件人
     * 
     * @param mailFromList
     * @return
     */
    public static String getName(List<MailAddress> mailFromList) {
        String name = "";
        // Only the first address is used; a null or empty list yields "".
        if (mailFromList != null && mailFromList.size() > 0) {
            MailAddress mail = mailFromList.get(0);
            name = mail.getUsername();
        }
        return name;
    }

    public static String convertMail() {
        return null;
    }

    /**
     * 根据邮箱类型和地址获得
     * 
     * @param email
     * @return
     */
    public static int getMailTypeByEmail(String email) {
        int emailType = MailAccountType.Mail_OTHER;
        // A null email, or one without "@", stays Mail_OTHER.
        if (email != null) {
            int pos = email.lastIndexOf("@");
            if (pos >= 0) {
                String domain = email.substring(pos);
                // The comparison is against the whole suffix including "@" and ignores case.
                // Letter case therefore does not matter, but any extra subdomain in front of a
                // listed domain makes the address fall through to Mail_OTHER.
                if (domain.equalsIgnoreCase("@qq.com")) {
                    emailType = MailAccountType.Mail_QQ;
                } else if (domain.equalsIgnoreCase("@163.com")) {
                    emailType = MailAccountType.Mail_163;
                } else if (domain.equalsIgnoreCase("@126.com")) {
                    emailType = MailAccountType.Mail_126;
                } else if (domain.equalsIgnoreCase("@139.com")) {
                    emailType = MailAccountType.Mail_139;
                } else if (domain.equalsIgnoreCase("@huayunyou.com")) {
                    emailType = MailAccountType.Mail_HYY;
                } else if (domain.equalsIgnoreCase("@ht0.huayunyou.com")) {
                    emailType = MailAccountType.Mail_HYY;
                } else if (domain.equalsIgnoreCase("@ht1.huayunyou.com")) {
                    emailType = MailAccountType.Mail_HYY;
                } else if (domain.equalsIgnoreCase("@alvedex.com")) {
                    emailType = MailAccountType.Mail_HYY;
                } else if (domain.equalsIgnoreCase("@ht1.huayunyou.com")) {
                    emailType = MailAccountType.Mail_HYY;
                } else if (domain.equalsIgnoreCase("@gmail.com")) {
                    emailType = MailAccountType.Mail_Gmail;
                } else if (domain.equalsIgnoreCase("@sina.com")) {
                    emailType = MailAccountType.Mail_Sina;
                } else if (domain.equalsIgnoreCase("@hotmail.com")) {
                    emailType = MailAccountType.Mail_Hotmail;
                }
            }
        }
        return emailType;
    }

    public static int getMailTypeByPosition(int position) {
        int emailType = 1;
        // The order of these cases fixes which type each index 0 to 5 means; any other position
        // returns -1.
        switch (position) {
            case 0:
                emailType = MailAccountType.Mail_HYY;
                break;
            case 1:
                emailType = MailAccountType.Mail_QQ;
                break;
            case 2:
                emailType = MailAccountType.Mail_163;
                break;
            case 3:
                emailType = MailAccountType.Mail_126;
                break;
            case 4:
                emailType = MailAccountType.Mail_139;
                break;
            case 5:
                emailType = MailAccountType.Mail_OTHER;
                break;
            default:
                emailType = -1;
                break;
        }
        return emailType;
    }

    public static String getMailSuffix(int type) {
        // type indexes the SUFFIX array directly, so a value outside its bounds, such as the -1
        // from getMailTypeByPosition, throws ArrayIndexOutOfBoundsException.
        return MailAccountType.SUFFIX[type];
    }

    public static String getSmtpServerByType(int type) {
        String addr = "smtp.unknown";
        // Any type with no case here keeps the placeholder "smtp.unknown".
        switch (type) {
            case MailAccountType.Mail_QQ:
                addr = "smtp.qq.com";
                break;
            case MailAccountType.Mail_163:
                addr = "smtp.163.com";
                break;
            case MailAccountType.Mail_126:
                addr = "smtp.126.com";
                break;
            case MailAccountType.Mail_139:
                addr = "smtp.139.com";
                break;
            case MailAccountType.Mail_Gmail:
                addr = "smtp.gmail.com";
                break;
            case MailAccountType.Mail_Sina:
                addr = "smtp.sina.com";
                break;
            case MailAccountType.Mail_Hotmail:
                addr = "smtp-mail.outlook.com";
                break;
        }
        return addr;
    }

    public static String getImapServerByType(int type) {
        String addr = "imap.unknown";
        // Covers the same types as the SMTP lookup; a type with no case keeps "imap.unknown".
        switch (type) {
            case MailAccountType.Mail_QQ:
                addr = "imap.qq.com";
                break;
            case MailAccountType.Mail_163:
                addr = "imap.163.com";
                break;
            case MailAccountType.Mail_126:
                addr = "imap.126.com";
                break;
            case MailAccountType.Mail_139:
                addr = "imap.139.com";
                break;
            case MailAccountType.Mail_Gmail:
                addr = "imap.gmail.com";
                break;
            case MailAccountType.Mail_Sina:
                addr = "imap.sina.com";
                break;
            case MailAccountType.Mail_Hotmail:
                addr = "imap-mail.outlook.com";
                break;
        }
        return addr;
    }
}
