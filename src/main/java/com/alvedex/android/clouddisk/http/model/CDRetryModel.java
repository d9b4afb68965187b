/*
 * Each retried method builds an anonymous AlvedexRetryExecutor whose execute re-issues the
 * matching CDModel call with the callback the executor supplies. The method starts it with
 * doAction and returns the executor itself as the request handle. Arguments are captured as final
 * locals, so every attempt re-sends the same values. Upload and download return CDModel's handle
 * unchanged.
 */
package com.alvedex.android.clouddisk.http.model;

import android.content.Context;

import com.alvedex.android.clouddisk.bean.CloudDisk;
import com.alvedex.android.clouddisk.bean.CloudFile;
import com.alvedex.android.clouddisk.bean.CloudSpace;
import com.alvedex.android.clouddisk.http.interfaces.ICDModel;
import com.alvedex.android.libs.http.AlvedexRetryExecutor;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.loginproducts.ILoginProduct;

import java.util.List;

/**
 * Wraps the shared CDModel. Query, search, delete and space calls go through AlvedexRetryExecutor,
 * while upload and download are passed straight through without it. It also keeps the CDModel user
 * in step with login events.
 */
public class CDRetryModel implements ICDModel, ILoginProduct.LoginListener {
    /**
     * Created once by getInstance, which keeps the context from the first call and passes it to
     * every executor.
     */
    private static CDRetryModel mInstance;
    private CDModel mCDModel;
    private Context mContext;

    /**
     * Takes the shared CDModel rather than a new one, so a user set through login events reaches
     * the same object as other callers of CDModel.getInstance.
     */
    private CDRetryModel(Context context) {
        mContext = context;
        mCDModel = CDModel.getInstance(context);
    }

    public static CDRetryModel getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (CDRetryModel.class) {
                if (mInstance == null) {
                    mInstance = new CDRetryModel(ctx);
                }
            }
        }
        return mInstance;
    }


    @Override
    public IDataRequestHandle queryCloudFiles(final String folderId, ICallbackBase<CloudDisk> callback) {
        // The caller's callback goes to the executor's constructor. execute gets its callback
        // argument from the executor and passes it on to CDModel.
        AlvedexRetryExecutor<CloudDisk> retry = new AlvedexRetryExecutor<CloudDisk>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<CloudDisk> handle) {
                return mCDModel.queryCloudFiles(folderId, handle);
            }
        };
        // doAction runs before the executor is returned, and the executor itself serves as the
        // IDataRequestHandle.
        retry.doAction();
        return retry;
    }

    @Override
    public IDataRequestHandle searchCloudFiles(final String
                                                       folderId, final String keyword, ICallbackBase<String>
                                                       callback) {
        AlvedexRetryExecutor<String> retry = new AlvedexRetryExecutor<String>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<String> handle) {
                return mCDModel.searchCloudFiles(folderId, keyword, handle);
            }
        };
        retry.doAction();
        return retry;
    }

    @Override
    public IDataRequestHandle uploadCloudFile(String localPath, String folderId, String
            fileName, long fileSize, String fileMineType, IProgressCallback<CloudFile>
                                                      callback) {
        // Upload has no retry wrapper, so a missing local file still yields the null handle from
        // CDModel.
        return mCDModel.uploadCloudFile(localPath,folderId,fileName,fileSize,fileMineType,callback);
    }

    @Override
    public IDataRequestHandle deleteCloudFiles(final List<String> cloudFileIds, final
    List<String> cloudFolderIds, ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> retry = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> handle) {
                return mCDModel.deleteCloudFiles(cloudFileIds, cloudFolderIds, handle);
            }
        };
        retry.doAction();
        return retry;
    }

    @Override
    public IDataRequestHandle downloadCloudFile(String localPath, List<String>
            cloudFileIds, List<String> cloudFolderIds, IProgressCallback<Void> callback) {
        // Download is passed through as is, returning CDModel's handle directly.
        return mCDModel.downloadCloudFile(localPath,cloudFileIds,cloudFolderIds,callback);
    }

    @Override
    public IDataRequestHandle getCloudSpace(ICallbackBase<CloudSpace> callback) {

        AlvedexRetryExecutor<CloudSpace> retry = new AlvedexRetryExecutor<CloudSpace>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<CloudSpace> handle) {
                return mCDModel.getCloudSpace(handle);
            }
        };
        retry.doAction();
        return retry;
    }

    /**
     * After this call, CDModel.getUser returns null until onLoginSuccess supplies the new user.
     */
    @Override
    public void onLoginStart() {
        // 1.清空数据缓存
        mCDModel.reset();
    }

    /**
     * The user passed in must not be null, since init reads its username at once.
     */
    @Override
    public void onLoginSuccess(User user) {
        // 2.初始化数据缓存
        mCDModel.init(user);
    }

    @Override
    public void onLoginFailed() {
    }

    @Override
    public void onLogout() {
    }

}
