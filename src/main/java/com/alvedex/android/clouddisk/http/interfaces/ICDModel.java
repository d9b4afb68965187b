/*
 * Declares the cloud-disk operations: list, search, upload, delete, download and storage-space
 * lookup. Each call returns an IDataRequestHandle for the running request and reports its outcome
 * through the callback passed in, and upload and download take progress callbacks.
 */
package com.alvedex.android.clouddisk.http.interfaces;

import com.alvedex.android.clouddisk.bean.CloudDisk;
import com.alvedex.android.clouddisk.bean.CloudFile;
import com.alvedex.android.clouddisk.bean.CloudSpace;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;

import java.util.List;

public interface ICDModel {

    IDataRequestHandle queryCloudFiles(String folderId, ICallbackBase<CloudDisk> handle);

    IDataRequestHandle searchCloudFiles(String folderId, String keyword,ICallbackBase<String> handle);

    IDataRequestHandle uploadCloudFile(String localPath,String folderID, String fileName, long fileSize, String fileMineType, IProgressCallback<CloudFile> handle);

    /**
     * Files and folders are passed as two separate lists of IDs.
     */
    IDataRequestHandle deleteCloudFiles(List<String> cloudFileIds,List<String> cloudFolders,ICallbackBase<Void> handle);

    IDataRequestHandle downloadCloudFile(String localPath,List<String> cloudFileIds,List<String> cloudFolders,IProgressCallback<Void> handle);

    IDataRequestHandle getCloudSpace(ICallbackBase<CloudSpace> handle);
}
