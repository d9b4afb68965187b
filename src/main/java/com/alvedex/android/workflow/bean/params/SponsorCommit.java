/*
 * A serializable holder for the values of one submission: case id, process model id, org id, the
 * next step key, the ids of the next executors, a priority, form data as one string and a reason.
 * Fields are private and reached only through plain getters and setters with no checks, so an
 * instance can be filled in any order. toString lists every field for logging.
 */
package com.alvedex.android.workflow.bean.params;

import java.io.Serializable;
import java.util.List;

public class SponsorCommit implements Serializable {
    private String caseId;
    private String processModelId;
    private String orgId;
    private String nextStepKey;
    /**
     * The list reference is stored and returned as is, without copying, so later changes to the
     * caller's list show up here; it stays null until set.
     */
    private List<String> nextExecutorIdList;
    /**
     * Primitive int, so an unset priority reads as 0, unlike the Integer priority in
     * AdvancedSearchParams, which stays null when unset.
     */
    private int priority;
    /**
     * Held as one string; this class applies no format check to it.
     */
    private String formData;
    private String reason;

    /**
     * The executor list prints through its own toString, or as null when unset; String fields
     * print inside single quotes.
     */
    @Override
    public String toString() {
        return "SponsorCommit{" +
                "caseId='" + caseId + '\'' +
                ", processModelId='" + processModelId + '\'' +
                ", orgId='" + orgId + '\'' +
                ", nextStepKey='" + nextStepKey + '\'' +
                ", nextExecutorIdList=" + nextExecutorIdList +
                ", priority=" + priority +
                ", formData='" + formData + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getProcessModelId() {
        return processModelId;
    }

    public void setProcessModelId(String processModelId) {
        this.processModelId = processModelId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getNextStepKey() {
        return nextStepKey;
    }

    public void setNextStepKey(String nextStepKey) {
        this.nextStepKey = nextStepKey;
    }

    public List<String> getNextExecutorIdList() {
        return nextExecutorIdList;
    }

    public void setNextExecutorIdList(List<String> nextExecutorIdList) {
        this.nextExecutorIdList = nextExecutorIdList;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getFormData() {
        return formData;
    }

    public void setFormData(String formData) {
        this.formData = formData;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
