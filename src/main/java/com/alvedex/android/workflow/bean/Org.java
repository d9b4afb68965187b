/*
 * An organisation the initiator can choose, holding its id and display name. It is Serializable so
 * it can be passed between screens.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

/**
 * 发起人可选的组织（queryOrgs）
 */
public class Org implements Serializable {
    private String orgId;
    private String orgName;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    @Override
    public String toString() {
        return "Org{orgId='" + orgId + "', orgName='" + orgName + "'}";
    }
}
