/*
 * Carries a case id, an attachment id and an Attachment object, each stored and returned
 * unchanged; unlike the other beans here, it is not Serializable and has no toString.
 */
package com.alvedex.android.workflow.bean;

public class RspSaveDocument {
    private String caseId;

    private String attId;

    private Attachment attObj; // 附件

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setAttId(String attId) {
        this.attId = attId;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getAttId() {
        return attId;
    }

    public Attachment getAttObj() {
        return attObj;
    }

    public void setAttObj(Attachment attObj) {
        this.attObj = attObj;
    }
}
