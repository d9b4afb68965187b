/*
 * Serializable record for one file attached to a workflow case, carrying its identity, creator,
 * size, draft and status codes, the case and step it belongs to, and per-action flags. A file
 * added on the device is marked by isLocal and localPath, which stay false and null on other
 * records. Every member is a plain field with a setter and getter; nothing is validated or
 * derived.
 */
package com.alvedex.android.workflow.bean;

import java.io.Serializable;

public class Attachment implements Serializable {
    private String attId;
    private String creatorId;
    private String creatorUsername;
    private String creatorFullName;
    private long createTime;
    private String stepName;
    /**
     * Typed Object, so callers must check its runtime type before using it.
     */
    private Object url;
    private String fileName;
    /**
     * Stored as long, but setFileSize takes an int, so a size set through it never exceeds
     * 2,147,483,647 bytes, about 2 GiB.
     */
    private long fileSize;
    /**
     * Int code rather than a boolean; 0 until set.
     */
    private int isDraft;
    private String documentId;
    private int status;
    /**
     * 附件删除人名字
     */
    private String deletorFullName;
    /**
     * These four action flags read false until their setters run.
     */
    private boolean downloadAtt;
    private boolean deleteAtt;
    private boolean viewAtt;
    private boolean cancelDeleteAtt;

    //本地文件路径
    private String localPath;
    //是否是本地添加的文件
    private boolean isLocal;

    private String domainId;

    /**
     * Typed Object like url; toString leaves it out.
     */
    private Object scope;

    private String caseId;

    private String stepId;

    private String stepKey;

    /**
     * Prints only the first twelve fields; deletorFullName, the action flags, localPath, isLocal,
     * domainId, scope, caseId, stepId and stepKey are left out of the output.
     */
    @Override
    public String toString() {
        return "Attachment{" +
                "attId='" + attId + '\'' +
                ", creatorId='" + creatorId + '\'' +
                ", creatorUsername='" + creatorUsername + '\'' +
                ", creatorFullName='" + creatorFullName + '\'' +
                ", createTime=" + createTime +
                ", stepName='" + stepName + '\'' +
                ", url=" + url +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", isDraft=" + isDraft +
                ", documentId='" + documentId + '\'' +
                ", status=" + status +
                '}';
    }

    public void setAttId(String attId) {
        this.attId = attId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorUsername(String creatorUsername) {
        this.creatorUsername = creatorUsername;
    }

    public void setCreatorFullName(String creatorFullName) {
        this.creatorFullName = creatorFullName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public void setUrl(Object url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The int widens to long on assignment, e.g. 1048576 stays 1048576.
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setIsDraft(int isDraft) {
        this.isDraft = isDraft;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAttId() {
        return attId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorUsername() {
        return creatorUsername;
    }

    public String getCreatorFullName() {
        return creatorFullName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getStepName() {
        return stepName;
    }

    public Object getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getIsDraft() {
        return isDraft;
    }

    public String getDocumentId() {
        return documentId;
    }

    public int getStatus() {
        return status;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * This getter is named isLocal while its setter is setIsLocal; the other flags here use
     * get-prefixed getters.
     */
    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setScope(Object scope) {
        this.scope = scope;
    }

    /**
     * caseId, stepId and stepKey are set independently and are not checked against one another or
     * against documentId.
     */
    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public void setStepKey(String stepKey) {
        this.stepKey = stepKey;
    }

    public String getDomainId() {
        return domainId;
    }

    public Object getScope() {
        return scope;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getStepId() {
        return stepId;
    }

    public String getStepKey() {
        return stepKey;
    }

    public void setDeletorFullName(String deletorFullName) {
        this.deletorFullName = deletorFullName;
    }

    public void setDownloadAtt(boolean downloadAtt) {
        this.downloadAtt = downloadAtt;
    }

    public void setDeleteAtt(boolean deleteAtt) {
        this.deleteAtt = deleteAtt;
    }

    public void setViewAtt(boolean viewAtt) {
        this.viewAtt = viewAtt;
    }

    public void setCancelDeleteAtt(boolean cancelDeleteAtt) {
        this.cancelDeleteAtt = cancelDeleteAtt;
    }

    public String getDeletorFullName() {
        return deletorFullName;
    }

    public boolean getDownloadAtt() {
        return downloadAtt;
    }

    public boolean getDeleteAtt() {
        return deleteAtt;
    }

    public boolean getViewAtt() {
        return viewAtt;
    }

    public boolean getCancelDeleteAtt() {
        return cancelDeleteAtt;
    }
}
