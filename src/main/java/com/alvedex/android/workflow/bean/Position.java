/*
 * A job position with only a name, listed in Executor.getPositions. It is Serializable along with
 * Executor data.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

/**
 * 职位
 */
public class Position implements Serializable {
    private String positionName;

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    @Override
    public String toString() {
        return "Position{positionName='" + positionName + "'}";
    }
}
