/*
 * Holds one workflow step of a case as a plain data record: string ids and names for the case, its
 * process, form, initiator, executor and copy recipient, plus int flags and long times. Each field
 * is reached through a getter and setter that store and return the value unchanged. It also
 * implements Android's Checkable, so a list can mark steps as selected. That selection lives in
 * isCheck, apart from the status field. toString prints every field, which makes it the place to
 * look when logging a step.
 */
package com.alvedex.android.workflow.bean;

import android.widget.Checkable;

import java.io.Serializable;

public class CaseStep implements Serializable ,Checkable{
    /**
     * Shares the value 0 with STATUS_TO_READ. Because an int field starts at 0, a step whose
     * status was never set reads as that first state.
     */
    public static final int DEFAULT_STATUS=0;
    // 0=待执行；1=已执行
    public static final int STATUS_TO_READ=0;
    /**
     * Matched against the status field. setStatus takes any int, so values other than 0 and 1 can
     * be stored even though no constant names them.
     */
    public static final int STATUS_HAVE_READ =1;

    //是否催办 1=催办
    public static final int IS_URGE=1;
    //是否委托转交不同意 1=不同意
    public static final  int IS_REFUSED_DELEGATE=1;
    //是否被打回 1=是
    public static final int IS_BACK=1;
    //是否协办
    public static final int IS_COLLABORATIVE=4;
/**
 * Purely local selection state, written only through setChecked and toggle. A new instance starts
 * unselected because a boolean field defaults to false.
 */
private boolean isCheck;// 是否为已选择 false=未选择
    private String actProcDefId;
    private String actProcInstId;
    private String caseCode;
    private String caseId;
    private String caseName;
    private String categoryId;
    private String curStepId;
    private String curStepName;
    private String domainId;
    private String executorFullName;
    private String executorUsername;
    private String formInstId;
    private String initiatorFullName;
    private String initiatorId;
    private String initiatorOrgId;
    private String initiatorOrgName;
    private String initiatorUsername;
    private String copyFullName;//抄送给
    private String copyId;//copy表的主键id
    private String copyUserId;
    private String modelId;
    private int priority;
    private String reason;
    /**
     * Kept as a long with no unit conversion anywhere in this class; 0 means the time was never
     * set. The same holds for stepStartTime.
     */
    private long startTime;
    /**
     * Holds one of the STATUS_ codes above. Nothing here checks the value on the way in.
     */
    private int status;
    private String stepId;
    private String stepKey;
    private String stepName;
    private long stepStartTime;
    private int isUrge;//1=已催办
    private int isRefuseDlg;//1=已不同意
    /**
     * No constant in this class describes its values; it is stored and returned as given.
     */
    private int delegateStatus;
    private int isBack;//1=已打回
    private int stepType;//1=主办2=协办3=会签
private String keyinfo;

    @Override
    public String toString() {
        // Prints fields in declaration order, with isCheck first. String fields are wrapped in
        // quotes, so an unset caseName shows as caseName='null', which looks the same as the
        // literal text "null".
        return "CaseStep{" +
                "isCheck=" + isCheck +
                ", actProcDefId='" + actProcDefId + '\'' +
                ", actProcInstId='" + actProcInstId + '\'' +
                ", caseCode='" + caseCode + '\'' +
                ", caseId='" + caseId + '\'' +
                ", caseName='" + caseName + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", curStepId='" + curStepId + '\'' +
                ", curStepName='" + curStepName + '\'' +
                ", domainId='" + domainId + '\'' +
                ", executorFullName='" + executorFullName + '\'' +
                ", executorUsername='" + executorUsername + '\'' +
                ", formInstId='" + formInstId + '\'' +
                ", initiatorFullName='" + initiatorFullName + '\'' +
                ", initiatorId='" + initiatorId + '\'' +
                ", initiatorOrgId='" + initiatorOrgId + '\'' +
                ", initiatorOrgName='" + initiatorOrgName + '\'' +
                ", initiatorUsername='" + initiatorUsername + '\'' +
                ", copyFullName='" + copyFullName + '\'' +
                ", copyId='" + copyId + '\'' +
                ", copyUserId='" + copyUserId + '\'' +
                ", modelId='" + modelId + '\'' +
                ", priority=" + priority +
                ", reason='" + reason + '\'' +
                ", startTime=" + startTime +
                ", status=" + status +
                ", stepId='" + stepId + '\'' +
                ", stepKey='" + stepKey + '\'' +
                ", stepName='" + stepName + '\'' +
                ", stepStartTime=" + stepStartTime +
                ", isUrge=" + isUrge +
                ", isRefuseDlg=" + isRefuseDlg +
                ", delegateStatus=" + delegateStatus +
                ", isBack=" + isBack +
                ", stepType=" + stepType +
                ", keyinfo='" + keyinfo + '\'' +
                '}';
    }

