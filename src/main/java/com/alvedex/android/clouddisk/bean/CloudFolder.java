/*
 * A serializable record for one cloud-disk folder, made of plain fields with setters and getters.
 * It fills the ICloud contract by mapping getId to folderId, getName to oldFolderName and
 * getCreateTime to createTime. Code such as CloudDisk.add and remove works on folders only through
 * those three values and their runtime type. There is no equals or hashCode override, so two
 * folders are equal only when they are the same object.
 */
package com.alvedex.android.clouddisk.bean;

import com.alvedex.android.clouddisk.interfaces.ICloud;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or changing
 * fields changes it, and older serialized forms can then fail to load.
 */
public class CloudFolder implements ICloud, Serializable{
    private long createTime;
    private String creator;
    private String creatorId;
    private String domainId;
    private String folderId;
    private String folderPath;
    private String oldFolderName;
    private String parentId;
    private String realFolderPath;
    private int sort;
    private int totalCount;
    private int usedSpace;

    @Override
    public String toString() {
        return "CloudFolder{" +
                ", createTime=" + createTime +
                ", creator='" + creator + '\'' +
                ", creatorId='" + creatorId + '\'' +
                ", domainId='" + domainId + '\'' +
                ", folderId='" + folderId + '\'' +
                ", folderPath='" + folderPath + '\'' +
                ", oldFolderName='" + oldFolderName + '\'' +
                ", parentId='" + parentId + '\'' +
                ", realFolderPath='" + realFolderPath + '\'' +
                ", sort=" + sort +
                ", totalCount=" + totalCount +
                ", usedSpace=" + usedSpace +
                '}';
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setOldFolderName(String oldFolderName) {
        this.oldFolderName = oldFolderName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setRealFolderPath(String realFolderPath) {
        this.realFolderPath = realFolderPath;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setUsedSpace(int usedSpace) {
        this.usedSpace = usedSpace;
    }

    public String getCreator() {
        return creator;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getOldFolderName() {
        return oldFolderName;
    }

    public String getParentId() {
        return parentId;
    }

    public String getRealFolderPath() {
        return realFolderPath;
    }

    public int getSort() {
        return sort;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getUsedSpace() {
        return usedSpace;
    }

    /**
     * The only getter for createTime, and it comes through the ICloud interface.
     */
    @Override
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Returns the same field as getFolderId; the two must stay in step if either one changes.
     */
    @Override
    public String getId() {
        return folderId;
    }

    /**
     * The display name comes from oldFolderName, the only name field in this class.
     */
    @Override
    public String getName() {
        return oldFolderName;
    }
}
