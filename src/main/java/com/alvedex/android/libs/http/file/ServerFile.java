/*
 * Mutable bean for one file record: id, name, MIME type, size and creation time, each null or zero
 * until set.
 */
package com.alvedex.android.libs.http.file;

/**
 * A file record of the file service, as its replies carry it.
 */
public class ServerFile {

    private String fileId;
    private String fileName;
    private String fileMimeType;
    /**
     * Byte count; FileUtil.formetFileSize can turn it into text such as "1.50KB".
     */
    private long fileSize;
    private long createTime;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileMimeType() {
        return fileMimeType;
    }

    public void setFileMimeType(String fileMimeType) {
        this.fileMimeType = fileMimeType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Leaves out the MIME type and creation time, so two records that differ only there print
        // alike.
        return "ServerFile{fileId=" + fileId + ", fileName=" + fileName + ", fileSize=" + fileSize + "}";
    }
}
