/*
 * Holds one step of a workflow's processing history: the step number and name, who handled it and
 * their avatar, when the task was taken and completed, and the status and result codes. All values
 * are stored as set. diffTime is its own string and is not computed here from startTime and
 * endTime. toString prints every field.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

public class Schedule implements Serializable {
    /**
     * An int, so it reads 0 until setSerialNumber is called.
     */
    private int serialNumber; // 流程编号

    private String stepName; // 步骤名称

    private String executorFullName; // 处理人名称

    private String diffTime; // 操作情况

    /**
     * startTime and endTime are primitive longs, so an unset time reads as 0, not null.
     */
    private long startTime; // 时间戳 领取任务时间

    private long endTime; // 时间戳 实际完成时间

    /**
     * The explicit 0 equals the int default, so a new Schedule starts with status 0 and result 0.
     */
    private int status = 0; // 状态

    private int result; // 处理结果

    private String executorId; // 处理人登录名

    private String headPortrait; // 处理人头像

    private String executInfo; // 处理人说明

    @Override
    public String toString() {
        return "Schedule{" +
                "serialNumber=" + serialNumber +
                ", stepName='" + stepName + '\'' +
                ", executorFullName='" + executorFullName + '\'' +
                ", diffTime='" + diffTime + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", status=" + status +
                ", result=" + result +
                ", executorId='" + executorId + '\'' +
                ", headPortrait='" + headPortrait + '\'' +
                ", executInfo='" + executInfo + '\'' +
                '}';
    }

    /**
     * Returns the handler's note as stored; null until setExecutInfo is called.
     */
    public String getExecutInfo() {
        return executInfo;
    }

    public void setExecutInfo(String executInfo) {
        this.executInfo = executInfo;
    }

    public String getExecutorId() {
        return executorId;
    }

    public void setExecutorId(String executorId) {
        this.executorId = executorId;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public void setExecutorFullName(String executorFullName) {
        this.executorFullName = executorFullName;
    }

    public void setDiffTime(String diffTime) {
        this.diffTime = diffTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public String getStepName() {
        return stepName;
    }

    public String getExecutorFullName() {
        return executorFullName;
    }

    public String getDiffTime() {
        return diffTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public int getResult() {
        return result;
    }
}
