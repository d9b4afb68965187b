/*
 * Wraps a mail edit response: the JSON key data fills the nested MailEdit, a serializable holder
 * of recipients, subject, body, attachments and flags with no behavior.
 */
package com.alvedex.android.mail.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class MailEditModel extends BaseModel implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    @JSONField(name = "data")
    public MailEdit mailEdit;

    public static class MailEdit implements Serializable {

        private static final long serialVersionUID = 2L;
        public boolean acknowledgme;
        public boolean iseto;
        public List<String> bccs;
        public String emlFileName;
        public String boxUuid;
        public List<AttachmentModel> attachs;
        public String hyperText;
        public List<String> tos;
        public List<String> ccs;
        public String subject;
        public int priority;
    }
}
