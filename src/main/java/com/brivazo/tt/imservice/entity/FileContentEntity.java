/*
 * Serializable file message content. It holds the fields that identify and describe the shared
 * file, plus local state: status, transfer status, source file id and local path.
 */
package com.brivazo.tt.imservice.entity;

import java.io.Serializable;

public class FileContentEntity implements Serializable {
    /**
     * 用于下载文件
     */
    public String fileId;
    public String file_path;
    public long file_size;
    public long create_time;
    public int valid_time;

    /**
     * status 表示文件本身的状态，文件是否成功保存 fileStstus 表示兼顾文件的下载与原始文件的同步
     */
    public int status;
    public int fileStstus;
    public String sourceFileId;
    public String localFilePath;
}
