/*
 * Carries the parameters of a send-mail request as a mutable holder. It holds the box id and file
 * name, an optional reply or forward source in MailHandleInfoVO, the message itself in Mail, and
 * its attachments in RSMailAttach. Callers fill an instance through the setters and read it back
 * through the getters. No method checks or transforms a value, so every field not set stays null,
 * or 0 for the numeric ones. The nested types are static, so each can be built on its own before
 * being attached with setMailHandleInfo, setMail and setMailAttach.
 */
package com.alvedex.android.mail.data;

import java.util.List;

/**
 * Each setter stores the reference it is given as is, so a later change to a passed object or list
 * is visible through the matching getter.
 */
public class ParamSendMail {
    private String      boxUuid;                    // 所属盒子id
    private String      fileName;

    /**
     * Stays null unless set, and getMailHandleInfo then returns null, so readers have to check it
     * before use.
     */
    private MailHandleInfoVO mailHandleInfo;        // 转发，回复的源数据信息
    private Mail                  mail;             // 邮件数据
    private  RSMailAttach         mailAttach;       // 附件信息

    public void setBoxUuid(String boxUuid) {
        this.boxUuid = boxUuid;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMailHandleInfo(MailHandleInfoVO mailHandleInfo) {
        this.mailHandleInfo = mailHandleInfo;
    }

    public void setMail(Mail mail) {
        this.mail = mail;
    }

    public void setMailAttach(RSMailAttach mailAttach) {
        this.mailAttach = mailAttach;
    }

    public String getBoxUuid() {
        return boxUuid;
    }

    public String getFileName() {
        return fileName;
    }

    public MailHandleInfoVO getMailHandleInfo() {
        return mailHandleInfo;
    }

    public Mail getMail() {
        return mail;
    }

    public RSMailAttach getMailAttach() {
        return mailAttach;
    }

    /**
     * Groups the source of a reply or forward; flag and tableName are plain strings and no value
     * is checked here.
     */
    public static class MailHandleInfoVO {
        private String  handleUuid;             // 回复、转发的源邮件Id
        private String  flag;
        private String  tableName;              // 回复、转发的源邮件所在数据表名

        public void setHandleUuid(String handleUuid) {
            this.handleUuid = handleUuid;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public String getHandleUuid() {
            return handleUuid;
        }

        public String getFlag() {
            return flag;
        }

        public String getTableName() {
            return tableName;
        }
    }

    /**
     * Holds the composed message. Each recipient field is a single string that is passed on
     * without parsing, and sendTime is an int that stays 0 when never set.
     */
    public static class Mail {
        private String      from;               // 发件人
        private String      nickName;           // 发件人昵称
        private String      to;                 // 收件人
        private String      cc;                 // 抄送人
        private String      bcc;                // 密送人
        private String      subject;            // 主题
        private String      plainText;          // 纯文本
        private String      hyperText;          // html
        private int         sendTime;           // 发送时间
        /**
         * Set independently of MailHandleInfoVO.handleUuid; nothing in this class copies one into
         * the other.
         */
        private String      handleUuid;         // 转发, 回复时使用

        public void setFrom(String from) {
            this.from = from;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setCc(String cc) {
            this.cc = cc;
        }

        public String getBcc() {
            return bcc;
        }

        public void setBcc(String bcc) {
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

        public void setSendTime(int sendTime) {
            this.sendTime = sendTime;
        }

        public void setHandleUuid(String handleUuid) {
            this.handleUuid = handleUuid;
        }

        public String getFrom() {
            return from;
        }

        public String getNickName() {
            return nickName;
        }

        public String getTo() {
            return to;
        }

        public String getCc() {
            return cc;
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

        public int getSendTime() {
            return sendTime;
        }

        public String getHandleUuid() {
            return handleUuid;
        }
    }

    /**
     * Offers three independent ways of attaching: local paths, cloud file ids and external links
     * with metadata. Each list is stored and returned by reference with no copy, and any of them
     * is null until its setter is called.
     */
    public static class RSMailAttach {
        private List<String>        attachPaths;            // 文件附件
        private List<String>        cloudAttachIds;         // 云盘文件ids
        private List<CloudAttach>   cloudUrlAttachs;        // 云盘外链

        public void setAttachPaths(List<String> attachPaths) {
            this.attachPaths = attachPaths;
        }

        public void setCloudAttachIds(List<String> cloudAttachIds) {
            this.cloudAttachIds = cloudAttachIds;
        }

        public void setCloudUrlAttachs(List<CloudAttach> cloudUrlAttachs) {
            this.cloudUrlAttachs = cloudUrlAttachs;
        }

        public List<String> getAttachPaths() {
            return attachPaths;
        }

        public List<String> getCloudAttachIds() {
            return cloudAttachIds;
        }

        public List<CloudAttach> getCloudUrlAttachs() {
            return cloudUrlAttachs;
        }

        /**
         * One external cloud link; size is a long that stays 0 when unset.
         */
        public static class CloudAttach {
            private String name;
            private long   size;
            private String url;

            /**
             * Builds a readable dump of all three fields, e.g. name report.pdf and size 2048 give
             * CloudAttach{name='report.pdf', size=2048, url='u'} when url is u.
             */
            @Override
            public String toString() {
                return "CloudAttach{" +
                        "name='" + name + '\'' +
                        ", size=" + size +
                        ", url='" + url + '\'' +
                        '}';
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setSize(long size) {
                this.size = size;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getName() {
                return name;
            }

            public long getSize() {
                return size;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
