/*
 * Plain data holder for a result code, a message of any type and a DataEntity describing one mail.
 * DataEntity nests an EventEntity with organizer and attendees, an OldMailboxEntity row snapshot,
 * an empty VaFunsEntity, and sender and recipient lists. Every member is a private field with a
 * setter that stores the given reference and a getter that returns it, so nothing is validated,
 * copied or derived, and no call order is needed. Until set, references read as null, ints as 0
 * and booleans as false.
 */
package com.alvedex.android.mail.model;

import java.util.List;

public class SendMailModel {

    /**
     * Kept as a String, so codes compare by text rather than by number; null until set.
     */
    private String resultCode;
    /**
     * The mail payload; getData returns null until setData is called, so reading nested fields
     * needs a null check first.
     */
    private DataEntity data;
    /**
     * Typed as Object, so callers must check the runtime type before using it as text.
     */
    private Object msg;

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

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
     * Holds one mail's addresses, subject, body parts with their charsets, timing, flags,
     * verification and burn fields, plus nested event, mailbox and address-list objects; all state
     * lives in the fields below.
     */
    public static class DataEntity {

        private String mailId;
        /**
         * ccList and bccList are Object while fromList and toList are typed lists, so cc and bcc
         * entries need a runtime type check before use.
         */
        private Object ccList;
        private Object bccList;
        /**
         * from and to are single strings alongside the structured fromList and toList; the setters
         * keep each pair independent, so updating one does not change the other.
         */
        private String from;
        private String to;
        private Object cc;
        private Object bcc;
        private String subject;
        /**
         * plainText and hyperText are separate bodies; each has its own charset field, and nothing
         * here keeps a body and its charset in step.
         */
        private String plainText;
        private String hyperText;
        private Object calendarText;
        private String plainTextCharset;
        private String hyperTextCharset;
        private String calendarTextCharset;
        /**
         * Nested calendar event; null until setEvent is called.
         */
        private EventEntity event;
        /**
         * sendTime and generalSendTime are kept as strings, so any ordering or date arithmetic
         * needs parsing first.
         */
        private String sendTime;
        private String generalSendTime;
        /**
         * Size as an int, capped at 2147483647; 0 until set.
         */
        private int size;
        private Object labelIds;
        /**
         * Priority as a plain int with no range check; 0 until set.
         */
        private int priority;
        /**
         * acknowledgme and reportMessage both read false until they are set.
         */
        private boolean acknowledgme;
        private boolean reportMessage;
        private Object replyTo;
        private Object recallFlag;
        /**
         * loginUsername is a String separate from the from address; nothing ties the two together.
         */
        private String loginUsername;
        private Object formUserPhoto;
        private Object newMailbox;
        /**
         * Only oldMailbox has a concrete type; newMailbox is Object, so the two cannot be read the
         * same way.
         */
        private OldMailboxEntity oldMailbox;
        private Object alvedexFlag;
        private Object isOem;
        private Object mailImmolationRecord;
        /**
         * The three mailVerify fields are Object, so this class does not fix their structure and
         * readers must check the runtime type.
         */
        private Object mailVerifyMaillist;
        private Object mailVerifySet;
        private Object mailVerifyRecords;
        /**
         * alvedexBurnId, alvedexBurnHost and alvedexVerifyId are typed as Object, so they accept
         * values of any type.
         */
        private Object alvedexBurnId;
        private Object alvedexBurnHost;
        private Object alvedexVerifyId;
        /**
         * Typed as VaFunsEntity, which declares no fields.
         */
        private VaFunsEntity vaFuns;
        /**
         * verfiyUser is false until set; its getter uses the is-prefix form for booleans.
         */
        private boolean verfiyUser;
        /**
         * The element types are FromListEntity and ToListEntity, which share the same
         * username/fullname shape.
         */
        private List<FromListEntity> fromList;
        private List<ToListEntity> toList;
        /**
         * attachments and embedResources use List<?>, so elements come back as Object and must be
         * cast by the reader.
         */
        private List<?> attachments;
        private List<?> embedResources;

