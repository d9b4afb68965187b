/*
 * JSON payload of a file status message: the file's name and id, and the id of the message it
 * refers to.
 */
package com.brivazo.tt.imservice.entity;

public class FileStatusEntity {
    public String file_name;
    public String fileId;
    public int msgId;

    public FileStatusEntity(String file_name, String fileId, int msgId)
    {
        this.file_name = file_name;
        this.fileId = fileId;
        this.msgId = msgId;
    }

    public FileStatusEntity()
    {

    }
}
