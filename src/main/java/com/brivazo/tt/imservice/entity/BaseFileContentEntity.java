/*
 * Reduced form of file message content that holds only the fields that are sent over the network.
 */
package com.brivazo.tt.imservice.entity;

public class BaseFileContentEntity {
    public long create_time;
    public long file_size;
    public String file_path;
    public String fileId;
    public int valid_time;

    /**
     * Copies five fields and drops status, fileStstus, sourceFileId and localFilePath. A null
     * argument throws NullPointerException.
     */
    public static BaseFileContentEntity convert(FileContentEntity fileContentEntity) {
        BaseFileContentEntity baseFileContentEntity = new BaseFileContentEntity();
        baseFileContentEntity.create_time = fileContentEntity.create_time;
        baseFileContentEntity.file_path = fileContentEntity.file_path;
        baseFileContentEntity.file_size = fileContentEntity.file_size;
        baseFileContentEntity.valid_time = fileContentEntity.valid_time;
        baseFileContentEntity.fileId = fileContentEntity.fileId;
        return baseFileContentEntity;
    }
}