        /**
         * Each setter below stores its argument as given, with no null or range check, and returns
         * nothing.
         */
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

        public void setEvent(EventEntity event) {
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

        public void setAlvedexFlag(Object alvedexFlag) {
            this.alvedexFlag = alvedexFlag;
        }

        public void setIsOem(Object isOem) {
            this.isOem = isOem;
        }

        public void setMailImmolationRecord(Object mailImmolationRecord) {
            this.mailImmolationRecord = mailImmolationRecord;
        }

        public void setMailVerifyMaillist(Object mailVerifyMaillist) {
            this.mailVerifyMaillist = mailVerifyMaillist;
        }

        public void setMailVerifySet(Object mailVerifySet) {
            this.mailVerifySet = mailVerifySet;
        }

        public void setMailVerifyRecords(Object mailVerifyRecords) {
            this.mailVerifyRecords = mailVerifyRecords;
        }

        public void setAlvedexBurnId(Object alvedexBurnId) {
            this.alvedexBurnId = alvedexBurnId;
        }

        public void setAlvedexBurnHost(Object alvedexBurnHost) {
            this.alvedexBurnHost = alvedexBurnHost;
        }

        public void setAlvedexVerifyId(Object alvedexVerifyId) {
            this.alvedexVerifyId = alvedexVerifyId;
        }

        public void setVaFuns(VaFunsEntity vaFuns) {
            this.vaFuns = vaFuns;
        }

        public void setVerfiyUser(boolean verfiyUser) {
            this.verfiyUser = verfiyUser;
        }

        /**
         * Stores the caller's list reference rather than a copy, so later changes to that list
         * show through getFromList.
         */
        public void setFromList(List<FromListEntity> fromList) {
            this.fromList = fromList;
        }

        /**
         * As with fromList, the list reference is shared with the caller.
         */
        public void setToList(List<ToListEntity> toList) {
            this.toList = toList;
        }

        /**
         * Shares the caller's list; because the parameter is List<?>, a list of any element type
         * is accepted.
         */
        public void setAttachments(List<?> attachments) {
            this.attachments = attachments;
        }

        public void setEmbedResources(List<?> embedResources) {
            this.embedResources = embedResources;
        }

        /**
         * Each getter below returns the field as last set, or null, 0 or false if it was never
         * set.
         */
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

        public EventEntity getEvent() {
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
         * The boolean getters use the is-prefix, so bean introspection names these properties
         * acknowledgme and reportMessage.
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

        public Object getAlvedexFlag() {
            return alvedexFlag;
        }

        public Object getIsOem() {
            return isOem;
        }

        public Object getMailImmolationRecord() {
            return mailImmolationRecord;
        }

        public Object getMailVerifyMaillist() {
            return mailVerifyMaillist;
        }

        public Object getMailVerifySet() {
            return mailVerifySet;
        }

        public Object getMailVerifyRecords() {
            return mailVerifyRecords;
        }

        public Object getAlvedexBurnId() {
            return alvedexBurnId;
        }

        public Object getAlvedexBurnHost() {
            return alvedexBurnHost;
        }

        public Object getAlvedexVerifyId() {
            return alvedexVerifyId;
        }

        public VaFunsEntity getVaFuns() {
            return vaFuns;
        }

        public boolean isVerfiyUser() {
            return verfiyUser;
        }

        /**
         * Returns the stored list itself, so changes made through it alter this object's state.
         */
        public List<FromListEntity> getFromList() {
            return fromList;
        }

        /**
         * Returns the stored list, which is shared with whoever set it.
         */
        public List<ToListEntity> getToList() {
            return toList;
        }

        public List<?> getAttachments() {
            return attachments;
        }

        public List<?> getEmbedResources() {
            return embedResources;
        }

        /**
         * Holds one calendar event (identity, times, place, alarm, organizer, and attendee lists
         * with reply buckets), each value behind a plain setter and getter.
         */
        public static class EventEntity {

            /**
             * method : null
             * uid : null
             * startTime : null
             * endTime : null
             * location : null
             * valarmTime : null
             * repeatTimes : null
             * duration : null
             * summary : null
             * description : null
             * organizer : {"username":null,"address":null}
             * replayState : 0
             * expire : false
             * isSentUser : false
             * valarm : false
             * attendee : []
             * replyDeclinedAttendee : []
             * replyAcceptedAttendee : []
             * replyTentativeAttendee : []
             */

            private Object method;
            /**
             * uid and location are plain strings; nothing checks their format or presence.
             */
            private String uid;
            /**
             * startTime and endTime are independent strings that need parsing before comparison;
             * nothing checks that the end follows the start.
             */
            private String startTime;
            private String endTime;
            private String location;
            /**
             * valarmTime, repeatTimes and duration are Object, so their type and unit come from
             * whatever value is set.
             */
            private Object valarmTime;
            private Object repeatTimes;
            private Object duration;
            private String summary;
            /**
             * description is Object, unlike summary, which is a String.
             */
            private Object description;
            /**
             * The organizer is a username/address pair; null until set.
             */
            private OrganizerEntity organizer;
            /**
             * replayState is an int with no range check; 0 until set.
             */
            private int replayState;
            private boolean expire;
            /**
             * A true/false flag whose own name begins with is; false until set.
             */
            private boolean isSentUser;
            private boolean valarm;
            /**
             * Attendees are AttendeeEntity objects; the three reply lists are separate buckets,
             * and only replyTentativeAttendee fixes its element type, as String.
             */
            private List<AttendeeEntity> attendee;
            /**
             * replyDeclinedAttendee and replyAcceptedAttendee are List<?>, so their elements read
             * as Object.
             */
            private List<?> replyDeclinedAttendee;
            private List<?> replyAcceptedAttendee;
            private List<String> replyTentativeAttendee;

            /**
             * The setters below store their arguments as given; list setters share the caller's
             * list rather than copying it.
             */
            public void setMethod(Object method) {
                this.method = method;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            public void setValarmTime(Object valarmTime) {
                this.valarmTime = valarmTime;
            }

            public void setRepeatTimes(Object repeatTimes) {
                this.repeatTimes = repeatTimes;
            }

            public void setDuration(Object duration) {
                this.duration = duration;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public void setDescription(Object description) {
                this.description = description;
            }

            public void setOrganizer(OrganizerEntity organizer) {
                this.organizer = organizer;
            }

            public void setReplayState(int replayState) {
                this.replayState = replayState;
            }

            public void setExpire(boolean expire) {
                this.expire = expire;
            }

            public void setIsSentUser(boolean isSentUser) {
                this.isSentUser = isSentUser;
            }

            public void setValarm(boolean valarm) {
                this.valarm = valarm;
            }

            public void setAttendee(List<AttendeeEntity> attendee) {
                this.attendee = attendee;
            }

            public void setReplyDeclinedAttendee(List<?> replyDeclinedAttendee) {
                this.replyDeclinedAttendee = replyDeclinedAttendee;
            }

            public void setReplyAcceptedAttendee(List<?> replyAcceptedAttendee) {
                this.replyAcceptedAttendee = replyAcceptedAttendee;
            }

            public void setReplyTentativeAttendee(List<String> replyTentativeAttendee) {
                this.replyTentativeAttendee = replyTentativeAttendee;
            }

            /**
             * The getters below return the fields as last set; list getters return the stored list
             * itself.
             */
            public Object getMethod() {
                return method;
            }

            public String getUid() {
                return uid;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getLocation() {
                return location;
            }

            public Object getValarmTime() {
                return valarmTime;
            }

            public Object getRepeatTimes() {
                return repeatTimes;
            }

            public Object getDuration() {
                return duration;
            }

            public String getSummary() {
                return summary;
            }

            public Object getDescription() {
                return description;
            }

            public OrganizerEntity getOrganizer() {
                return organizer;
            }

            public int getReplayState() {
                return replayState;
            }

            public boolean isExpire() {
                return expire;
            }

            /**
             * The getter name is built from the isSentUser field, giving a double is-prefix, so
             * bean introspection sees a property named isSentUser.
             */
            public boolean isIsSentUser() {
                return isSentUser;
            }

            public boolean isValarm() {
                return valarm;
            }

            public List<AttendeeEntity> getAttendee() {
                return attendee;
            }

            public List<?> getReplyDeclinedAttendee() {
                return replyDeclinedAttendee;
            }

            public List<?> getReplyAcceptedAttendee() {
                return replyAcceptedAttendee;
            }

            public List<String> getReplyTentativeAttendee() {
                return replyTentativeAttendee;
            }

            /**
             * Name/address pair for the event organizer; both fields are null until set.
             */
            public static class OrganizerEntity {
                /**
                 * username : null
                 * address : null
                 */

                private String username;
                /**
                 * address is a plain String with no format check.
                 */
                private String address;

                public void setUsername(String username) {
                    this.username = username;
                }

                public void setAddress(String address) {
                    this.address = address;
                }

                public String getUsername() {
                    return username;
                }

                public String getAddress() {
                    return address;
                }
            }

            /**
             * Same username/address shape as OrganizerEntity, used for each element of the
             * attendee list.
             */
            public static class AttendeeEntity {

                private String username;
                private String address;

                public void setUsername(String username) {
                    this.username = username;
                }

                public void setAddress(String address) {
                    this.address = address;
                }

                public String getUsername() {
                    return username;
                }

                public String getAddress() {
                    return address;
                }
            }
        }

        /**
         * Snapshot of one mailbox row (ids, sender, recipient, subject, display strings and int
         * flags), each behind a setter and getter whose names keep the underscored field names.
         */
        public static class OldMailboxEntity {

            private String tableName;
            /**
             * The identity fields id, uuid and message_id are separate strings; each is set on its
             * own, and none is derived from another.
             */
            private String id;
            private String flag;
            /**
             * time is a String while timestamp is an int; the setters keep them independent, so
             * they can disagree.
             */
            private String time;
            /**
             * An int holds at most 2147483647, so a millisecond epoch value will not fit; 0 until
             * set.
             */
            private int timestamp;
            private String sender;
            private String recipient;
            private String subject;
            private String summary;
            /**
             * Raw size as an int; displaySize is a separate String, and neither is derived from
             * the other.
             */
            private int size;
            /**
             * label is Object, so its type depends on what is set.
             */
            private Object label;
            private String maildir;
            /**
             * is_top, is_attach, is_seen, is_replied and is_passed are ints rather than booleans,
             * so a flag test must compare against a number; any int is accepted.
             */
            private int is_top;
            private int is_attach;
            private int is_seen;
            private int is_replied;
            private int is_passed;
            /**
             * type is an int here, unlike the String type in NavigationModel.Navigation.
             */
            private int type;
            private String message_id;
            private String event_Id;
            /**
             * send_status and is_timming are ints with no range check; 0 until set.
             */
            private int send_status;
            /**
             * displayTime and displaySize are Strings kept apart from time, timestamp and size;
             * nothing recomputes them when those change.
             */
            private String displayTime;
            private String displaySize;
            private int is_timming;
            private String showSenderName;
            private String uuid;
            /**
             * folderName is Object, so a reader must check its runtime type.
             */
            private Object folderName;

            /**
             * Each setter stores its argument unchecked.
             */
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
             * The setters keep the field's underscores, such as setIs_top for is_top, so bean
             * property names match the field names.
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

            public void setEvent_Id(String event_Id) {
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

            /**
             * Each getter returns the field as last set; int getters give 0 and the rest give null
             * if never set.
             */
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

            public String getEvent_Id() {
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
         * Declares no fields or methods, so an instance carries no values.
         */
        public static class VaFunsEntity {
        }

        /**
         * username/fullname pair for one sender entry; it has the same shape as ToListEntity, but
         * the two types are not interchangeable.
         */
        public static class FromListEntity {

            private String username;
            /**
             * fullname is stored separately from username and can be null while username is set.
             */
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
         * username/fullname pair for one recipient entry, mirroring FromListEntity.
         */
        public static class ToListEntity {

            private String username;
            /**
             * As with FromListEntity, both fields start null and are set without checks.
             */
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
    }
}
