/*
 * Carries the content of a workflow notice message as plain public fields: a subject and a nested
 * Attributes object. Attributes holds the notice kind code, key information, and the names and
 * reasons that go with each workflow action. Both classes are Serializable data holders with no
 * behaviour.
 */
package com.brivazo.tt.imservice.entity;

import java.io.Serializable;

/**
 * Content of a workflow notice message (JSON); attributes.code is the notice kind
 * (WorkflowMessage.WORKFLOWTYPE*) as a decimal string.
 */
public class WorkflowContentEntity implements Serializable {
    public String subject;
    public Attributes attributes;

    public static class Attributes implements Serializable {
        public String code;
        public String keyinfo;
        public String initratorFullName;
        public String backFullName;
        public String backReason;
        public String recallFullName;
        public String stopFullName;
        public String stopReason;
        public String frozenFullName;
        public String cancelFrozenFullName;
        public String urgeFullName;
        public String urgeMessage;
        public String delegateFullName;
        public String collaborativeInviter;
        public String collaborativeExecutor;
        public String copyFullName;
    }
}
