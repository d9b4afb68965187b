/*
 * Serializable result for one case in a batch submission: caseId and caseName identify the case
 * and faildMsg carries its message. All three are plain strings, set and read with no checks, and
 * toString quotes each one.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

public class BatchSubmitResult implements Serializable {
    private String caseId;
    private String caseName;
    private String faildMsg;

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public void setFaildMsg(String faildMsg) {
        this.faildMsg = faildMsg;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getFaildMsg() {
        return faildMsg;
    }

    @Override
    public String toString() {
        return "BatchSubmitResult{" +
                "caseId='" + caseId + '\'' +
                ", caseName='" + caseName + '\'' +
                ", faildMsg='" + faildMsg + '\'' +
                '}';
    }
}
