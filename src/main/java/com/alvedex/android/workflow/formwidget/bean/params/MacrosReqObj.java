/*
 * Request payload for a macro field, holding a case id and the department source field name. As an
 * IReqObj it can fill FieldReq.reqObj, and being Serializable lets that FieldReq serialize.
 */
package com.alvedex.android.workflow.formwidget.bean.params;

import com.alvedex.android.workflow.formwidget.interfaces.IReqObj;

import java.io.Serializable;

public class MacrosReqObj implements Serializable , IReqObj {

    private String caseId;
    private String orgtype;

    @Override
    public String toString() {
        return "MacrosReqObj{" +
                "caseId='" + caseId + '\'' +
                ", orgtype='" + orgtype + '\'' +
                '}';
    }

    public String getOrgtype() {
        return orgtype;
    }

    public void setOrgtype(String orgtype) {
        this.orgtype = orgtype;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }
}
