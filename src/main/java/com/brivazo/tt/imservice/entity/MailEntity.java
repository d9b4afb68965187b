/*
 * JSON-mapped mail notice: subject and body text, plus optional attributes giving sender, nickname
 * and attachment count. toString shows only subject and sender, with a null sender when attributes
 * is absent.
 */
package com.brivazo.tt.imservice.entity;

import java.io.Serializable;

/**
 * Content of a mail notice message (JSON).
 */
public class MailEntity implements Serializable {
    public String subject;
    public String content;
    public Attributes attributes;

    public static class Attributes implements Serializable {
        public String sender;
        public String nickName;
        public int attachCount;
    }

    @Override
    public String toString() {
        return "MailEntity{subject='" + subject + "', sender='" + (attributes == null ? null : attributes.sender) + "'}";
    }
}
