/*
 * Adapts a file message to the FileModel interface the transfer code works with. The constructor
 * copies name, size and the server file id (as url) from the message's content entity. It sets the
 * local folder from the common save path for files and uses the message's database id as the
 * unique transfer id. Setters let the transfer code replace these later.
 */
package com.brivazo.tt.filedownloader;

import com.alvedex.android.ioa.config.LibConstant;
import com.alvedex.android.libs.util.CommonUtil;
import com.brivazo.tt.filetransfer.FileModel;
import com.brivazo.tt.imservice.entity.FileContentEntity;
import com.brivazo.tt.imservice.entity.FileMessage;

/**
 * The file of a file message, downloaded into the app's file folder under its own name.
 */
public class FileEntity implements FileModel {
    private long _id;
    private String name;
    private long size;
    private String localPath;
    private String url;
    private String uniqueID;

    public FileEntity(FileMessage fileMessage) {
        // A null id becomes -1, so all such messages share the unique id "-1".
        _id = fileMessage.getId() == null ? -1 : fileMessage.getId();
        FileContentEntity contentEntity = fileMessage.getContentEntity();
        // Without a content entity, name and url stay null and size stays 0.
        if (contentEntity != null) {
            name = contentEntity.file_path;
            size = contentEntity.file_size;
            url = contentEntity.fileId;
        }
        localPath = CommonUtil.getSavePath(LibConstant.FILE_SAVE_TYPE_FILE);
        uniqueID = String.valueOf(_id);
    }

    /** The message's database id. */
    public long get_Id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getFileName() {
        return name;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getUniqueID() {
        return uniqueID;
    }

    @Override
    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setLocalPath(String filePath) {
        this.localPath = filePath;
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }
}
