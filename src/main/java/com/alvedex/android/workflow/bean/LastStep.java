/*
 * Identifies a previous step of a case by its id, key and name, together with the id of whoever
 * executed it. The four strings are set and read back unchanged and are all printed by toString.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

public class LastStep implements Serializable {
    /**
     * Carries an id rather than a display name; no name for the executor is kept here.
     */
    private String executorId;
    private String stepId;
    private String stepKey;
    private String stepName;

    @Override
    public String toString() {
        return "LastStep{" +
                "executorId='" + executorId + '\'' +
                ", stepId='" + stepId + '\'' +
                ", stepKey='" + stepKey + '\'' +
                ", stepName='" + stepName + '\'' +
                '}';
    }

    public void setExecutorId(String executorId) {
        this.executorId = executorId;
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

    public String getExecutorId() {
        return executorId;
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
}