    public String getCopyId() {
        return copyId;
    }

    public void setCopyId(String copyId) {
        this.copyId = copyId;
    }

    public String getCopyUserId() {
        return copyUserId;
    }

    public void setCopyUserId(String copyUserId) {
        this.copyUserId = copyUserId;
    }

    public String getCopyFullName() {
        return copyFullName;
    }

    public void setCopyFullName(String copyFullName) {
        this.copyFullName = copyFullName;
    }

    public int getIsRefuseDlg() {
        return isRefuseDlg;
    }

    public void setIsRefuseDlg(int isRefuseDlg) {
        this.isRefuseDlg = isRefuseDlg;
    }

    public int getIsBack() {
        return isBack;
    }

    public void setIsBack(int isBack) {
        this.isBack = isBack;
    }

    /**
     * Setters overwrite the field without validation, null strings included, and touch no other
     * field. For example, setStepId does not change curStepId.
     */
    public void setActProcDefId(String actProcDefId) {
        this.actProcDefId = actProcDefId;
    }

    public void setActProcInstId(String actProcInstId) {
        this.actProcInstId = actProcInstId;
    }

    public void setCaseCode(String caseCode) {
        this.caseCode = caseCode;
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

    public void setDelegateStatus(int delegateStatus) {
        this.delegateStatus = delegateStatus;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setExecutorFullName(String executorFullName) {
        this.executorFullName = executorFullName;
    }

    public void setExecutorUsername(String executorUsername) {
        this.executorUsername = executorUsername;
    }

    public void setFormInstId(String formInstId) {
        this.formInstId = formInstId;
    }

    public void setInitiatorFullName(String initiatorFullName) {
        this.initiatorFullName = initiatorFullName;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public void setInitiatorOrgId(String initiatorOrgId) {
        this.initiatorOrgId = initiatorOrgId;
    }

    public void setInitiatorOrgName(String initiatorOrgName) {
        this.initiatorOrgName = initiatorOrgName;
    }

    public void setInitiatorUsername(String initiatorUsername) {
        this.initiatorUsername = initiatorUsername;
    }

    public void setIsUrge(int isUrge) {
        this.isUrge = isUrge;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public void setStepKey(String stepKey) {
        this.stepKey = stepKey;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public void setStepStartTime(long stepStartTime) {
        this.stepStartTime = stepStartTime;
    }

    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    public String getActProcDefId() {
        return actProcDefId;
    }

    public String getActProcInstId() {
        return actProcInstId;
    }

    public String getCaseCode() {
        return caseCode;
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

    public int getDelegateStatus() {
        return delegateStatus;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getExecutorFullName() {
        return executorFullName;
    }

    public String getExecutorUsername() {
        return executorUsername;
    }

    public String getFormInstId() {
        return formInstId;
    }

    public String getInitiatorFullName() {
        return initiatorFullName;
    }

    public String getInitiatorId() {
        return initiatorId;
    }

    public String getInitiatorOrgId() {
        return initiatorOrgId;
    }

    public String getInitiatorOrgName() {
        return initiatorOrgName;
    }

    public String getInitiatorUsername() {
        return initiatorUsername;
    }

    public int getIsUrge() {
        return isUrge;
    }

    public String getModelId() {
        return modelId;
    }

    public int getPriority() {
        return priority;
    }

    public String getReason() {
        return reason;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getStepId() {
        return stepId;
    }

    public String getStepKey() {
        return stepKey;
    }

    public String getStepName() {
        return stepName;
    }

    public long getStepStartTime() {
        return stepStartTime;
    }

    public int getStepType() {
        return stepType;
    }

    public String getKeyinfo() {
        return keyinfo;
    }

    public void setKeyinfo(String keyinfo) {
        this.keyinfo = keyinfo;
    }

    @Override
    public void setChecked(boolean checked) {
        // Changes only the local selection flag and leaves status and the other server fields
        // alone. No listener is notified, so nothing here redraws a view.
        this.isCheck=checked;
    }

    @Override
    public boolean isChecked() {
        // Reports only the value last given to setChecked or toggle. It is independent of status,
        // so a step can be selected whether or not it has been executed.
        return this.isCheck;
    }

    @Override
    public void toggle() {
        // Goes through setChecked instead of writing isCheck directly, so a subclass overriding
        // setChecked also sees toggles. Example: starting from false, one toggle calls
        // setChecked(true) and isChecked returns true; a second toggle returns it to false.
        setChecked(!isCheck);
    }
}
