/*
 * Serializable holder for four menu attributes, stored exactly as given with no range checks;
 * isMenu, level and viewType are plain ints that read 0 until set, and functionCode reads null.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

public class ApprovalMenuAttributes implements Serializable {

    private String functionCode;
    private int isMenu;
    private int level;
    private int viewType;

    /**
     * Prints all four fields, quoting only functionCode.
     */
    @Override
    public String toString() {
        return "ApprovalMenuAttributes{" +
                "functionCode='" + functionCode + '\'' +
                ", isMenu=" + isMenu +
                ", level=" + level +
                ", viewType=" + viewType +
                '}';
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public void setIsMenu(int isMenu) {
        this.isMenu = isMenu;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public int getIsMenu() {
        return isMenu;
    }

    public int getLevel() {
        return level;
    }

    public int getViewType() {
        return viewType;
    }
}
