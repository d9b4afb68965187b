/*
 * Records one executor's handling of a step: the step name, executor name and id, result text,
 * content, execution time, avatar, step type and status. Instances are plain holders filled
 * through setters and read through getters. toString prints all nine fields.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

public class Opinion implements Serializable {
    private String stepName;//环节名称
    private String executName;//执行人姓名
    private String result;//执行结果
    private String context;//执行内容或者反馈意见
    /**
     * A long that is 0 when unset. No unit conversion happens here, so the value comes back
     * exactly as it was stored.
     */
    private long executTime;//执行时间
    private String executId;//执行人id
    /**
     * Only a string; nothing in this class loads or checks it.
     */
    private String headPortrait;//执行人头像
    private int stepType;//1=主办2=协办3=会签
    /**
     * A bare int that refers to no constant. Callers compare it with literal codes or with
     * CaseStep's STATUS_ values.
     */
    private int status;// 0=待执行；1=已执行

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // String fields are quoted, so an unset context prints as context='null'. The two int
        // fields and the time are printed without quotes.
        return "Opinion{" +
                "stepName='" + stepName + '\'' +
                ", executName='" + executName + '\'' +
                ", result='" + result + '\'' +
                ", context='" + context + '\'' +
                ", executTime=" + executTime +
                ", executId='" + executId + '\'' +
                ", headPortrait='" + headPortrait + '\'' +
                ", stepType=" + stepType +
                ", status=" + status +
                '}';
    }

    public int getStepType() {
        return stepType;
    }

    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    public String getExecutId() {
        return executId;
    }

    public void setExecutId(String executId) {
        this.executId = executId;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public void setExecutName(String executName) {
        this.executName = executName;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setExecutTime(long executTime) {
        this.executTime = executTime;
    }

    public String getStepName() {
        return stepName;
    }

    public String getExecutName() {
        return executName;
    }

    public String getResult() {
        return result;
    }

    public String getContext() {
        return context;
    }

    public long getExecutTime() {
        return executTime;
    }
}
