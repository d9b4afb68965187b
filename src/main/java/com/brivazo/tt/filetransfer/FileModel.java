/*
 * Describes one transferable file; getUniqueID supplies the key under which managers share
 * transfers.
 */
package com.brivazo.tt.filetransfer;

public interface  FileModel {
    void setUrl(String url);

    String getUrl();

    String getFileName();

    String getUniqueID();

    void setSize(long size);

    long getSize();

    void setLocalPath(String filePath);

    String getLocalPath();

    void setUniqueID(String uniqueID) ;
}
