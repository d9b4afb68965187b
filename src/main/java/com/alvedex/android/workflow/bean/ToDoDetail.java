/*
 * A serializable data holder for one to-do item's details: case, step, model and form-instance
 * identifiers, who started it, form data both as a raw string and as a list of FieldValue entries,
 * step settings, and a set of boolean flags. Every field is read and written only through its own
 * getter and setter, with no checks or derived values, so an instance can be filled in any order
 * after the no-argument constructor. Java serialization of an instance succeeds only if the
 * CaseVO, StepSettings and list elements it holds can themselves be serialized.
 */
package com.alvedex.android.workflow.bean;

import com.alvedex.android.workflow.formwidget.bean.FieldValue;
import com.alvedex.android.workflow.formwidget.bean.StepSettings;

import java.io.Serializable;
import java.util.List;

public class ToDoDetail  implements Serializable {

    private String initiatorId; //启动人ID
    private String initHeadPortrait;

    private String caseCode;
    private String caseId;
    private String stepKey;

    private String continueTime;
    private String context;
    /**
     * Nested object; toString prints it through its own toString, or as null when unset.
     */
    private CaseVO caseVO ;
    /**
     * Kept separately from fieldValue below; nothing in this class keeps the two in step, so
     * whoever fills one must fill the other if both are read later.
     */
    private String fieldInfo;
    private List<FieldValue> fieldValue;
    private StepSettings stepSettings;

    /**
     * Each boolean flag defaults to false, so any flag the filler never sets reads as false rather
     * than as unknown.
     */
    private boolean caseEnd;//办结
    private boolean caseSave;//保存草稿
    private boolean caseReject;//退回
    private boolean caseAgree;
    private boolean caseDelegate;//转派
    private boolean caseDelegateAccept;//接受转派
    private boolean caseDelegateRefuse;//拒绝转派
    private boolean caseUploadAttachment;//上传附件

    private boolean caseCollaborative;//协办
    private boolean caseCollaborativeAgree;//同意协办
    private boolean caseCollaborativeDisagree;//拒绝协办

    private boolean caseCopy;//抄送流程
    private String modelname;
    private String formInstId;
    /**
     * A primitive long, so an unset start time reads as 0, while continueTime is held as a String;
     * this class converts between neither.
     */
    private long startTime;
    private String modelId;
    /**
     * Primitive int, so an unset priority reads as 0 and cannot be told apart from an explicit 0.
     */
    private int priority;
    private String initiatorName;
    private String curStepId;

    private boolean caseDelete;//删除流程
    private String caseName;//流程名称

    /**
     * Leaves every reference field null, every flag false and the numbers 0, so code can create an
     * empty instance and then fill it through the setters.
     */
    public ToDoDetail() {
    }

    /**
     * String fields are wrapped in single quotes and nulls are concatenated as text: an unset
     * caseId prints as caseId='null'. The list and nested objects print through their own
     * toString, so their output depends on those classes.
     */
    @Override
    public String toString() {
        return "ToDoDetail{" +
                "initiatorId='" + initiatorId + '\'' +
                ", initHeadPortrait='" + initHeadPortrait + '\'' +
                ", caseCode='" + caseCode + '\'' +
                ", caseId='" + caseId + '\'' +
                ", stepKey='" + stepKey + '\'' +
                ", continueTime='" + continueTime + '\'' +
                ", context='" + context + '\'' +
                ", caseVO=" + caseVO +
                ", fieldInfo='" + fieldInfo + '\'' +
                ", fieldValue=" + fieldValue +
                ", stepSettings=" + stepSettings +
                ", caseEnd=" + caseEnd +
                ", caseSave=" + caseSave +
                ", caseReject=" + caseReject +
                ", caseAgree=" + caseAgree +
                ", caseDelegate=" + caseDelegate +
                ", caseDelegateAccept=" + caseDelegateAccept +
                ", caseDelegateRefuse=" + caseDelegateRefuse +
                ", caseUploadAttachment=" + caseUploadAttachment +

                ", caseCollaborative=" + caseCollaborative +
                ", caseCollaborativeAgree=" + caseCollaborativeAgree +
                ", caseCollaborativeDisagree=" + caseCollaborativeDisagree +

                ", caseCopy=" + caseCopy +
                ", modelname='" + modelname + '\'' +
                ", formInstId='" + formInstId + '\'' +
                ", startTime=" + startTime +
                ", modelId='" + modelId + '\'' +
                ", priority=" + priority +
                ", initiatorName='" + initiatorName + '\'' +
                ", curStepId='" + curStepId + '\'' +
                ", caseDelete=" + caseDelete +
                ", caseName='" + caseName + '\'' +
                '}';
    }

