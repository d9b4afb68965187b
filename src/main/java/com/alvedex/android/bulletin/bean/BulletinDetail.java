/*
 * Serializable data holder for one bulletin, filled from the list and detail replies and read by
 * the adapters and the detail screen. List rows read the id, subject, publisher, publishTime and
 * read flag, while the detail screen also shows content and atts. The nested entity describes one
 * attachment, and BModel.downloadFile passes its documentId on to the file service. Getters and
 * setters only store and return values, so no field is checked or defaulted.
 */
package com.alvedex.android.bulletin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One bulletin: a row of the bulletin list and, with content and atts, the detail reply.
 */
public class BulletinDetail implements Serializable {
    /**
     * bulletinId is the key sent to getBulletinDetail and markRead, and the list screen passes it
     * to the detail screen in an intent extra.
     */
    private String bulletinId;
    private String subject;
    private String content;
    private String publisher;
    /**
     * Both BulletinListAdapter and BulletinDetailActivity pass this value to TimeUtil.format with
     * the pattern yyyy-MM-dd HH:mm.
     */
    private long publishTime;
    /**
     * Drives the unread dot in the list. The list screen sets it to true locally on a tap, and the
     * detail screen sends markRead only when the detail reply has it false.
     */
    private boolean read;
    /**
     * The detail screen passes this list to AttachmentListView.setData exactly as received.
     */
    private List<BulletinAttsEntity> atts;

    public String getBulletinId() {
        return bulletinId;
    }

    public void setBulletinId(String bulletinId) {
        this.bulletinId = bulletinId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public List<BulletinAttsEntity> getAtts() {
        return atts;
    }

    public void setAtts(List<BulletinAttsEntity> atts) {
        this.atts = atts;
    }

    /**
     * 公告附件：documentId 为文件服务中的文件id，status 为 -1 时附件不可用
     */
    public static class BulletinAttsEntity implements Serializable {
        private String documentId;
        private String fileName;
        private long fileSize;
        private int status;

        public String getDocumentId() {
            return documentId;
        }

        public void setDocumentId(String documentId) {
            this.documentId = documentId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
