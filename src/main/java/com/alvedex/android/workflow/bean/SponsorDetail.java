/*
 * Bundles the data of one workflow case: the case and instance ids, priority, draft flag and
 * context text, plus the case value object, step settings, the user and a list of form field
 * values. fieldInfo is kept as a plain string while fieldValue holds typed FieldValue entries, and
 * nothing here converts one into the other. toString prints every field, with nested objects
 * printed through their own toString.
 */
package com.alvedex.android.workflow.bean;

import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.workflow.formwidget.bean.FieldValue;
import com.alvedex.android.workflow.formwidget.bean.StepSettings;

import java.io.Serializable;
import java.util.List;

public class SponsorDetail implements Serializable {
    private String caseId;

    private String instId;

    /**
     * A plain int that reads 0 until set; this class puts no range on it.
     */
    private int priority;

    private String context;

    /**
     * Draft flag read through getIsDraft; it is false until set.
     */
    private boolean isDraft;

    private CaseVO caseVO;

    private String fieldInfo;

    private StepSettings stepSettings;

    private User user;

    /**
     * Stored and returned as given, so the caller and this object share the same list instance.
     */
    private List<FieldValue> fieldValue;

    @Override
    public String toString() {
        return "SponsorDetail{" +
                "caseId='" + caseId + '\'' +
                ", instId='" + instId + '\'' +
                ", priority=" + priority +
                ", context='" + context + '\'' +
                ", isDraft=" + isDraft +
                ", caseVO=" + caseVO +
                ", fieldInfo='" + fieldInfo + '\'' +
                ", stepSettings=" + stepSettings +
                ", user=" + user +
                ", fieldValue=" + fieldValue +
                '}';
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public CaseVO getCaseVO() {
        return caseVO;
    }

    public void setCaseVO(CaseVO caseVO) {
        this.caseVO = caseVO;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setIsDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public void setFieldInfo(String fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

    public void setStepSettings(StepSettings stepSettings) {
        this.stepSettings = stepSettings;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setFieldValue(List<FieldValue> fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getInstId() {
        return instId;
    }

    public int getPriority() {
        return priority;
    }

    public boolean getIsDraft() {
        return isDraft;
    }

    public String getFieldInfo() {
        return fieldInfo;
    }

    public StepSettings getStepSettings() {
        return stepSettings;
    }

    public User getUser() {
        return user;
    }

    public List<FieldValue> getFieldValue() {
        return fieldValue;
    }
}
