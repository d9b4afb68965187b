/*
 * Keeps the mails currently selected for batch actions in one static map keyed by mail uuid,
 * shared by every caller in the process. Add, remove, clear and contains edit or query the map.
 * The string and StarUser helpers read its values to build comma-joined sender emails or sender
 * records. Since a HashMap is used, every output follows the map's iteration order, not the order
 * in which mails were selected.
 */
package com.alvedex.android.mail.data;

import com.alvedex.android.mail.data.params.StarUser;
import com.torrivia.android.basic.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SelectedMailMgr {
    public static HashMap<String, AlvedexMail> selectedMailBoxs =  new HashMap<String, AlvedexMail>();

    /**
     * 添加一封邮件到选中邮件列表
     */
    public static void addSelectedMailBox(AlvedexMail mailBox) {
        if (selectedMailBoxs == null) {
            selectedMailBoxs = new HashMap<String, AlvedexMail>();
        }
        // A uuid already present keeps its first object; addAll, by contrast, replaces it with the
        // new one.
        AlvedexMail containAlvedexMail = selectedMailBoxs.get(mailBox.uuid);
        if (containAlvedexMail == null) {
            selectedMailBoxs.put(mailBox.uuid, mailBox);
        }
    }

    public static void addAll(Collection<AlvedexMail> mails) {
        for (AlvedexMail mail :mails) {
            selectedMailBoxs.put(mail.uuid, mail);
        }
    }

    /**
     * Returns a fresh list, so changing it does not alter the selection.
     */
    public static List<AlvedexMail> getSelectedMailList() {
        ArrayList<AlvedexMail> list = new ArrayList<>();
        list.addAll(selectedMailBoxs.values());

        return list;
    }

    /**
     * 从选中邮件列表中移除一封邮件
     */
    public static void removeSelectedMailBox(AlvedexMail mailBox) {
        if (selectedMailBoxs != null) {
            selectedMailBoxs.remove(mailBox.uuid);
        }
    }

    /**
     * 清空选中邮件信息
     */
    public static void clearAllSelectedMailBox() {
        if (selectedMailBoxs != null) {
            selectedMailBoxs.clear();
        }
    }

    /**
     * 获取批量操作邮件uuids
     */
    public static String getSelectedMailUuids(List<AlvedexMail> mailList) {
        // Joins the uuids of the given list, not of the map, with commas and no trailing
        // separator: uuids a and b give "a,b", and a null or empty list gives "".
        StringBuffer sb = new StringBuffer();
        if (mailList != null && mailList.size() > 0) {
            for (AlvedexMail mailBox : mailList) {
                if (sb.length() == 0) {
                    sb.append(mailBox.uuid);
                } else {
                    sb.append("," + mailBox.uuid);
                }
            }
        }
        return sb.toString();
    }

    public static String getSelectedMailFromEmails() {
        StringBuffer sb = new StringBuffer();
        if (selectedMailBoxs != null && selectedMailBoxs.size() > 0) {
            Collection<AlvedexMail> mailBoxes = selectedMailBoxs.values();
            String email;
            for (AlvedexMail mailBox : mailBoxes) {
                if (mailBox.sender.contains("<") && mailBox.sender.endsWith(">")) {
                    int emailStart = mailBox.sender.indexOf("<");
                    int emailEnd = mailBox.sender.indexOf(">");
                    email = mailBox.sender.substring(emailStart + 1, emailEnd);
                } else {
                    email = mailBox.sender;
                }
                if (sb.length() == 0) {
                    sb.append(email);
                } else {
                    sb.append("," + email);
                }
            }
        }
        return sb.toString();
    }


    /**
     * 判断是否在选中邮件列表已有
     */
    public static boolean contains(AlvedexMail mailBox) {
        // Short-circuits so a null map is never read.
        if (isEmpty()) {
            return false;
        } else {
            return selectedMailBoxs.get(mailBox.uuid) != null;
        }
    }

    public static  String getSelectMailSenderJson() {
        // Stays "" when nothing is selected; otherwise JsonUtil serialises the StarUser list built
        // below.
        String selectMailSenderJson = "";
        if (selectedMailBoxs != null && selectedMailBoxs.size() > 0) {
            List<StarUser> starUserList = new ArrayList<>();

            Collection<AlvedexMail> mailBoxes = selectedMailBoxs.values();

            for (AlvedexMail mailBox : mailBoxes) {
                StarUser starUser = new StarUser();

                if (mailBox.sender.contains("<") && mailBox.sender.contains(">")) {

                    /**
                     * 发件人格式为 name <user@mail.example>，
                     * 拆分出邮箱地址 user@mail.example 和名称
                     */
                    int emailStart = mailBox.sender.indexOf("<");
                    int emailEnd = mailBox.sender.indexOf(">");
                    starUser.email = mailBox.sender.substring(emailStart + 1, emailEnd);

                    starUser.fullName = mailBox.sender.substring(0, emailStart);
                } else {
                    starUser.email = mailBox.sender;
                    starUser.fullName = "";
                }

                starUserList.add(starUser);
            }

            if (starUserList != null && starUserList.size() > 0) {
                selectMailSenderJson = JsonUtil.getInstance().toJson(starUserList);
            }
        }

        return selectMailSenderJson;
    }

    public static List<StarUser> getSelectMailSenderList() {
        List<StarUser> starUserList = new ArrayList<>();
        // Parses senders the same way as getSelectMailSenderJson but returns the records
        // themselves, or an empty list when nothing is selected.
        if (selectedMailBoxs != null && selectedMailBoxs.size() > 0) {
            Collection<AlvedexMail> mailBoxes = selectedMailBoxs.values();

            for (AlvedexMail mailBox : mailBoxes) {
                StarUser starUser = new StarUser();

                if (mailBox.sender.contains("<") && mailBox.sender.contains(">")) {

                    /**
                     * 发件人格式为 name <user@mail.example>，
                     * 拆分出邮箱地址 user@mail.example 和名称
                     */
                    int emailStart = mailBox.sender.indexOf("<");
                    int emailEnd = mailBox.sender.indexOf(">");
                    starUser.email = mailBox.sender.substring(emailStart + 1, emailEnd);

                    starUser.fullName = mailBox.sender.substring(0, emailStart);
                } else {
                    starUser.email = mailBox.sender;
                    starUser.fullName = "";
                }

                starUserList.add(starUser);
            }
        }

        return starUserList;
    }


    /**
     * 判断选中邮件列表是否含有邮件
     */
    public static boolean isEmpty() {
        // Treats a null map the same as an empty one.
        return  (selectedMailBoxs == null || selectedMailBoxs.size() == 0);
    }
}
