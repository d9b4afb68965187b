/*
 * Wraps the file server's HTTP endpoints as asynchronous calls. Each call returns an
 * IDataRequestHandle around the client's RequestHandle and reports through a callback the caller
 * supplies. Every method follows the same path. It fills a RequestParams with the request fields,
 * then passes it with an endpoint path to FileUrlHelper.buildUrlMd5, which puts the fields, a
 * timestamp and a signature into the query string. It then hands that URL to the shared
 * AlvedexHttpClient. The response handler it picks decides what cb receives: one ServerFile or
 * Long, a list of ServerFile, no payload, or bytes written to a local file. Upload methods send
 * the local file as a multipart part named is, while all metadata travels in the URL.
 */
package com.alvedex.android.libs.http.file;

import android.content.Context;

import com.alvedex.android.libs.http.AlvedexDataRequestHandle;
import com.alvedex.android.libs.http.AlvedexHttpClient;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.http.handler.BaseHttpResponseHandler;
import com.alvedex.android.libs.http.handler.FileDownloadHttpResponseHandler;
import com.alvedex.android.libs.http.handler.FileUploadHttpResponseHandler;
import com.alvedex.android.libs.http.handler.ListHttpResponseHandler;
import com.alvedex.android.libs.http.handler.ObjectHttpResponseHandler;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.URLEncodeUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 文件相关服务
 */
public class FileService implements IFileService {

    Logger logger = Logger.getLogger(FileService.class);

    /**
     * Passed to every response handler and to AlvedexValidate when a failure message is built. For
     * the shared instance, this is the context from the first getInstance call.
     */
    private Context mContext;
    /**
     * Shared HTTP client obtained once at construction; every request in this class goes through
     * it.
     */
    private AlvedexHttpClient mClient;

    private String mUsername;
    /**
     * The constructor is public, so instances made with new exist beside the one getInstance
     * returns. Each instance fetches the client with its own context.
     */
    public FileService(Context context) {
        this.mContext = context;

        mClient = AlvedexHttpClient.getInstance(context);
    }

