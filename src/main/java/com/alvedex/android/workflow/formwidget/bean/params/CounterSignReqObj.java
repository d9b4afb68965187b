/*
 * Request payload for a countersign step: instance id, step id, user and date, all as strings. It
 * implements IReqObj, so it can fill FieldReq.reqObj, and Serializable, so a FieldReq carrying it
 * can still be serialized.
 */
package com.alvedex.android.workflow.formwidget.bean.params;

import com.alvedex.android.workflow.formwidget.interfaces.IReqObj;

import java.io.Serializable;

public class CounterSignReqObj implements Serializable , IReqObj{

    private String instId;
    private String stepId;
    private String appuser;
    /**
     * appdate is a free string; no format is enforced here.
     */
    private String appdate;


    @Override
    public String toString() {
        return "CounterSignReqObj{" +
                "instId='" + instId + '\'' +
                ", stepId='" + stepId + '\'' +
                ", appuser='" + appuser + '\'' +
                ", appdate='" + appdate + '\'' +
                '}';
    }

    public String getInstId() {
        return instId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public String getAppuser() {
        return appuser;
    }

    public void setAppuser(String appuser) {
        this.appuser = appuser;
    }

    public String getAppdate() {
        return appdate;
    }

    public void setAppdate(String appdate) {
        this.appdate = appdate;
    }
}
