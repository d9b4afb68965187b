/*
 * Holds a saved draft of a case: the process definition, case, form, model and initiator ids, the
 * current step, a priority, a reason, a status and lastModifyTime. Each field has one setter and
 * one getter that pass the value through unchanged. toString prints all fields in declaration
 * order. Many field names match CaseStep, but the two classes share no type or conversion, so
 * values move between them field by field.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

public class Draft implements Serializable {


    @Override
    public String toString() {
        // Declared ahead of the fields, which Java allows because fields belong to the class as a
        // whole. String values are quoted, so an unset reason prints as reason='null'.
        return "Draft{" +
                "actProcDefId='" + actProcDefId + '\'' +
                ", caseId='" + caseId + '\'' +
                ", caseName='" + caseName + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", curStepId='" + curStepId + '\'' +
                ", curStepName='" + curStepName + '\'' +
                ", domainId='" + domainId + '\'' +
                ", formInstId='" + formInstId + '\'' +
                ", initiatorId='" + initiatorId + '\'' +
                ", lastModifyTime=" + lastModifyTime +
                ", modelId='" + modelId + '\'' +
                ", modelName='" + modelName + '\'' +
                ", priority=" + priority +
                ", reason='" + reason + '\'' +
                ", status=" + status +
                '}';
    }

    private String actProcDefId;
    private String caseId;
    private String caseName;
    private String categoryId;
    private String curStepId;
    private String curStepName;
    private String domainId;
    private String formInstId;
    private String initiatorId;
    /**
     * A long that is 0 when never set. No setter in this class updates it, so whoever changes a
     * draft sets it separately.
     */
    private long lastModifyTime;
    private String modelId;
    private String modelName;
    private int priority;
    private String reason;
    /**
     * A plain int with no constants in this class, 0 when unset.
     */
    private int status;

    /**
     * Every setter overwrites without validation and accepts null strings.
     */
    public void setActProcDefId(String actProcDefId) {
        this.actProcDefId = actProcDefId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCurStepId(String curStepId) {
        this.curStepId = curStepId;
    }

    public void setCurStepName(String curStepName) {
        this.curStepName = curStepName;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setFormInstId(String formInstId) {
        this.formInstId = formInstId;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getActProcDefId() {
        return actProcDefId;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCurStepId() {
        return curStepId;
    }

    public String getCurStepName() {
        return curStepName;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getFormInstId() {
        return formInstId;
    }

    public String getInitiatorId() {
        return initiatorId;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public String getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public int getPriority() {
        return priority;
    }

    public String getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }
}
