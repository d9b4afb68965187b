/*
 * Holds one mail-detail result as a tree of mutable objects: a result code and message sit beside
 * a single DataEntity payload, which refers to nested entities for a mailbox record, a verify list
 * entry, verify settings, sender and recipient entries, embedded resources and verify records. No
 * method computes anything; each setter stores the reference it is given and each getter hands
 * back the stored reference, so callers share the same lists and entity instances rather than
 * copies. Fields stay null, 0 or false until their setter runs, and nothing checks which setters
 * were called, so readers must cope with those defaults. The nested classes are static and hold no
 * link to an enclosing instance.
 */
package com.alvedex.android.mail.model;

import java.util.List;

/**
 * Shares its simple name with the nested MailDetailModel.MailDetail, which holds similar content
 * with different field types (for example List<MailAddress> for ccList where this file uses
 * Object), so the import or qualified name decides which type a file gets, and one cannot be
 * assigned to the other.
 */
public class MailDetail {

    /**
     * Stored as text, so any check on it must compare strings with equals rather than numbers; it
     * is null until setResultCode runs.
     */
    private String resultCode;
    /**
     * Stays null when only the code and message were set, so a getData() result needs a null check
     * before the payload is read.
     */
    private DataEntity data;
    /**
     * Declared as Object, so it can hold a String or any structured value; code that reads it must
     * test the runtime type before casting.
     */
    private Object msg;

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Stores the given instance itself, so later changes made through the caller's reference are
     * visible through getData().
     */
    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public DataEntity getData() {
        return data;
    }

    public Object getMsg() {
        return msg;
    }

    /**
     * Payload held in data. It keeps text fields such as from, to and subject next to typed lists
     * such as fromList and toList; these are separate fields that no method keeps in step, so
     * setting one leaves the other unchanged.
     */
    public static class DataEntity {
        private String mailId;
        /**
         * ccList and bccList, like cc and bcc, are bare Object rather than lists, so reading them
         * needs an instanceof check; of the address fields only fromList and toList carry typed
         * entries.
         */
        private Object ccList;
        private Object bccList;
        private String from;
        private String to;
        private Object cc;
        private Object bcc;
        private String subject;
        /**
         * Each body text has a matching charset name field; this class stores the name only and
         * never applies it to the text.
         */
        private String plainText;
        private String hyperText;
        /**
         * calendarText is an Object while its charset field is a String, so the two are read with
         * different types.
         */
        private Object calendarText;
        private String plainTextCharset;
        private String hyperTextCharset;
        private String calendarTextCharset;
        private Object event;
        /**
         * Both send times are plain Strings with no parsing or format check here, so they may
         * differ and neither becomes a date in this class.
         */
        private String sendTime;
        private String generalSendTime;
        /**
         * As an int, size holds at most 2,147,483,647; it defaults to 0, which reads the same as
         * an explicit zero.
         */
        private int size;
        private Object labelIds;
        private int priority;
        /**
         * Boolean flags here default to false, so an unset flag reads the same as one set to
         * false.
         */
        private boolean acknowledgme;
        private boolean reportMessage;
        private Object replyTo;
        private Object recallFlag;
        private String loginUsername;
        private Object formUserPhoto;
        private Object newMailbox;
        /**
         * oldMailbox is a typed OldMailboxEntity while newMailbox is a bare Object, so the two are
         * not interchangeable and reading newMailbox needs a cast.
         */
        private OldMailboxEntity oldMailbox;
        private String alvedexFlag;
        private Object isOem;
        private Object mailImmolationRecord;
        /**
         * The verify list entry, its settings and the verify records sit in separate fields; the
         * only ties between them are the id strings inside the entities, such as verifyMaillistId
         * and domainId, and nothing here checks that they agree.
         */
        private MailVerifyMaillistEntity mailVerifyMaillist;
        private MailVerifySetEntity mailVerifySet;
        private Object alvedexBurnId;
        private Object alvedexBurnHost;
        private String alvedexVerifyId;
        /**
         * VaFunsEntity declares no fields, so a value here only records whether an instance was
         * set.
         */
        private VaFunsEntity vaFuns;
        private boolean verfiyUser;
        /**
         * fromList and toList use separate element types even though both element classes hold
         * just a username and a fullname.
         */
        private List<FromListEntity> fromList;
        private List<ToListEntity> toList;
        /**
         * The wildcard lets a list of any element type be stored, but elements read back are
         * Object and need a cast, and no element other than null can be added through this
         * reference.
         */
        private List<?> attachments;
        private List<EmbedResourcesEntity> embedResources;
        /**
         * Null until set; a null list and an empty list are distinct states here and both need
         * handling.
         */
        private List<MailVerifyRecordsEntity> mailVerifyRecords;

