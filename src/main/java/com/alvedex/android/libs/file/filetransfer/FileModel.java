/*
 * Describes one file to transfer: local path, URL, name, size, the unique ID managers use as their
 * map key, and the factory building its transfers.
 */
package com.alvedex.android.libs.file.filetransfer;

import java.io.Serializable;

/**
 * 文件传输模型
 */
public interface FileModel extends Serializable {

    public FileModelFactory getFileModelFactory();
    /**
     * 文件的全路径
     */
    public String getLocalPath();

    public void setLocalPath(String localPath);


    public String getUrl();

    public void setUrl(String url);

    public String getUniqueID();
    public void setUniqueID(String uniqueID);
    public String getFileName();

    public long getSize();


    void setSize(long size);

}
