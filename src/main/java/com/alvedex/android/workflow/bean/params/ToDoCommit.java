/*
 * The parameter object for submitting a to-do step. It identifies the case and step, and carries
 * the result, opinion, form data and an optional target step and executors. Each field is an
 * object type, so any of them can be left null when an action does not use it. toString prints
 * every field.
 */
package com.alvedex.android.workflow.bean.params;

import java.io.Serializable;
import java.util.List;

/**
 * 待办提交参数（同意、暂存、退回、授权、协同、抄送等）
 */
public class ToDoCommit implements Serializable {
    private String caseId;
    private String stepId;
    /**
     * An Integer rather than an int, so "no result given" (null) stays distinct from 0.
     */
    private Integer result;
    private String opinion;
    /**
     * Form content as one string, kept as given; nothing here parses it.
     */
    private String formData;
    private String targetStepKey;
    private String targetStepId;
    /**
     * Ids of the executors chosen for the target step. It is null when no executor is chosen.
     */
    private List<String> targetExecutorIds;

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getFormData() {
        return formData;
    }

    public void setFormData(String formData) {
        this.formData = formData;
    }

    public String getTargetStepKey() {
        return targetStepKey;
    }

    public void setTargetStepKey(String targetStepKey) {
        this.targetStepKey = targetStepKey;
    }

    public String getTargetStepId() {
        return targetStepId;
    }

    public void setTargetStepId(String targetStepId) {
        this.targetStepId = targetStepId;
    }

    public List<String> getTargetExecutorIds() {
        return targetExecutorIds;
    }

    public void setTargetExecutorIds(List<String> targetExecutorIds) {
        this.targetExecutorIds = targetExecutorIds;
    }

    @Override
    public String toString() {
        return "ToDoCommit{" +
                "caseId='" + caseId + "'" +
                ", stepId='" + stepId + "'" +
                ", result=" + result +
                ", opinion='" + opinion + "'" +
                ", formData='" + formData + "'" +
                ", targetStepKey='" + targetStepKey + "'" +
                ", targetStepId='" + targetStepId + "'" +
                ", targetExecutorIds=" + targetExecutorIds +
                '}';
    }
}