    public String getInitiatorId() {
        return initiatorId;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public String getInitHeadPortrait() {
        return initHeadPortrait;
    }

    public void setInitHeadPortrait(String initHeadPortrait) {
        this.initHeadPortrait = initHeadPortrait;
    }

    public boolean isCaseCollaborative() {
        return caseCollaborative;
    }

    public void setCaseCollaborative(boolean caseCollaborative) {
        this.caseCollaborative = caseCollaborative;
    }

    public boolean isCaseCollaborativeAgree() {
        return caseCollaborativeAgree;
    }

    public void setCaseCollaborativeAgree(boolean caseCollaborativeAgree) {
        this.caseCollaborativeAgree = caseCollaborativeAgree;
    }

    public boolean isCaseCollaborativeDisagree() {
        return caseCollaborativeDisagree;
    }

    public void setCaseCollaborativeDisagree(boolean caseCollaborativeDisagree) {
        this.caseCollaborativeDisagree = caseCollaborativeDisagree;
    }

    public boolean isCaseCopy() {
        return caseCopy;
    }

    public void setCaseCopy(boolean caseCopy) {
        this.caseCopy = caseCopy;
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

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this object's contents too.
     */
    public List<FieldValue> getFieldValue() {
        return fieldValue;
    }

    /**
     * Stores the caller's list reference as is; later changes the caller makes to that list show
     * up here.
     */
    public void setFieldValue(List<FieldValue> fieldValue) {
        this.fieldValue = fieldValue;
    }

    public StepSettings getStepSettings() {
        return stepSettings;
    }

    public void setStepSettings(StepSettings stepSettings) {
        this.stepSettings = stepSettings;
    }

    public void setCaseEnd(boolean caseEnd) {
        this.caseEnd = caseEnd;
    }

    public void setCaseSave(boolean caseSave) {
        this.caseSave = caseSave;
    }

    public void setCaseReject(boolean caseReject) {
        this.caseReject = caseReject;
    }

    public void setCaseCode(String caseCode) {
        this.caseCode = caseCode;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setCaseAgree(boolean caseAgree) {
        this.caseAgree = caseAgree;
    }

    public void setFieldInfo(String fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

    public void setCaseDelegate(boolean caseDelegate) {
        this.caseDelegate = caseDelegate;
    }

    public void setCaseUploadAttachment(boolean caseUploadAttachment) {
        this.caseUploadAttachment = caseUploadAttachment;
    }

    public boolean isCaseEnd() {
        return caseEnd;
    }

    public boolean isCaseSave() {
        return caseSave;
    }

    public boolean isCaseReject() {
        return caseReject;
    }

    public String getCaseCode() {
        return caseCode;
    }

    public String getCaseId() {
        return caseId;
    }

    public boolean isCaseAgree() {
        return caseAgree;
    }

    public String getFieldInfo() {
        return fieldInfo;
    }

    public boolean isCaseDelegate() {
        return caseDelegate;
    }

    public boolean isCaseUploadAttachment() {
        return caseUploadAttachment;
    }

    public boolean isCaseDelegateAccept() {
        return caseDelegateAccept;
    }

    public void setCaseDelegateAccept(boolean caseDelegateAccept) {
        this.caseDelegateAccept = caseDelegateAccept;
    }

    public boolean isCaseDelegateRefuse() {
        return caseDelegateRefuse;
    }

    public void setCaseDelegateRefuse(boolean caseDelegateRefuse) {
        this.caseDelegateRefuse = caseDelegateRefuse;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(String continueTime) {
        this.continueTime = continueTime;
    }

    /**
     * These accessors give the bean property the name modelname, with a lowercase n, unlike the
     * modelName property of WorkFlow.
     */
    public void setModelname(String modelname) {
        this.modelname = modelname;
    }

    public void setFormInstId(String formInstId) {
        this.formInstId = formInstId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setInitiatorName(String initiatorName) {
        this.initiatorName = initiatorName;
    }

    public void setCurStepId(String curStepId) {
        this.curStepId = curStepId;
    }

    public void setCaseDelete(boolean caseDelete) {
        this.caseDelete = caseDelete;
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

    /**
     * Returns 0 when setStartTime was never called.
     */
    public long getStartTime() {
        return startTime;
    }

    public String getModelId() {
        return modelId;
    }

    public int getPriority() {
        return priority;
    }

    public String getInitiatorName() {
        return initiatorName;
    }

    public String getCurStepId() {
        return curStepId;
    }

    public void setStepKey(String stepKey) {
        this.stepKey = stepKey;
    }

    public String getStepKey() {
        return stepKey;
    }

    public boolean isCaseDelete() {
        return caseDelete;
    }

    public String getCaseName() {
        return caseName;
    }
}