    /**
     * volatile, so a thread that reads the field outside the lock sees a fully built FileService
     * once another thread has published it.
     */
    private static volatile FileService mInstance;
    /**
     * Double-checked locking. The unlocked test skips the lock once the instance exists. The
     * second test inside the lock stops two threads that both saw null from creating two
     * instances. Every later call returns the first instance and ignores its own context argument.
     */
    public static FileService getInstance(Context context) {
        if (null == mInstance) {
            synchronized (FileService.class) {
                if (null == mInstance) {
                    mInstance = new FileService(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * RequestParams.put rejects a missing local file with FileNotFoundException. That is turned
     * into the same sequence a failed request gives: onStart, onFailed with UNKNOWN_ERROR, then
     * onFinish. In that case no request is sent and the method returns null, so callers must check
     * the handle before using it.
     */
    @Override
    public IDataRequestHandle uploadTemp(String curUserId, String localFile, String fileName, String fileMimeType, long fileSize, String userId, String groupId, String orgId, String source, String fileClass, IProgressCallback<ServerFile> cb) {
        AlvedexDataRequestHandle handle = null;
        try {
            File srcFile = new File(localFile);
            RequestParams fileParams = new RequestParams();
            // Only the file goes in fileParams, which becomes the multipart body; every other
            // field goes in params, which ends up in the URL.
            fileParams.put("is", srcFile, "multipart/form-data");

            RequestParams params = new RequestParams();
            // fileName and fileMimeType are passed through URLEncodeUtil with UTF-8 before
            // entering the query string. The id and scope fields below are put as given.
            params.put("fileName", URLEncodeUtil.encode(fileName, "UTF-8"));
            params.put("fileMimeType", URLEncodeUtil.encode(fileMimeType, "UTF-8"));
            params.put("fileSize", fileSize);
            params.put("userId", userId);
            params.put("groupId", groupId);
            params.put("orgId", orgId);
            params.put("source", source);
            params.put("fileClass", fileClass);

            // buildUrlMd5 adds t and s to this same params object and renders it at once. All
            // fields must therefore be set before this call; anything put later would not appear
            // in the URL.
            String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_UPLOAD_TEMP, params);
            // The handler parses the server reply as a ServerFile and delivers it to cb.
            RequestHandle requestHandle = mClient.uploadFile(url, fileParams, new FileUploadHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
            handle = new AlvedexDataRequestHandle(requestHandle);
        } catch (FileNotFoundException e) {
            cb.onStart();
            cb.onFailed(ResultCodeConstant.UNKNOWN_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.UNKNOWN_ERROR));
            cb.onFinish();
        }

        // Null when the file could not be attached; otherwise wraps the running upload.
        return handle;
    }

    /**
     * Same flow and failure handling as uploadTemp, with an extra filePath field sent to the
     * uploadTempToPath endpoint. filePath is put as given, without the encoding applied to
     * fileName.
     */
    @Override
    public IDataRequestHandle uploadTempToPath(String curUserId, String localFile, String fileName, String fileMimeType, long fileSize, String filePath, String userId, String groupId, String orgId, String source, String fileClass, IProgressCallback<ServerFile> cb) {
        AlvedexDataRequestHandle handle = null;
        try {
            File srcFile = new File(localFile);
            RequestParams fileParams = new RequestParams();
            fileParams.put("is", srcFile, "multipart/form-data");

            RequestParams params = new RequestParams();
            params.put("fileName", URLEncodeUtil.encode(fileName, "UTF-8"));
            params.put("fileMimeType", URLEncodeUtil.encode(fileMimeType, "UTF-8"));
            params.put("fileSize", fileSize);
            params.put("filePath", filePath);
            params.put("userId", userId);
            params.put("groupId", groupId);
            params.put("orgId", orgId);
            params.put("source", source);
            params.put("fileClass", fileClass);

            String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_UPLOAD_TEMP_TO_PATH, params);
            RequestHandle requestHandle = mClient.uploadFile(url, fileParams, new FileUploadHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
            handle = new AlvedexDataRequestHandle(requestHandle);
        } catch (FileNotFoundException e) {
            cb.onStart();
            cb.onFailed(ResultCodeConstant.UNKNOWN_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.UNKNOWN_ERROR));
            cb.onFinish();
        }

        return handle;
    }

    /**
     * Sends the source fileId and the target scope fields to the copyTemp endpoint. The body is
     * null, so all data rides in the signed URL. The reply is parsed as a ServerFile.
     */
    @Override
    public IDataRequestHandle copyTemp(String curUserId, String fileId, String targetUserId, String targetGroupId, String targetOrgId, String targetSource, String targetFileClass, ICallbackBase<ServerFile> cb) {
        RequestParams params = new RequestParams();
        params.put("fileId", fileId);
        params.put("targetUserId", targetUserId);
        params.put("targetGroupId", targetGroupId);
        params.put("targetOrgId", targetOrgId);
        params.put("targetSource", targetSource);
        params.put("targetFileClass", targetFileClass);
        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_COPY_TEMP, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new ObjectHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Fetches the server's record for one temp fileId and hands cb a single parsed ServerFile.
     */
    @Override
    public IDataRequestHandle getTempFile(String curUserId, String fileId, ICallbackBase<ServerFile> cb) {
        RequestParams params = new RequestParams();
        params.put("fileId", fileId);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_GET_TEMP_FILE, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new ObjectHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * BaseHttpResponseHandler carries no payload type, so the Void callback only learns success or
     * failure.
     */
    @Override
    public IDataRequestHandle deleteTempFile(String curUserId, String fileId, ICallbackBase<Void> cb) {
        RequestParams params = new RequestParams();
        params.put("fileId", fileId);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_DELETE_TEMP_FILE, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new BaseHttpResponseHandler(mContext, cb));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * The whole list goes under the single key fileIds in the signed query string; the reply
     * carries no payload.
     */
    @Override
    public IDataRequestHandle deleteTempFiles(String curUserId, List<String> fileIds, ICallbackBase<Void> cb) {
        RequestParams params = new RequestParams();
        params.put("fileIds", fileIds);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_DELETE_TEMP_FILES, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new BaseHttpResponseHandler(mContext, cb));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Sends folderName, folderPath and the owner scope fields to the createFolder endpoint. The
     * reply goes through BaseHttpResponseHandler, the same handler the delete calls use.
     */
    @Override
    public IDataRequestHandle createFolder(String curUserId, String folderName, String folderPath, String userId, String groupId, String orgId, String source, String fileClass, ICallbackBase<String> cb) {
        RequestParams params = new RequestParams();
        params.put("folderName", folderName);
        params.put("folderPath", folderPath);
        params.put("userId", userId);
        params.put("groupId", groupId);
        params.put("orgId", orgId);
        params.put("source", source);
        params.put("fileClass", fileClass);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_CREATE_FOLDER, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new BaseHttpResponseHandler(mContext, cb));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Takes the same scope fields as createFolder but only folderPath to locate the folder, with
     * no folderName.
     */
    @Override
    public IDataRequestHandle deleteFolder(String curUserId, String folderPath, String userId, String groupId, String orgId, String source, String fileClass, ICallbackBase<Void> cb) {
        RequestParams params = new RequestParams();
        params.put("folderPath", folderPath);
        params.put("userId", userId);
        params.put("groupId", groupId);
        params.put("orgId", orgId);
        params.put("source", source);
        params.put("fileClass", fileClass);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_DELETE_FOLDER, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new BaseHttpResponseHandler(mContext, cb));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Same request and failure handling as uploadTemp against the upload endpoint. This is the one
     * upload that logs its final URL at debug level, and that URL includes the t timestamp and s
     * signature.
     */
    @Override
    public IDataRequestHandle upload(String curUserId, String localFile, String fileName, String fileMimeType, long fileSize, String userId, String groupId, String orgId, String source, String fileClass, IProgressCallback<ServerFile> cb) {
        AlvedexDataRequestHandle handle = null;
        try {
            File srcFile = new File(localFile);
            RequestParams fileParams = new RequestParams();
            fileParams.put("is", srcFile, "multipart/form-data");

            RequestParams params = new RequestParams();
            params.put("fileName", URLEncodeUtil.encode(fileName, "UTF-8"));
            params.put("fileMimeType", URLEncodeUtil.encode(fileMimeType, "UTF-8"));
            params.put("fileSize", fileSize);
            params.put("userId", userId);
            params.put("groupId", groupId);
            params.put("orgId", orgId);
            params.put("source", source);
            params.put("fileClass", fileClass);

            String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_UPLOAD_FILE, params);
            logger.d("upload: " + url);
            RequestHandle requestHandle = mClient.uploadFile(url, fileParams, new FileUploadHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
            handle = new AlvedexDataRequestHandle(requestHandle);
        } catch (FileNotFoundException e) {
            cb.onStart();
            cb.onFailed(ResultCodeConstant.UNKNOWN_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.UNKNOWN_ERROR));
            cb.onFinish();
        }

        return handle;
    }

    /**
     * Same as upload plus a filePath field, sent to the uploadToPath endpoint; failure handling
     * matches uploadTemp.
     */
    @Override
    public IDataRequestHandle uploadToPath(String curUserId, String localFile, String fileName, String fileMimeType, long fileSize, String filePath, String userId, String groupId, String orgId, String source, String fileClass, IProgressCallback<ServerFile> cb) {
        AlvedexDataRequestHandle handle = null;
        try {
            File srcFile = new File(localFile);
            RequestParams fileParams = new RequestParams();
            fileParams.put("is", srcFile, "multipart/form-data");

            RequestParams params = new RequestParams();
            params.put("fileName", URLEncodeUtil.encode(fileName, "UTF-8"));
            params.put("fileMimeType", URLEncodeUtil.encode(fileMimeType, "UTF-8"));
            params.put("fileSize", fileSize);
            params.put("filePath", filePath);
            params.put("userId", userId);
            params.put("groupId", groupId);
            params.put("orgId", orgId);
            params.put("source", source);
            params.put("fileClass", fileClass);

            String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_UPLOAD_TO_PATH, params);
            RequestHandle requestHandle = mClient.uploadFile(url, fileParams, new FileUploadHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
            handle = new AlvedexDataRequestHandle(requestHandle);
        } catch (FileNotFoundException e) {
            cb.onStart();
            cb.onFailed(ResultCodeConstant.UNKNOWN_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.UNKNOWN_ERROR));
            cb.onFinish();
        }

        return handle;
    }

    /**
     * Sends one fileId to createFile and parses the reply as a single ServerFile; createFiles is
     * the list form.
     */
    @Override
    public IDataRequestHandle createFile(String curUserId, String fileId, ICallbackBase<ServerFile> cb) {
        RequestParams params = new RequestParams();
        params.put("fileId", fileId);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_CREATE_FILE, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new ObjectHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * ListHttpResponseHandler parses the reply as a list of ServerFile for cb.
     */
    @Override
    public IDataRequestHandle createFiles(String curUserId, List<String> fileIds, ICallbackBase<List<ServerFile>> cb) {
        RequestParams params = new RequestParams();
        params.put("fileIds", fileIds);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_CREATE_FILES, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new ListHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    @Override
    public IDataRequestHandle download(String curUserId, String localFilePath, String fileName, String fileId, IProgressCallback<Void> cb) {
        // Logs the local target path before the request is built; the signed URL is logged
        // separately below.
        logger.d("downloadFile : " + localFilePath);

        RequestParams params = new RequestParams();
        params.put("fileId", fileId);

        File targetFile = new File(localFilePath);
        // The parent directory is created before the request starts, because the handler writes
        // the response into targetFile and needs its folder to exist.
        FileUtil.createDir(targetFile.getParent());

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_DOWNLOAD_FILE, params);
        logger.d("download: " + url);
        // FileDownloadHttpResponseHandler writes the response body to targetFile and reports
        // through cb; the Void type means cb gets no parsed value.
        RequestHandle requestHandle = mClient.downloadFile(url, null, 0L, -1L, new FileDownloadHttpResponseHandler(targetFile, mContext, cb));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Sends several fileIds plus a filePath in one request. The single response body is saved at
     * localFilePath, with the parent directory prepared as in download.
     */
    @Override
    public IDataRequestHandle downloadByZip(String curUserId, String localFilePath, List<String> fileIds, String filePath, IProgressCallback<Void> cb) {
        logger.d("downloadFile : " + localFilePath);

        RequestParams params = new RequestParams();
        params.put("fileIds", fileIds);
        params.put("filePath", filePath);

        File targetFile = new File(localFilePath);
        FileUtil.createDir(targetFile.getParent());

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_DOWNLOAD_BY_ZIP, params);
        RequestHandle requestHandle = mClient.downloadFile(url, null, 0L, -1L, new FileDownloadHttpResponseHandler(targetFile, mContext, cb));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Same fields as copyTemp but sent to the copy endpoint, and with mClient.post rather than
     * postJson.
     */
    @Override
    public IDataRequestHandle copy(String curUserId, String fileId, String targetUserId, String targetGroupId, String targetOrgId, String targetSource, String targetFileClass, ICallbackBase<ServerFile> cb) {
        RequestParams params = new RequestParams();
        params.put("fileId", fileId);
        params.put("targetUserId", targetUserId);
        params.put("targetGroupId", targetGroupId);
        params.put("targetOrgId", targetOrgId);
        params.put("targetSource", targetSource);
        params.put("targetFileClass", targetFileClass);
        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_COPY, params);
        RequestHandle requestHandle = mClient.post(url, null, new ObjectHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Uses mClient.post, like copy and the two limit queries, and parses the reply as one
     * ServerFile.
     */
    @Override
    public IDataRequestHandle getFile(String curUserId, String fileId, ICallbackBase<ServerFile> cb) {
        RequestParams params = new RequestParams();
        params.put("fileId", fileId);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_GET_FILE, params);
        RequestHandle requestHandle = mClient.post(url, null, new ObjectHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Sends one fileId; as with the other deletes, the Void callback only hears success or
     * failure.
     */
    @Override
    public IDataRequestHandle deleteFile(String curUserId, String fileId, ICallbackBase<Void> cb) {
        RequestParams params = new RequestParams();
        params.put("fileId", fileId);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_DELETE_FILE, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new BaseHttpResponseHandler(mContext, cb));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * 批量删除文件
     * @param fileIds
     * @param cb
     */
    @Override
    public IDataRequestHandle deleteFiles(String curUserId, List<String> fileIds, ICallbackBase<Void> cb) {
        // The list is sent under one key, fileIds, in the signed query string.
        RequestParams params = new RequestParams();
        params.put("fileIds", fileIds);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_DELETE_FILES, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new BaseHttpResponseHandler(mContext, cb));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * The three query methods differ only in their single scope key and endpoint; each parses the
     * reply as a list of ServerFile.
     */
    @Override
    public IDataRequestHandle queryFilesByUserId(String curUserId, String userId, ICallbackBase<List<ServerFile>> cb) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_QUERY_FILES_BY_OWNER_ID, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new ListHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    @Override
    public IDataRequestHandle queryFilesByGroupId(String curUserId, String groupId, ICallbackBase<List<ServerFile>> cb) {
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_QUERY_FILES_BY_GROUP_ID, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new ListHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    @Override
    public IDataRequestHandle queryFilesByOrgId(String curUserId, String orgId, ICallbackBase<List<ServerFile>> cb) {
        RequestParams params = new RequestParams();
        params.put("orgId", orgId);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_QUERY_FILES_BY_ORG_ID, params);
        RequestHandle requestHandle = mClient.postJson(url, null, new ListHttpResponseHandler<ServerFile>(mContext, cb, ServerFile.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * source is the only field besides the signature. The reply is parsed into one Long for cb.
     */
    @Override
    public IDataRequestHandle getFileLimitSize(String curUserId, String source, ICallbackBase<Long> cb) {
        RequestParams params = new RequestParams();
        params.put("source", source);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_GET_FILE_LIMIT_SIZE, params);
        RequestHandle requestHandle = mClient.post(url, null, new ObjectHttpResponseHandler<Long>(mContext, cb, Long.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    /**
     * Same request shape as getFileLimitSize, sent to the image limit endpoint.
     */
    @Override
    public IDataRequestHandle getImageLimitSize(String curUserId, String source, ICallbackBase<Long> cb) {
        RequestParams params = new RequestParams();
        params.put("source", source);

        String url = FileUrlHelper.buildUrlMd5(curUserId, FileUrlHelper.URL_GET_IMAGE_LIMIT_SIZE, params);
        RequestHandle requestHandle = mClient.post(url, null, new ObjectHttpResponseHandler<Long>(mContext, cb, Long.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }
}
