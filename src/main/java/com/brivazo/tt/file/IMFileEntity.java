/*
 * Holds the metadata for one file attached to an IM message and plugs it into the file-transfer
 * library as an AbsFileModel. The constructor copies name, times and size from the message's
 * FileContentEntity and picks the local path. The static factory builds an IMFileUploader or
 * IMFileDownloader around the entity. The message's database id becomes both uniqueID and _id, and
 * the downloader uses _id to reload the message row.
 */
package com.brivazo.tt.file;

import android.content.Context;
import android.text.TextUtils;

import com.alvedex.android.libs.file.filetransfer.AbsFileModel;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.FileModelFactory;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.util.CommonUtil;
import com.alvedex.android.libs.util.FileOpenUtil;
import com.brivazo.tt.imservice.entity.FileContentEntity;
import com.brivazo.tt.imservice.entity.FileMessage;

import java.io.File;

public class IMFileEntity extends AbsFileModel {
    /** 文件MIME类型 */
    String fileType;

    /** 文件id */
    String fileId;
    /** 原文件id */
    String sourcceFileId;

    String fileName;

    long fileSize;

    //唯一标识，取消息id
    String uniqueID;

    /** 文件创建时间 */
    long create_time;

    /** 文件有效时间 */
    int valid_time;

    /** 文件本地路径 */
    String localPath;

    /** 数据库 id */
    long _id;

    FileMessage fileMessage;

    /**
     * fileMessage must be non-null because getId is called on it. The localPath argument is used
     * only when the message has no content entity, but the MIME type is always derived from that
     * argument. Example: with no stored localFilePath, fileId "ab" and file_path "x/y.pdf", the
     * path becomes getSavePath(21) + separator + "abx_y.pdf".
     */
    public IMFileEntity(String userId, String localPath, String FildMeteID, FileMessage fileMessage) {
        super();
        this.fileType = FileOpenUtil.getMIMEType(localPath);
        this.fileId=FildMeteID;

        // uniqueID can later be replaced through setUniqueID, while _id keeps the message id.
        this.uniqueID=""+fileMessage.getId();
        this._id=fileMessage.getId();
        this.fileMessage=fileMessage;


        FileContentEntity contentEntity=fileMessage.getContentEntity();
        if(contentEntity!=null){
            this.fileName=contentEntity.file_path;
            this.create_time=contentEntity.create_time;
            this.valid_time=contentEntity.valid_time;
            this.fileSize=contentEntity.file_size;
        }

        // sourcceFileId is filled only when the content status is 2 and otherwise stays null.
        if(contentEntity!=null&&contentEntity.status==2){//原文件id
            this.sourcceFileId=contentEntity.sourceFileId;
        }

        if(contentEntity==null){
            this.localPath=localPath;
        }else if(TextUtils.isEmpty(contentEntity.localFilePath)){//本地文件路径
            this.localPath = CommonUtil.getSavePath(21) + File.separator+toLocalFileName(contentEntity.fileId+contentEntity.file_path);
        }else{
             this.localPath=contentEntity.localFilePath;
        }


    }

    /**
     * Turns both separator kinds into underscores, so the result is one file name inside the save
     * directory. A name of exactly "." or ".." becomes "_" or "__".
     */
    private static String toLocalFileName(String name) {
        String fileName = name.replace('/', '_').replace('\\', '_');
        if (".".equals(fileName) || "..".equals(fileName)) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    public long getMsgDbId() {
        return _id;
    }

    public String getFileType() {
        return fileType;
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
    public long getSize() {
        return fileSize;
    }

    @Override
    public void setSize(long entrySize) {
        this.fileSize = entrySize;
    }

    /**
     * No URL is kept: getUrl always returns null and setUrl discards its argument.
     */
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * One factory is shared by all entities. Each method casts its FileModel to IMFileEntity, so
     * it expects models of this class only.
     */
    private static final FileModelFactory sFileModelFactory = new FileModelFactory() {
        @Override
        public IFileTransfer newUploader(Context context, FileModel fileModel) {
            return new IMFileUploader(context, (IMFileEntity) fileModel);
        }

        @Override
        public IFileTransfer newDownloader(Context context, FileModel fileModel) {
            return new IMFileDownloader(context, (IMFileEntity) fileModel);
        }

    };


    @Override
    public FileModelFactory getFileModelFactory() {
        return sFileModelFactory;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getValid_time() {
        return valid_time;
    }

    public void setValid_time(int valid_time) {
        this.valid_time = valid_time;
    }

    public FileMessage getFileMessage() {
        return fileMessage;
    }

    public void setFileMessage(FileMessage fileMessage) {
        this.fileMessage = fileMessage;
    }

    public String getSourcceFileId() {
        return sourcceFileId;
    }

    public void setSourcceFileId(String sourcceFileId) {
        this.sourcceFileId = sourcceFileId;
    }
}
