/*
 * Describes a candidate next step: its key and name, a score, a type code, sign settings, a
 * minimum-executors value and the list of executors who can handle it. Getters and setters pass
 * values through unchanged. toString prints every field.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;
import java.util.List;

public class NextStep implements Serializable {
    private String stepKey;//下一步的key
    private String stepName;
    private int score;
    private int type;//类型 0=主办；1=协办；2=会签；
    private SignSettings signSettings;
    /**
     * Typed Object, so any number or other value is kept exactly as set. Callers check its type
     * before using it as a count.
     */
    private Object minExecutors;

    @Override
    public String toString() {
        // Reads executors even though that field is declared further down, which Java allows.
        return "NextStep{" +
                "stepKey='" + stepKey + '\'' +
                ", stepName='" + stepName + '\'' +
                ", executors=" + executors +
                ", score=" + score +
                ", type=" + type +
                ", signSettings=" + signSettings +
                ", minExecutors=" + minExecutors +
                '}';
    }

    /**
     * Stays null until setExecutors is called, in which case toString prints executors=null. The
     * getter hands back the same list that was set.
     */
    private List<Executor> executors;//执行人，有可能是多个

    public void setStepKey(String stepKey) {
        this.stepKey = stepKey;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public void setExecutors(List<Executor> executors) {
        this.executors = executors;
    }

    public String getStepKey() {
        return stepKey;
    }

    public String getStepName() {
        return stepName;
    }

    public List<Executor> getExecutors() {
        return executors;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSignSettings(SignSettings signSettings) {
        this.signSettings = signSettings;
    }

    public void setMinExecutors(Object minExecutors) {
        this.minExecutors = minExecutors;
    }

    public int getScore() {
        return score;
    }

    public int getType() {
        return type;
    }

    public SignSettings getSignSettings() {
        return signSettings;
    }

    public Object getMinExecutors() {
        return minExecutors;
    }
}
