/*
 * Bundles one case with its attachment list and opinion list so they travel as a single
 * Serializable object. caze is typed Object, so callers must cast it themselves. Java
 * serialization only succeeds if whatever is stored there and in both lists is serializable as
 * well.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;
import java.util.List;

public class CaseVO implements Serializable {
    private Object caze;
    private List<Attachment> attachmentList;
    private List<Opinion> opinionList;

    @Override
    public String toString() {
        return "CaseVO{" +
                "caze=" + caze +
                ", attachmentList=" + attachmentList +
                ", opinionList=" + opinionList +
                '}';
    }

    public void setCaze(Object caze) {
        this.caze = caze;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public void setOpinionList(List<Opinion> opinionList) {
        this.opinionList = opinionList;
    }

    public Object getCaze() {
        return caze;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public List<Opinion> getOpinionList() {
        return opinionList;
    }
}
