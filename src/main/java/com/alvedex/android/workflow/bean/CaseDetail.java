/*
 * Holds what is known about one workflow case as plain fields: identifiers, the base CaseVO, form
 * field values, the schedule list, step settings, flags for available actions and frozen state,
 * and summary values such as template, start time, priority and initiator. Setters store values as
 * given and getters return them, so the three lists are shared by reference with whoever set them.
 * No field is derived from another, and nothing here keeps related values such as stepId and
 * curStepId in step.
 */
package com.alvedex.android.workflow.bean;

import com.alvedex.android.workflow.formwidget.bean.FieldValue;
import com.alvedex.android.workflow.formwidget.bean.StepSettings;

import java.io.Serializable;
import java.util.List;

/**
 * 流程详情信息，包含流程基本信息，表单字段信息，流程操作类型，发起人等信息.
 */
public class CaseDetail implements Serializable {

    //发起人
    private String initiatorId;
    //发起人头像
    private String initHeadPortrait;


    /**
     * Identifier strings with no format checks; fieldInfo is a raw String and is not parsed into
     * or built from fieldValue.
     */
    private String caseCode;
    private String caseId;
    private String fieldInfo;
    private String stepId;
    private String stepKey;

    // 流程基本信息
    private CaseVO caseVO;
    // 表单字段信息
    private List<FieldValue> fieldValue;
    // 流程流转信息
    private List<Schedule> scheduleList;
    //流程操作类型（撤回 再次提交，办理...）
    private List<StepSettings> stepSettings;

    //是否有流程撤销委托任务
    private boolean caseCancelDelegate;

    //是否可催办
    private boolean caseUrge;

    private boolean caseRecall;

    //是否可以取消冻结
    private boolean caseCanelFrozen;

    //流程是否已冻结
    private boolean caseFrozen;

    /**
     * Set only through setUserId; nothing in this class compares it with initiatorId.
     */
    private String userId;


    //摘要信息begin
    //模板名称
    private String modelname;
    //表单Id
    private String formInstId;
    //模板Id
    private String modelId;
    //发起时间
    private long startTime;
    //流程优先级
    private int priority;
    /**
     * Separate from stepId; setting one leaves the other unchanged.
     */
    private String curStepId;
    //发起人名字
    private String initiatorName;
    //流程名称
    private String caseName;
    //摘要信息end


    @Override
    public String toString() {
        // Prints all 25 fields, each list through its elements' toString, so the output grows with
        // the number of form fields and schedule entries.
        return "CaseDetail{" +
                "initiatorId='" + initiatorId + '\'' +
                ", initHeadPortrait='" + initHeadPortrait + '\'' +
                ", caseCode='" + caseCode + '\'' +
                ", caseId='" + caseId + '\'' +
                ", fieldInfo='" + fieldInfo + '\'' +
                ", stepId='" + stepId + '\'' +
                ", stepKey='" + stepKey + '\'' +
                ", caseVO=" + caseVO +
                ", fieldValue=" + fieldValue +
                ", scheduleList=" + scheduleList +
                ", stepSettings=" + stepSettings +
                ", caseCancelDelegate=" + caseCancelDelegate +
                ", caseUrge=" + caseUrge +
                ", caseRecall=" + caseRecall +
                ", caseCanelFrozen=" + caseCanelFrozen +
                ", caseFrozen=" + caseFrozen +
                ", userId='" + userId + '\'' +
                ", modelname='" + modelname + '\'' +
                ", formInstId='" + formInstId + '\'' +
                ", modelId='" + modelId + '\'' +
                ", startTime=" + startTime +
                ", priority=" + priority +
                ", curStepId='" + curStepId + '\'' +
                ", initiatorName='" + initiatorName + '\'' +
                ", caseName='" + caseName + '\'' +
                '}';
    }

    public String getInitHeadPortrait() {
        return initHeadPortrait;
    }

    public void setInitHeadPortrait(String initHeadPortrait) {
        this.initHeadPortrait = initHeadPortrait;
    }

    /**
     * Null until setCaseVO runs; callers reading nested values must handle that.
     */
    public CaseVO getCaseVO() {
        return caseVO;
    }

    public void setCaseVO(CaseVO caseVO) {
        this.caseVO = caseVO;
    }

    public void setCaseCode(String caseCode) {
        this.caseCode = caseCode;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setFieldInfo(String fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

    /**
     * Stores the caller's list itself, not a copy; later changes to that list show up here.
     */
    public void setFieldValue(List<FieldValue> fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setScheduleList(List<Schedule> scheduleList) {
        this.scheduleList = scheduleList;
    }

    public void setStepSettings(List<StepSettings> stepSettings) {
        this.stepSettings = stepSettings;
    }

    public String getCaseCode() {
        return caseCode;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getFieldInfo() {
        return fieldInfo;
    }

    /**
     * Returns the stored list directly, or null if it was never set.
     */
    public List<FieldValue> getFieldValue() {
        return fieldValue;
    }

    public List<Schedule> getScheduleList() {
        return scheduleList;
    }

    public List<StepSettings> getStepSettings() {
        return stepSettings;
    }

    /**
     * These action flags read false on an object whose setters were never called.
     */
    public boolean getCaseCancelDelegate() {
        return caseCancelDelegate;
    }

    public void setCaseCancelDelegate(boolean caseCancelDelegate) {
        this.caseCancelDelegate = caseCancelDelegate;
    }

    public boolean getCaseUrge() {
        return caseUrge;
    }

    public void setCaseUrge(boolean caseUrge) {
        this.caseUrge = caseUrge;
    }

    public boolean getCaseRecall() {
        return caseRecall;
    }

    public void setCaseRecall(boolean caseRecall) {
        this.caseRecall = caseRecall;
    }

    /**
     * caseCanelFrozen and caseFrozen are independent flags; setting one does not change the other.
     */
    public boolean getCaseCanelFrozen() {
        return caseCanelFrozen;
    }

    public void setCaseCanelFrozen(boolean caseCanelFrozen) {
        this.caseCanelFrozen = caseCanelFrozen;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean getCaseFrozen() {
        return caseFrozen;
    }

    public void setCaseFrozen(boolean caseFrozen) {
        this.caseFrozen = caseFrozen;
    }

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public void setStepKey(String stepKey) {
        this.stepKey = stepKey;
    }

    public String getStepKey() {
        return stepKey;
    }

    /**
     * The summary setters below store values as given; none checks ranges or nulls.
     */
    public void setModelname(String modelname) {
        this.modelname = modelname;
    }

    public void setFormInstId(String formInstId) {
        this.formInstId = formInstId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * No range check; any int is stored as given.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCurStepId(String curStepId) {
        this.curStepId = curStepId;
    }

    public void setInitiatorName(String initiatorName) {
        this.initiatorName = initiatorName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getModelname() {
        return modelname;
    }

    public String getFormInstId() {
        return formInstId;
    }

    public String getModelId() {
        return modelId;
    }

    /**
     * Returns 0 until setStartTime is called.
     */
    public long getStartTime() {
        return startTime;
    }

    public int getPriority() {
        return priority;
    }

    public String getCurStepId() {
        return curStepId;
    }

    public String getInitiatorName() {
        return initiatorName;
    }

    public String getCaseName() {
        return caseName;
    }

    /**
     * initiatorId and initiatorName are set separately and never checked against each other.
     */
    public String getInitiatorId() {
        return initiatorId;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }
}
