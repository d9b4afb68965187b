/*
 * Issues the cloud-disk HTTP requests through the shared AlvedexHttpClient and turns each response
 * into callback events. One process-wide instance holds the logged-in user, set by init and
 * cleared by reset, alongside the context used for handlers and error messages. Simple calls hand
 * parsing to ObjectHttpResponseHandler or BaseHttpResponseHandler. Upload and download use their
 * own anonymous handlers, which forward start, progress, failure, success, cancel and finish to
 * the caller's progress callback. Each method wraps the library RequestHandle in an
 * AlvedexDataRequestHandle, except that upload returns null when the local file cannot be opened.
 */
package com.alvedex.android.clouddisk.http.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.clouddisk.bean.CloudDisk;
import com.alvedex.android.clouddisk.bean.CloudFile;
import com.alvedex.android.clouddisk.bean.CloudSpace;
import com.alvedex.android.clouddisk.http.helper.CDUrlHelper;
import com.alvedex.android.clouddisk.http.interfaces.ICDModel;
import com.alvedex.android.libs.http.AlvedexDataRequestHandle;
import com.alvedex.android.libs.http.AlvedexHttpClient;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.http.bean.ErrCode;
import com.alvedex.android.libs.http.bean.ResultObject;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.handler.BaseHttpResponseHandler;
import com.alvedex.android.libs.http.handler.ObjectHttpResponseHandler;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.URLEncodeUtil;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class CDModel implements ICDModel {
    /**
     * Both fields are null until init runs and again after reset. Every request method passes
     * mUsername to CDUrlHelper.buildUrl.
     */
    private User mUser;
    private String mUsername;

    /**
     * Context from the first getInstance call, used to build response handlers and to look up
     * error messages.
     */
    private Context mContext;
    private AlvedexHttpClient mClient;
    private Logger logger = Logger.getLogger(CDModel.class);

    /**
     * The single shared instance. CDRetryModel also obtains it through getInstance, so a user set
     * by init is seen by both.
     */
    private static CDModel mInstance;

    private CDModel(Context ctx) {
        mContext = ctx;
        mClient = AlvedexHttpClient.getInstance(ctx);
    }

    /**
     * Creates the single instance lazily under a class lock. The context given on later calls is
     * ignored, so the first caller's context is the one kept.
     */
    public static CDModel getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (CDModel.class) {
                if (mInstance == null) {
                    mInstance = new CDModel(ctx);
                }
            }
        }
        return mInstance;
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Reads user.getUsername() right away, so user must not be null.
     */
    public void init(User user) {
        this.mUser = user;
        this.mUsername = user.getUsername();
    }

    public void reset() {
        this.mUser = null;
        this.mUsername = null;
    }

    @Override
    public IDataRequestHandle queryCloudFiles(String folderId, ICallbackBase<CloudDisk> callback) {
        // Sends folderId as a form field, and ObjectHttpResponseHandler parses the reply into a
        // CloudDisk before the callback sees it.
        RequestParams params = new RequestParams();
        params.put("folderId", folderId);
        RequestHandle handle = mClient.postForm(CDUrlHelper.buildUrl(
                mUsername, CDUrlHelper.URL_QUERY_CLOUD_FILES), params, new
                ObjectHttpResponseHandler<>(
                mContext, callback, CloudDisk.class));
        return new AlvedexDataRequestHandle(handle);
    }

    @Override
    public IDataRequestHandle searchCloudFiles(String folderId, String keyword, ICallbackBase<String> handle) {
        RequestParams params = new RequestParams();
        // The keyword is run through URLEncodeUtil with UTF-8 before it goes into the form fields.
        // The search result reaches the callback as a plain String.
        keyword = URLEncodeUtil.encode(keyword,"UTF-8");
        params.put("folderId", folderId);
        params.put("keyword", keyword);
        RequestHandle requestHandle = mClient.postForm(CDUrlHelper.buildUrl(
                mUsername, CDUrlHelper.URL_SEARCH_CLOUD_FILES), params, new
                ObjectHttpResponseHandler<>(
                mContext, handle, String.class));
        return new AlvedexDataRequestHandle(requestHandle);
    }

    @Override
    public IDataRequestHandle uploadCloudFile(String localPath, String folderId, String
            fileName, long fileSize, String fileMineType, final
    IProgressCallback<CloudFile> callback) {

        try {
            final File file = new File(localPath);

            // The name is encoded as UTF-8 here because it ends up in the query string built by
            // CDUrlHelper, which itself only swaps spaces for '+'.
            fileName = URLEncodeUtil.encode(fileName, "UTF-8");

            // Metadata travels in the URL query string and only the file itself goes in the
            // multipart body, so the two sets of params are built separately.
            RequestParams urlParams = new RequestParams();
            urlParams.put("folderId", folderId);
            urlParams.put("fileName", fileName);
            // fileSize is the caller's value, not read from the File. onProgress logs
            // file.length() next to the transfer totals for comparison.
            urlParams.put("fileSize", fileSize);
            urlParams.put("fileMimeType", fileMineType);
            logger.d("params = " + urlParams);

            RequestParams bodyParams = new RequestParams();
            // Putting a File into the params throws FileNotFoundException when the path does not
            // exist. In that case this method returns null and the callback gets onStart, onFailed
            // and onFinish.
            bodyParams.put("file", file, "multipart/form-data");
            logger.d("params2 = " + bodyParams);

            String url = CDUrlHelper.buildUrl(mUsername,
                    CDUrlHelper.URL_UPLOAD_CLOUD_FILE, urlParams);
            RequestHandle handle = mClient.uploadFile(url, bodyParams, new
                    TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    logger.d("file = " + file);
                    // Forwarding here means the caller's start event fires when the HTTP layer
                    // begins the request, not when uploadCloudFile is called.
                    callback.onStart();
                }

                @Override
                public void onFailure(int i, Header[] headers, String s,
                                      Throwable throwable) {
                    logger.d("onFailure");
                    // The HTTP status is mapped to a local error code, and the message for that
                    // code is looked up with the stored context.
                    int errCode = AlvedexValidate.getFailureCode(i);
                    callback.onFailed(errCode, AlvedexValidate
                            .getFailureMsg(
                                    mContext, errCode));
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    logger.d("onSuccess response : " + s);
                    // parse 失败问题处理
                    ResultObject resultObject = null;
                    try {
                        resultObject =
                                JSON.parseObject(s, ResultObject.class);
                    } catch (Exception e) {
                        // JSON_PARSE_ERROR is the local code for a response body that is not
                        // valid JSON. Returning here keeps the success path from running on an
                        // unparsed result.
                        int errCode = ResultCodeConstant.JSON_PARSE_ERROR;
                        callback.onFailed(errCode, AlvedexValidate
                                .getFailureMsg(
                                        mContext, errCode));
                        return;
                    }
                    // Parsing has two stages. The body is a ResultObject envelope, and only when
                    // AlvedexValidate accepts it is its data field, itself a JSON string, parsed
                    // into the CloudFile handed to onSuccess. A rejected envelope yields its own
                    // error code and message instead.
                    if (AlvedexValidate.isSuccess(resultObject)) {
                        String data = resultObject.getData();
                        logger.d("data = " + data);
                        CloudFile cloudFile = JSON.parseObject(data, CloudFile.class);
                        logger.d("cloudFile = " + cloudFile);
                        callback.onSuccess(cloudFile);
                    } else {
                        callback.onFailed(AlvedexValidate
                                .getErrCode(resultObject),
                                AlvedexValidate.getErrMsg(mContext,
                                        resultObject));
                    }
                }

                @Override
                public void onCancel() {
                    logger.d("onCancel");
                    // Cancellation is forwarded as its own event, separate from onFailed.
                    callback.onCancel();
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    logger.d("onProgress: bytesWritten " + bytesWritten +
                            "  totalSize:" + totalSize + " fileSize:" +
                            file
                                    .length());
                    callback.onProgressUpdate(bytesWritten, totalSize);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    callback.onFinish();
                }
            });
            return new AlvedexDataRequestHandle(handle);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onStart();
            // The missing-file case is reported as UNKNOWN_ERROR, using the same message lookup as
            // HTTP failures.
            callback.onFailed(ResultCodeConstant.UNKNOWN_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.UNKNOWN_ERROR));
            callback.onFinish();
        }
        return null;

    }

    @Override
    public IDataRequestHandle deleteCloudFiles(List<String> cloudFiles, List<String> cloudFolders, ICallbackBase<Void> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // The lists become a JSON body such as {"cloudFileIds":["f1"],"cloudFolderIds":["d1"]},
        // where the second key is cloudFolderIds even though the parameter is named cloudFolders.
        // BaseHttpResponseHandler handles the reply, and success carries no data.
        params.put("cloudFileIds", cloudFiles);
        params.put("cloudFolderIds", cloudFolders);
        String json = JSON.toJSONString(params);
        RequestHandle handle = mClient.postJson(CDUrlHelper.buildUrl(
                mUsername, CDUrlHelper.URL_DELETE_CLOUD_FILES), json, new
                BaseHttpResponseHandler(
                mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    @Override
    public IDataRequestHandle downloadCloudFile(final String
                                                        localPath, List<String> cloudFiles, List<String> cloudFolders,
                                                final IProgressCallback<Void> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // Uses the same JSON body shape as deleteCloudFiles, sent to the download endpoint.
        params.put("cloudFileIds", cloudFiles);
        params.put("cloudFolderIds", cloudFolders);
        String json = JSON.toJSONString(params);


        final File file = new File(localPath);
        // The parent directory of localPath is created first because FileAsyncHttpResponseHandler
        // writes the response straight into that file.
        FileUtil.createDir(file.getParent());

        String url = CDUrlHelper.buildUrl(mUsername, CDUrlHelper.URL_DOWNLOAD_CLOUD_FILE);

        RequestHandle handle = mClient.downloadFileByJson(url, json, 0, -1,
                new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        logger.d("onStart:" + localPath);
                        callback.onStart();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        logger.d("onFailure statusCode:" + statusCode);
                        int errCode = AlvedexValidate.getFailureCode(statusCode);
                        callback.onFailed(errCode, AlvedexValidate
                                .getFailureMsg(
                                        mContext, errCode));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        logger.d("status code = " + statusCode);
                        // A successful HTTP reply can still be a JSON error rather than file
                        // content, so checkFileResult inspects the status, headers and written
                        // file, and any non-zero code means failure. The caller is told first,
                        // then the saved error body is deleted so it is not left in place of the
                        // downloaded file.
                        ErrCode errCode = ErroCodeProcess.checkFileResult(mContext, statusCode, headers, file);
                        if (errCode.getErrCode() != 0) {
                            callback.onFailed(errCode.getErrCode(), errCode.getErrMsg());
                            // 检查到是json的错误
                            // 删除文件
                            logger.e("delete json result file");
                            FileUtil.delete(file);
                        } else {
                            logger.d("onSuccess response : " + file.getAbsolutePath());
                            // Success carries no value, and the downloaded content is at
                            // localPath.
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        logger.d("onProgress: bytesWritten " + bytesWritten
                                + "  totalSize::" + totalSize);
                        callback.onProgressUpdate(bytesWritten, totalSize);
                    }

                    @Override
                    public void onFinish() {
                        logger.d("onFinish : " + localPath);
                        callback.onFinish();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        callback.onCancel();
                    }
                });
        return new AlvedexDataRequestHandle(handle);
    }


    @Override
    public IDataRequestHandle getCloudSpace(ICallbackBase<CloudSpace> callback) {
        // A plain GET with no params, whose reply is parsed into a CloudSpace.
        RequestHandle handle = mClient.get(CDUrlHelper.buildUrl(
                mUsername, CDUrlHelper.URL_GET_CLOUD_SPACE), null, new
                ObjectHttpResponseHandler<>(
                mContext, callback, CloudSpace.class));
        return new AlvedexDataRequestHandle(handle);
    }

}
