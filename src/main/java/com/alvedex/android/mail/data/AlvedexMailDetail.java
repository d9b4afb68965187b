/*
 * Mail detail extended with local state such as row ids, draft and decrypt flags, and burn status.
 * convert copies the server fields from a MailDetail and leaves every local field at its default.
 */
package com.alvedex.android.mail.data;

import com.alvedex.android.mail.model.MailDetailModel;

public class AlvedexMailDetail extends MailDetailModel.MailDetail {

    /**
     * _id, foreignId and burnMailStatus start at -1, and convert never sets them, so a converted
     * mail keeps -1 until the caller assigns real values.
     */
    public long _id = -1;
    public String uuid;
    public long foreignId = -1;
    public boolean isDraft = false;
    public boolean isDecrypt = false;//是否展开加密

    public int burnMailStatus = -1;
    public String emlFileName;
    public boolean isShowVerifyDetail = false;
    public boolean iseto;

    //经典邮箱对邮件进行发送编辑
    public boolean isReEditToSend = false;

    /**
     * Copies each server field by reference; the lists and nested objects are shared with the
     * source. A field added to MailDetail must be added here too, or it is lost.
     */
    public static AlvedexMailDetail convert(MailDetailModel.MailDetail mail) {
        AlvedexMailDetail result = new AlvedexMailDetail();
        result.accountId = mail.accountId;
        result.folderName = mail.folderName;
        result.startTime = mail.startTime;
        result.endTime = mail.endTime;
        result.location = mail.location;
        result.mailId = mail.mailId;
        result.fromList = mail.fromList;
        result.toList = mail.toList;
        result.ccList = mail.ccList;
        result.bccList = mail.bccList;
        result.subject = mail.subject;
        result.plainText = mail.plainText;
        result.hyperText = mail.hyperText;
        result.calendarText = mail.calendarText;
        result.plainTextCharset = mail.plainTextCharset;
        result.hyperTextCharset = mail.hyperTextCharset;
        result.calendarTextCharset = mail.calendarTextCharset;
        result.attachments = mail.attachments;
        result.embedResources = mail.embedResources;
        result.event = mail.event;
        result.sendTime = mail.sendTime;
        result.size = mail.size;
        result.labelIds = mail.labelIds;
        result.priority = mail.priority;
        result.acknowledgme = mail.acknowledgme;
        result.reportMessage = mail.reportMessage;
        result.replyTo = mail.replyTo;
        result.recallFlag = mail.recallFlag;
        result.cloudInfo = mail.cloudInfo;
        result.alvedexFlag = mail.alvedexFlag;
        result.alvedexVerifyId = mail.alvedexVerifyId;
        result.alvedexBurnId = mail.alvedexBurnId;
        result.mailVerifyRecords = mail.mailVerifyRecords;
        result.mailVerifyMaillist = mail.mailVerifyMaillist;
        return result;
    }
}
