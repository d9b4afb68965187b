/*
 * Carries a form instance id with two lists, one of field requests and one of field parameters, as
 * one Serializable object. The list instances and their elements must be serializable for the
 * whole object to serialize. A null list is kept as null, and toString prints it as "null".
 */
package com.alvedex.android.workflow.formwidget.bean.params;

import java.io.Serializable;
import java.util.List;

public class FormData implements Serializable {

    private String instId;
    private List<FormDataFiledReq> filedReqArr;
    private List<FormDataFiledParam> filedParamArr;

    @Override
    public String toString() {
        return "FormData{" +
                "filedReqArr=" + filedReqArr +
                ", filedParamArr=" + filedParamArr +
                ", instId='" + instId + '\'' +
                '}';
    }

    public String getInstId() {
        return instId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }
    public List<FormDataFiledReq> getFiledReqArr() {
        return filedReqArr;
    }

    public void setFiledReqArr(List<FormDataFiledReq> filedReqArr) {
        this.filedReqArr = filedReqArr;
    }

    public List<FormDataFiledParam> getFiledParamArr() {
        return filedParamArr;
    }

    public void setFiledParamArr(List<FormDataFiledParam> filedParamArr) {
        this.filedParamArr = filedParamArr;
    }

}
