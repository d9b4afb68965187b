/*
 * Wraps a mail-detail response: the JSON key data fills the nested MailDetail, and two static
 * helpers read that detail. One turns the senders into a JSON array of StarUser entries; the other
 * merges senders and recipients into a list without repeated usernames, for replying to all.
 */
package com.alvedex.android.mail.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alvedex.android.mail.data.params.StarUser;
import com.torrivia.android.basic.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MailDetailModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * fastjson maps the JSON key data onto this field named mail.
     */
    @JSONField(name = "data")
    public MailDetail mail;

    public static class MailDetail implements Serializable{
        private static final long serialVersionUID = 1L;
        public String accountId;
        public String mailId;
        public int size;
        public int priority;
        public boolean acknowledgme;
        public boolean reportMessage;
        public String alvedexFlag;

        public String sendTime;
        public String subject;

        public List<MailAddress> toList;
        public List<MailAddress> fromList;
        public List<MailAddress> ccList;
        public List<MailAddress> bccList;
        public List<AttachmentModel> attachments;

        public String plainText;
        public String plainTextCharset;
        public String hyperText;
        public String hyperTextCharset;
        public String calendarText;

        public String calendarTextCharset;

        public EventModel event;

        public List<EmbedResource> embedResources;

        public MailVerifyModel mailVerifyMaillist;
        public List<MailVerifyRecord> mailVerifyRecords;

        public String replyTo;
        public String recallFlag;

        public String alvedexVerifyId;
        public String alvedexBurnId;

        public String startTime;
        public String endTime;
        public String location;
        public List<String> cloudInfo;
        public String folderName;
        public String[] labelIds;
    }

    /**
     * Returns an empty string, never null, when detail is null or fromList is null or empty.
     * Otherwise each sender becomes a StarUser with email from getUsername and fullName from
     * getFullname, in list order, and JsonUtil serializes the list; two senders yield a
     * two-element array.
     */
    public static final String getMailSenderJson(MailDetail detail) {
        String result = "";
        if (detail != null) {
            if (detail.fromList != null && detail.fromList.size() > 0) {
                List<StarUser> slist = new ArrayList<StarUser>();
                StarUser user;
                for (MailAddress add : detail.fromList) {
                    user = new StarUser();
                    user.email = add.getUsername();
                    user.fullName = add.getFullname();
                    slist.add(user);
                }

                if (slist != null && slist.size() > 0) {
                    result = JsonUtil.getInstance().toJson(slist);
                }
            }
        }
        return result;
    }

    /**
     * mDetail must be non-null, since it is dereferenced without a check. Only fromList and toList
     * are read, and if either is null the result is empty even when the other has entries.
     * Example: from [a] and to [b, a] give [a, b].
     */
    public static List<MailAddress> getReplayAllUsers(MailDetail mDetail) {
        List<String> names = new ArrayList<String>();
        List<MailAddress> replyAll = new ArrayList<MailAddress>();
        if (mDetail.fromList != null && mDetail.toList != null) {
            for (MailAddress ud : mDetail.fromList) {
                // Duplicates are keyed on getUsername(). The first occurrence wins, and senders are
                // added before recipients.
                if (!names.contains(ud.getUsername())) {
                    names.add(ud.getUsername());
                    replyAll.add(ud);
                }
            }
            for (MailAddress ud : mDetail.toList) {
                if (!names.contains(ud.getUsername())) {
                    names.add(ud.getUsername());
                    replyAll.add(ud);
                }
            }
        }
        return replyAll;
    }
}
