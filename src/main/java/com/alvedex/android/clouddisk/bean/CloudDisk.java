/*
 * A serializable holder for one cloud-disk listing: parent folder, search state, check mode, and
 * separate lists of files and folders. add and remove send an ICloud to the matching list by its
 * runtime type and ignore any other type. The lists are never created here, so both must be set
 * before add or remove is called, or those calls throw NullPointerException.
 */
package com.alvedex.android.clouddisk.bean;

import com.alvedex.android.clouddisk.constant.CheckMode;
import com.alvedex.android.clouddisk.interfaces.ICloud;

import java.io.Serializable;
import java.util.List;

public class CloudDisk implements Serializable {
    private String parentFolderId;                              // 父目录Id
    private String parentFolderName;                            // 父目录名称

    private boolean isSearchMode;                               // 是否搜索模式(搜索模式)
    /**
     * Defaults to an empty string, so the getter and toString give that instead of null until a
     * value is set.
     */
    private String contentForSearch = "";                               // 搜索内容(搜索模式)

    /**
     * Stays null until setCheckMode is called.
     */
    private CheckMode checkMode;

    private List<CloudFile> cloudFiles;
    private List<CloudFolder> cloudFolders;

    //region override methods
    @Override
    public String toString() {
        return "CloudDisk{" +
                "parentFolderId='" + parentFolderId + '\'' +
                ", parentFolderName='" + parentFolderName + '\'' +
                ", isSearchMode=" + isSearchMode +
                ", contentForSearch='" + contentForSearch + '\'' +
                ", checkMode=" + checkMode +
                ", cloudFiles=" + cloudFiles +
                ", cloudFolders=" + cloudFolders +
                '}';
    }
    //endregion
    //region public methods
    public void setCloudFiles(List<CloudFile> cloudFiles) {
        // Stores the caller's list itself, so later add and remove calls change that same list.
        this.cloudFiles = cloudFiles;
    }
    public void setCloudFolders(List<CloudFolder> cloudFolders) {
        this.cloudFolders = cloudFolders;
    }

    public List<CloudFile> getCloudFiles() {
        return cloudFiles;
    }
    public List<CloudFolder> getCloudFolders() {
        return cloudFolders;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public String getParentFolderName() {
        return parentFolderName;
    }

    public void setParentFolderName(String parentFolderName) {
        this.parentFolderName = parentFolderName;
    }

    public boolean isSearchMode() {
        return isSearchMode;
    }

    public void setIsSearchMode(boolean isSearchMode) {
        this.isSearchMode = isSearchMode;
    }

    public String getContentForSearch() {
        return contentForSearch;
    }

    public void setContentForSearch(String contentForSearch) {
        this.contentForSearch = contentForSearch;
    }

    public CheckMode getCheckMode() {
        return checkMode;
    }

    public void setCheckMode(CheckMode checkMode) {
        this.checkMode = checkMode;
    }

    public void add(ICloud iCloud) {
        // The instanceof checks pick the list; passing null matches neither branch and does
        // nothing.
        if (iCloud instanceof CloudFolder) {
            cloudFolders.add((CloudFolder) iCloud);
        } else if (iCloud instanceof CloudFile) {
            cloudFiles.add((CloudFile) iCloud);
        }
    }

    public void remove(ICloud iCloud) {
        if (iCloud instanceof CloudFolder) {
            // List.remove(Object) drops only the first element that is equal; CloudFolder has no
            // equals override, so only the same instance matches.
            cloudFolders.remove(iCloud);
        } else if (iCloud instanceof CloudFile) {
            cloudFiles.remove(iCloud);
        }
    }
    //endregion
}
