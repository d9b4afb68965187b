/*
 * Carries the signing options of a workflow step: two receive flags, a user count and two
 * free-text strings for the sign opinion and the submit option. Values are stored as set with no
 * checks, and toString prints all five.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

public class SignSettings implements Serializable {
    private boolean receiveSetting;

    private boolean receiveCondition;

    /**
     * Reads 0 when unset; nothing here checks that it is non-negative or that it matches any list
     * of users.
     */
    private int userCount;

    private String signOpinion;

    private String submitOption;

    @Override
    public String toString() {
        return "SignSettings{" +
                "receiveSetting=" + receiveSetting +
                ", receiveCondition=" + receiveCondition +
                ", userCount=" + userCount +
                ", signOpinion='" + signOpinion + '\'' +
                ", submitOption='" + submitOption + '\'' +
                '}';
    }

    public void setReceiveSetting(boolean receiveSetting) {
        this.receiveSetting = receiveSetting;
    }

    public void setReceiveCondition(boolean receiveCondition) {
        this.receiveCondition = receiveCondition;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setSignOpinion(String signOpinion) {
        this.signOpinion = signOpinion;
    }

    public void setSubmitOption(String submitOption) {
        this.submitOption = submitOption;
    }

    /**
     * Boolean getters use the get prefix, getReceiveSetting and getReceiveCondition, rather than
     * is.
     */
    public boolean getReceiveSetting() {
        return receiveSetting;
    }

    public boolean getReceiveCondition() {
        return receiveCondition;
    }

    public int getUserCount() {
        return userCount;
    }

    public String getSignOpinion() {
        return signOpinion;
    }

    public String getSubmitOption() {
        return submitOption;
    }
}