        public void setMailId(String mailId) {
            this.mailId = mailId;
        }

        public void setCcList(Object ccList) {
            this.ccList = ccList;
        }

        public void setBccList(Object bccList) {
            this.bccList = bccList;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setCc(Object cc) {
            this.cc = cc;
        }

        public void setBcc(Object bcc) {
            this.bcc = bcc;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setPlainText(String plainText) {
            this.plainText = plainText;
        }

        public void setHyperText(String hyperText) {
            this.hyperText = hyperText;
        }

        public void setCalendarText(Object calendarText) {
            this.calendarText = calendarText;
        }

        public void setPlainTextCharset(String plainTextCharset) {
            this.plainTextCharset = plainTextCharset;
        }

        public void setHyperTextCharset(String hyperTextCharset) {
            this.hyperTextCharset = hyperTextCharset;
        }

        public void setCalendarTextCharset(String calendarTextCharset) {
            this.calendarTextCharset = calendarTextCharset;
        }

        public void setEvent(Object event) {
            this.event = event;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public void setGeneralSendTime(String generalSendTime) {
            this.generalSendTime = generalSendTime;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setLabelIds(Object labelIds) {
            this.labelIds = labelIds;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setAcknowledgme(boolean acknowledgme) {
            this.acknowledgme = acknowledgme;
        }

        public void setReportMessage(boolean reportMessage) {
            this.reportMessage = reportMessage;
        }

        public void setReplyTo(Object replyTo) {
            this.replyTo = replyTo;
        }

        public void setRecallFlag(Object recallFlag) {
            this.recallFlag = recallFlag;
        }

        public void setLoginUsername(String loginUsername) {
            this.loginUsername = loginUsername;
        }

        public void setFormUserPhoto(Object formUserPhoto) {
            this.formUserPhoto = formUserPhoto;
        }

        public void setNewMailbox(Object newMailbox) {
            this.newMailbox = newMailbox;
        }

        public void setOldMailbox(OldMailboxEntity oldMailbox) {
            this.oldMailbox = oldMailbox;
        }

        public void setAlvedexFlag(String alvedexFlag) {
            this.alvedexFlag = alvedexFlag;
        }

        public void setIsOem(Object isOem) {
            this.isOem = isOem;
        }

        public void setMailImmolationRecord(Object mailImmolationRecord) {
            this.mailImmolationRecord = mailImmolationRecord;
        }

        public void setMailVerifyMaillist(MailVerifyMaillistEntity mailVerifyMaillist) {
            this.mailVerifyMaillist = mailVerifyMaillist;
        }

        public void setMailVerifySet(MailVerifySetEntity mailVerifySet) {
            this.mailVerifySet = mailVerifySet;
        }

        public void setAlvedexBurnId(Object alvedexBurnId) {
            this.alvedexBurnId = alvedexBurnId;
        }

        public void setAlvedexBurnHost(Object alvedexBurnHost) {
            this.alvedexBurnHost = alvedexBurnHost;
        }

        public void setAlvedexVerifyId(String alvedexVerifyId) {
            this.alvedexVerifyId = alvedexVerifyId;
        }

        public void setVaFuns(VaFunsEntity vaFuns) {
            this.vaFuns = vaFuns;
        }

        public void setVerfiyUser(boolean verfiyUser) {
            this.verfiyUser = verfiyUser;
        }

        /**
         * Keeps the caller's list itself, not a copy, so later changes made through either
         * reference show up in both places.
         */
        public void setFromList(List<FromListEntity> fromList) {
            this.fromList = fromList;
        }

        public void setToList(List<ToListEntity> toList) {
            this.toList = toList;
        }

        /**
         * Accepts a list of any element type because of the wildcard; the element type is lost
         * once the list is stored.
         */
        public void setAttachments(List<?> attachments) {
            this.attachments = attachments;
        }

        public void setEmbedResources(List<EmbedResourcesEntity> embedResources) {
            this.embedResources = embedResources;
        }

        public void setMailVerifyRecords(List<MailVerifyRecordsEntity> mailVerifyRecords) {
            this.mailVerifyRecords = mailVerifyRecords;
        }

        public String getMailId() {
            return mailId;
        }

        public Object getCcList() {
            return ccList;
        }

        public Object getBccList() {
            return bccList;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public Object getCc() {
            return cc;
        }

        public Object getBcc() {
            return bcc;
        }

        public String getSubject() {
            return subject;
        }

        public String getPlainText() {
            return plainText;
        }

        public String getHyperText() {
            return hyperText;
        }

        public Object getCalendarText() {
            return calendarText;
        }

        public String getPlainTextCharset() {
            return plainTextCharset;
        }

        public String getHyperTextCharset() {
            return hyperTextCharset;
        }

        public String getCalendarTextCharset() {
            return calendarTextCharset;
        }

        public Object getEvent() {
            return event;
        }

        public String getSendTime() {
            return sendTime;
        }

        public String getGeneralSendTime() {
            return generalSendTime;
        }

        public int getSize() {
            return size;
        }

        public Object getLabelIds() {
            return labelIds;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * Named with is because the field is a primitive boolean, so JavaBeans rules expose it as
         * the property acknowledgme.
         */
        public boolean isAcknowledgme() {
            return acknowledgme;
        }

        public boolean isReportMessage() {
            return reportMessage;
        }

        public Object getReplyTo() {
            return replyTo;
        }

        public Object getRecallFlag() {
            return recallFlag;
        }

        public String getLoginUsername() {
            return loginUsername;
        }

        public Object getFormUserPhoto() {
            return formUserPhoto;
        }

        public Object getNewMailbox() {
            return newMailbox;
        }

        public OldMailboxEntity getOldMailbox() {
            return oldMailbox;
        }

        public String getAlvedexFlag() {
            return alvedexFlag;
        }

        public Object getIsOem() {
            return isOem;
        }

        public Object getMailImmolationRecord() {
            return mailImmolationRecord;
        }

        public MailVerifyMaillistEntity getMailVerifyMaillist() {
            return mailVerifyMaillist;
        }

        public MailVerifySetEntity getMailVerifySet() {
            return mailVerifySet;
        }

        public Object getAlvedexBurnId() {
            return alvedexBurnId;
        }

        public Object getAlvedexBurnHost() {
            return alvedexBurnHost;
        }

        public String getAlvedexVerifyId() {
            return alvedexVerifyId;
        }

        public VaFunsEntity getVaFuns() {
            return vaFuns;
        }

        public boolean isVerfiyUser() {
            return verfiyUser;
        }

        /**
         * Returns the stored list, or null if setFromList never ran; callers iterating it must
         * check for null first.
         */
        public List<FromListEntity> getFromList() {
            return fromList;
        }

        public List<ToListEntity> getToList() {
            return toList;
        }

        public List<?> getAttachments() {
            return attachments;
        }

        public List<EmbedResourcesEntity> getEmbedResources() {
            return embedResources;
        }

        public List<MailVerifyRecordsEntity> getMailVerifyRecords() {
            return mailVerifyRecords;
        }

        /**
         * Mailbox record referenced by oldMailbox. The is_* fields, type and send_status are plain
         * ints, so any int value can be stored, not only 0 or 1, and an unset one reads as 0.
         */
        public static class OldMailboxEntity {
            private String uuid;
            private String id;
            private String flag;
            private String time;
            /**
             * timestamp is an int capped at 2,147,483,647, unlike the long verfiyTime in
             * MailVerifyRecordsEntity, so larger counts cannot be stored here.
             */
            private int timestamp;
            private String sender;
            private String recipient;
            /**
             * This subject is separate from DataEntity.subject; the two are set independently and
             * can differ.
             */
            private String subject;
            private String summary;
            private int size;
            /**
             * label, event_Id and folderName are bare Object fields and need a runtime type check
             * before use.
             */
            private Object label;
            private String maildir;
            private int is_top;
            private int is_attach;
            private int is_seen;
            private int is_replied;
            private int is_passed;
            private int type;
            private String message_id;
            private Object event_Id;
            private int send_status;
            /**
             * displayTime and displaySize are Strings kept beside time, timestamp and size; this
             * class derives neither from the other values, so they can disagree.
             */
            private String displayTime;
            private String displaySize;
            /**
             * Camel-cased here while MailVerifyMaillistEntity spells its field table_name, so the
             * accessors are getTableName here and getTable_name there.
             */
            private String tableName;
            private int is_timming;
            private String showSenderName;
            private Object folderName;

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setFlag(String flag) {
                this.flag = flag;
            }

            public void setTime(String time) {
                this.time = time;
            }

            /**
             * Takes an int, so a caller holding a long must narrow it first, and narrowing wraps:
             * 2,147,483,648L cast to int becomes -2,147,483,648.
             */
            public void setTimestamp(int timestamp) {
                this.timestamp = timestamp;
            }

            public void setSender(String sender) {
                this.sender = sender;
            }

            public void setRecipient(String recipient) {
                this.recipient = recipient;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public void setSize(int size) {
                this.size = size;
            }

            public void setLabel(Object label) {
                this.label = label;
            }

            public void setMaildir(String maildir) {
                this.maildir = maildir;
            }

            /**
             * The accessors keep the underscore, so JavaBeans rules derive the property name
             * is_top from getIs_top and setIs_top, not top.
             */
            public void setIs_top(int is_top) {
                this.is_top = is_top;
            }

            public void setIs_attach(int is_attach) {
                this.is_attach = is_attach;
            }

            public void setIs_seen(int is_seen) {
                this.is_seen = is_seen;
            }

            public void setIs_replied(int is_replied) {
                this.is_replied = is_replied;
            }

            public void setIs_passed(int is_passed) {
                this.is_passed = is_passed;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setMessage_id(String message_id) {
                this.message_id = message_id;
            }

            public void setEvent_Id(Object event_Id) {
                this.event_Id = event_Id;
            }

            public void setSend_status(int send_status) {
                this.send_status = send_status;
            }

            public void setDisplayTime(String displayTime) {
                this.displayTime = displayTime;
            }

            public void setDisplaySize(String displaySize) {
                this.displaySize = displaySize;
            }

            public void setTableName(String tableName) {
                this.tableName = tableName;
            }

            public void setIs_timming(int is_timming) {
                this.is_timming = is_timming;
            }

            public void setShowSenderName(String showSenderName) {
                this.showSenderName = showSenderName;
            }

            public void setFolderName(Object folderName) {
                this.folderName = folderName;
            }

            public String getUuid() {
                return uuid;
            }

            public String getId() {
                return id;
            }

            public String getFlag() {
                return flag;
            }

            public String getTime() {
                return time;
            }

            public int getTimestamp() {
                return timestamp;
            }

            public String getSender() {
                return sender;
            }

            public String getRecipient() {
                return recipient;
            }

            public String getSubject() {
                return subject;
            }

            public String getSummary() {
                return summary;
            }

            public int getSize() {
                return size;
            }

            public Object getLabel() {
                return label;
            }

            public String getMaildir() {
                return maildir;
            }

            public int getIs_top() {
                return is_top;
            }

            public int getIs_attach() {
                return is_attach;
            }

            public int getIs_seen() {
                return is_seen;
            }

            public int getIs_replied() {
                return is_replied;
            }

            public int getIs_passed() {
                return is_passed;
            }

            public int getType() {
                return type;
            }

            public String getMessage_id() {
                return message_id;
            }

            public Object getEvent_Id() {
                return event_Id;
            }

            public int getSend_status() {
                return send_status;
            }

            public String getDisplayTime() {
                return displayTime;
            }

            public String getDisplaySize() {
                return displaySize;
            }

            public String getTableName() {
                return tableName;
            }

            public int getIs_timming() {
                return is_timming;
            }

            public String getShowSenderName() {
                return showSenderName;
            }

            public Object getFolderName() {
                return folderName;
            }
        }

        /**
         * Verify list entry. Its id field is mailid with a lower-case i, so the accessors are
         * getMailid and setMailid rather than the getMailId of DataEntity.
         */
        public static class MailVerifyMaillistEntity {
            private String verifyMaillistId;
            private String domainId;
            private String watchEmail;
            private String uuid;
            private String mailid;
            private String flag;
            private String time;
            private int timestamp;
            private String subject;
            private String sender;
            private String recipient;
            private String cc;
            private int size;
            private String maildir;
            private String messageId;
            /**
             * status and direction are ints defaulting to 0, so an unset value reads the same as
             * an explicit 0.
             */
            private int status;
            private int direction;
            private String targetDir;
            /**
             * emails is a single String, not a list; this class does not split it into addresses.
             */
            private String emails;
            private String summary;
            private String table_name;
            /**
             * displayTime and resultStatus are bare Object fields, unlike the String time field,
             * so they need a type check before use.
             */
            private Object displayTime;
            private Object resultStatus;

            public void setVerifyMaillistId(String verifyMaillistId) {
                this.verifyMaillistId = verifyMaillistId;
            }

            public void setDomainId(String domainId) {
                this.domainId = domainId;
            }

            public void setWatchEmail(String watchEmail) {
                this.watchEmail = watchEmail;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setMailid(String mailid) {
                this.mailid = mailid;
            }

            public void setFlag(String flag) {
                this.flag = flag;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setTimestamp(int timestamp) {
                this.timestamp = timestamp;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public void setSender(String sender) {
                this.sender = sender;
            }

            public void setRecipient(String recipient) {
                this.recipient = recipient;
            }

            public void setCc(String cc) {
                this.cc = cc;
            }

            public void setSize(int size) {
                this.size = size;
            }

            public void setMaildir(String maildir) {
                this.maildir = maildir;
            }

            public void setMessageId(String messageId) {
                this.messageId = messageId;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setDirection(int direction) {
                this.direction = direction;
            }

            public void setTargetDir(String targetDir) {
                this.targetDir = targetDir;
            }

            public void setEmails(String emails) {
                this.emails = emails;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public void setTable_name(String table_name) {
                this.table_name = table_name;
            }

            public void setDisplayTime(Object displayTime) {
                this.displayTime = displayTime;
            }

            public void setResultStatus(Object resultStatus) {
                this.resultStatus = resultStatus;
            }

            public String getVerifyMaillistId() {
                return verifyMaillistId;
            }

            public String getDomainId() {
                return domainId;
            }

            public String getWatchEmail() {
                return watchEmail;
            }

            public String getUuid() {
                return uuid;
            }

            public String getMailid() {
                return mailid;
            }

            public String getFlag() {
                return flag;
            }

            public String getTime() {
                return time;
            }

            public int getTimestamp() {
                return timestamp;
            }

            public String getSubject() {
                return subject;
            }

            public String getSender() {
                return sender;
            }

            public String getRecipient() {
                return recipient;
            }

            public String getCc() {
                return cc;
            }

            public int getSize() {
                return size;
            }

            public String getMaildir() {
                return maildir;
            }

            public String getMessageId() {
                return messageId;
            }

            public int getStatus() {
                return status;
            }

            public int getDirection() {
                return direction;
            }

            public String getTargetDir() {
                return targetDir;
            }

            public String getEmails() {
                return emails;
            }

            public String getSummary() {
                return summary;
            }

            public String getTable_name() {
                return table_name;
            }

            public Object getDisplayTime() {
                return displayTime;
            }

            public Object getResultStatus() {
                return resultStatus;
            }
        }

        /**
         * Settings keyed by their own verifySetId and a domainId. timeLimit is a double, so
         * fractional values are kept; its unit is not fixed by this class.
         */
        public static class MailVerifySetEntity {
            private String verifySetId;
            private String domainId;
            private double timeLimit;
            /**
             * rule and the two isNotify fields are ints, not booleans, so values other than 0 and
             * 1 are stored as given.
             */
            private int rule;
            private int isNotifyWatchEmail;
            private int isNotifyResult;

            public void setVerifySetId(String verifySetId) {
                this.verifySetId = verifySetId;
            }

            public void setDomainId(String domainId) {
                this.domainId = domainId;
            }

            /**
             * An int argument widens to double without loss, so setTimeLimit(3) stores 3.0.
             */
            public void setTimeLimit(double timeLimit) {
                this.timeLimit = timeLimit;
            }

            public void setRule(int rule) {
                this.rule = rule;
            }

            public void setIsNotifyWatchEmail(int isNotifyWatchEmail) {
                this.isNotifyWatchEmail = isNotifyWatchEmail;
            }

            public void setIsNotifyResult(int isNotifyResult) {
                this.isNotifyResult = isNotifyResult;
            }

            public String getVerifySetId() {
                return verifySetId;
            }

            public String getDomainId() {
                return domainId;
            }

            public double getTimeLimit() {
                return timeLimit;
            }

            public int getRule() {
                return rule;
            }

            public int getIsNotifyWatchEmail() {
                return isNotifyWatchEmail;
            }

            public int getIsNotifyResult() {
                return isNotifyResult;
            }
        }

        /**
         * Declares no fields or methods; instances carry no data.
         */
        public static class VaFunsEntity {
        }

        /**
         * FromListEntity and ToListEntity have the same two fields but are distinct types, so an
         * entry from one list cannot be added to the other without building a new instance.
         */
        public static class FromListEntity {
            private String username;
            private String fullname;

            public void setUsername(String username) {
                this.username = username;
            }

            public void setFullname(String fullname) {
                this.fullname = fullname;
            }

            public String getUsername() {
                return username;
            }

            public String getFullname() {
                return fullname;
            }
        }

        public static class ToListEntity {
            private String username;
            private String fullname;

            public void setUsername(String username) {
                this.username = username;
            }

            public void setFullname(String fullname) {
                this.fullname = fullname;
            }

            public String getUsername() {
                return username;
            }

            public String getFullname() {
                return fullname;
            }
        }

        /**
         * Three strings per embedded resource; nothing in this class links cid to any reference
         * inside plainText or hyperText.
         */
        public static class EmbedResourcesEntity {
            private String resourceName;
            private String path;
            private String cid;

            public void setResourceName(String resourceName) {
                this.resourceName = resourceName;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public void setCid(String cid) {
                this.cid = cid;
            }

            public String getResourceName() {
                return resourceName;
            }

            public String getPath() {
                return path;
            }

            public String getCid() {
                return cid;
            }
        }

        /**
         * verfiyTime is a long and so holds values beyond the int range used for timestamp fields
         * elsewhere in this file, while createTime is a bare Object; neither is converted to the
         * other.
         */
        public static class MailVerifyRecordsEntity {
            private String verfiyRecordId;
            private String domainId;
            private String verifyMaillistId;
            private String mailid;
            private String username;
            /**
             * Defaults to 0, which reads the same as an explicit 0 status.
             */
            private int status;
            /**
             * Bare Object, so its runtime type must be checked before use.
             */
            private Object feedback;
            private long verfiyTime;
            private Object createTime;

            public void setVerfiyRecordId(String verfiyRecordId) {
                this.verfiyRecordId = verfiyRecordId;
            }

            public void setDomainId(String domainId) {
                this.domainId = domainId;
            }

            public void setVerifyMaillistId(String verifyMaillistId) {
                this.verifyMaillistId = verifyMaillistId;
            }

            public void setMailid(String mailid) {
                this.mailid = mailid;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setFeedback(Object feedback) {
                this.feedback = feedback;
            }

            /**
             * Accepts a long; an int argument widens without loss, so 5 is stored as 5L.
             */
            public void setVerfiyTime(long verfiyTime) {
                this.verfiyTime = verfiyTime;
            }

            public void setCreateTime(Object createTime) {
                this.createTime = createTime;
            }

            public String getVerfiyRecordId() {
                return verfiyRecordId;
            }

            public String getDomainId() {
                return domainId;
            }

            public String getVerifyMaillistId() {
                return verifyMaillistId;
            }

            public String getMailid() {
                return mailid;
            }

            public String getUsername() {
                return username;
            }

            public int getStatus() {
                return status;
            }

            public Object getFeedback() {
                return feedback;
            }

            public long getVerfiyTime() {
                return verfiyTime;
            }

            /**
             * Returns whatever object was set, or null; its runtime type is not fixed by this
             * class.
             */
            public Object getCreateTime() {
                return createTime;
            }
        }
    }
}
