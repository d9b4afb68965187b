/*
 * Serializable record of one mail attachment: ids, names, a display size and a byte size, its
 * source, and upload state. uploadFinish, isFailed, maxSize and uploadSize track progress while
 * the attachment uploads. The server's JSON "data" value lands in filePath.
 */
package com.alvedex.android.mail.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AttachmentModel extends BaseModel implements Serializable {


    private static final long serialVersionUID = 1L;


    public String mailUid;

    public String attachFileId;

    /**
     * fastjson fills filePath from the response key "data", not from a key named filePath.
     */
    @JSONField(name = "data")
    public String filePath;
    public String attachCid;//阅读邮件时附件的CID

    public String attachmentPath;

    public String attachmentName;//附件名称

    public String rename;

    public String attachmentSizeDisplay;//文件大小 字符类型

    public long attachmentSize;//附件大小

    public int attachmentFrom;//附件来源

    public String attachmentFile;//附件文件

    /**
     * Both flags start false and only change when upload code sets them.
     */
    public boolean uploadFinish = false;

    public boolean isFailed = false;

    /**
     * 进度条总数
     */
    public long maxSize;
    /**
     * 当前进度
     */
    public long uploadSize;


    /**
     * Sets only the name and the display size; ids, paths and numeric sizes keep their defaults
     * until assigned.
     */
    public AttachmentModel(String attachName, String attachmentSizeDisplay) {//长度显示类型，，如 1.5M
        this.attachmentName = attachName;
        this.attachmentSizeDisplay = attachmentSizeDisplay;
    }

    public AttachmentModel() {
    }

    @Override
    public String toString() {
        // Meant for logging; mailUid, rename and isFailed are not included.
        return "AttachmentModel{" +
                "filePath='" + filePath + '\'' +
                ", attachmentName='" + attachmentName + '\'' +
                ", attachmentPath='" + attachmentPath + '\'' +
                ", attachmentSizeDisplay='" + attachmentSizeDisplay + '\'' +
                ", attachmentSize=" + attachmentSize +
                ", attachmentFrom=" + attachmentFrom +
                ", attachmentFile='" + attachmentFile + '\'' +
                ", attachCid='" + attachCid + '\'' +
                ", attachFileId='" + attachFileId + '\'' +
                ", uploadFinish=" + uploadFinish +
                ", maxSize=" + maxSize +
                ", uploadSize=" + uploadSize +
                '}';
    }
}
