/*
 * Serializable menu entry holding values copied in through setters, plus three fields the app
 * fills itself: a drawable resId, an ApprovalMenuType tag and a hasToDoCase flag. Nothing is
 * computed here; each getter returns the field as last set. Boolean getters use the get prefix
 * rather than is, except isHasToDoCase.
 */
package com.alvedex.android.workflow.bean;

import android.support.annotation.DrawableRes;

import com.alvedex.android.workflow.constant.ApprovalMenuType;

import java.io.Serializable;

public class ApprovalMenu implements Serializable {

    /**
     * Nested attributes; null until setAttributes is called, and toString then prints null for it.
     */
    private ApprovalMenuAttributes attributes;
    private boolean checked;
    private String icon;
    private String id;
    private boolean isHidden;
    private boolean isParent;
    private String name;
    private boolean open;
    private String parentId;
    private String url;
    //应用内部添加的资源Id
    @DrawableRes
    private int resId;
    //应用内部添加的标识类型
    private ApprovalMenuType approvalMenuType;

    /**
     * False by default, and changed only through setHasToDoCase.
     */
    private boolean hasToDoCase;

    public boolean isHasToDoCase() {
        return hasToDoCase;
    }

    public void setHasToDoCase(boolean hasToDoCase) {
        this.hasToDoCase = hasToDoCase;
    }

    public ApprovalMenuType getApprovalMenuType() {
        return approvalMenuType;
    }

    public void setApprovalMenuType(ApprovalMenuType approvalMenuType) {
        this.approvalMenuType = approvalMenuType;
    }

    /**
     * Returns 0 until setResId is called; Android never gives a real resource the id 0, so 0 means
     * no icon was set.
     */
    public int getResId() {
        return resId;
    }

    public void setResId(@DrawableRes int resId) {
        this.resId = resId;
    }

    public void setAttributes(ApprovalMenuAttributes attributes) {
        this.attributes = attributes;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ApprovalMenuAttributes getAttributes() {
        return attributes;
    }

    public boolean getChecked() {
        return checked;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public boolean getIsHidden() {
        return isHidden;
    }

    public boolean getIsParent() {
        return isParent;
    }

    public String getName() {
        return name;
    }

    public boolean getOpen() {
        return open;
    }

    public String getParentId() {
        return parentId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Lists all thirteen fields; attributes and approvalMenuType print through their own toString.
     */
    @Override
    public String toString() {
        return "ApprovalMenu{" +
                "attributes=" + attributes +
                ", checked=" + checked +
                ", icon='" + icon + '\'' +
                ", id='" + id + '\'' +
                ", isHidden=" + isHidden +
                ", isParent=" + isParent +
                ", name='" + name + '\'' +
                ", open=" + open +
                ", parentId='" + parentId + '\'' +
                ", url='" + url + '\'' +
                ", resId=" + resId +
                ", approvalMenuType=" + approvalMenuType +
                ", hasToDoCase=" + hasToDoCase +
                '}';
    }
}
