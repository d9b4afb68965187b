/*
 * Sends each bulletin request once, as a form POST through the shared AlvedexHttpClient, and
 * decodes the reply with a handler chosen per call: a page handler for the list, an object handler
 * for the detail and the unread count, and a base handler for markRead. Each query wraps the loopj
 * RequestHandle as an IDataRequestHandle so callers can cancel it. Downloads go to
 * RetryFileService with the user id from UserRecorder, and the Void progress callback is adapted
 * to the caller's String one. BRetryModel wraps this class and calls init and reset on login
 * events.
 */
package com.alvedex.android.bulletin.http.model;

import android.content.Context;

import com.alvedex.android.bulletin.bean.BulletinDetail;
import com.alvedex.android.bulletin.http.helper.BUrlHelper;
import com.alvedex.android.bulletin.http.interfaces.IBModel;
import com.alvedex.android.libs.http.AlvedexDataRequestHandle;
import com.alvedex.android.libs.http.AlvedexHttpClient;
import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.file.RetryFileService;
import com.alvedex.android.libs.http.handler.BaseHttpResponseHandler;
import com.alvedex.android.libs.http.handler.ObjectHttpResponseHandler;
import com.alvedex.android.libs.http.handler.PageHttpResponseHandler;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * Process-wide singleton that sends the bulletin requests; the user is set by init and cleared by reset.
 */
public class BModel implements IBModel {
    /**
     * Set by init and cleared by reset. No request method in this class reads it; only getUser
     * returns it.
     */
    private User mUser;
    private Context mContext;
    private AlvedexHttpClient mClient;

    /**
     * Created on the first getInstance call. The Context given then is kept, and contexts passed
     * to later calls are ignored.
     */
    private static BModel mInstance;

    private BModel(Context ctx) {
        mContext = ctx;
        mClient = AlvedexHttpClient.getInstance(ctx);
    }

    public static BModel getInstance(Context ctx) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from building two instances.
        if (mInstance == null) {
            synchronized (BModel.class) {
                if (mInstance == null) {
                    mInstance = new BModel(ctx);
                }
            }
        }
        return mInstance;
    }

    public User getUser() {
        return mUser;
    }

    public void init(User user) {
        this.mUser = user;
    }

    public void reset() {
        this.mUser = null;
    }

    @Override
    public IDataRequestHandle queryBulletins(int page, int rows, ICallbackBase<List<BulletinDetail>> callback) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("rows", rows);
        // PageHttpResponseHandler decodes a list of BulletinDetail and reports it with the page
        // number and last-page flag, which BulletinListActivity uses for paging.
        RequestHandle handle = mClient.postForm(BUrlHelper.buildUrl(BUrlHelper.URL_QUERY_BULLETINS), params,
                new PageHttpResponseHandler<>(mContext, callback, BulletinDetail.class));
        return new AlvedexDataRequestHandle(handle);
    }

    @Override
    public IDataRequestHandle getBulletinDetail(String bulletinId, ICallbackBase<BulletinDetail> callback) {
        RequestParams params = new RequestParams();
        params.put("bulletinId", bulletinId);
        RequestHandle handle = mClient.postForm(BUrlHelper.buildUrl(BUrlHelper.URL_GET_BULLETIN_DETAIL), params,
                new ObjectHttpResponseHandler<>(mContext, callback, BulletinDetail.class));
        return new AlvedexDataRequestHandle(handle);
    }

    @Override
    public IDataRequestHandle countUnread(ICallbackBase<Integer> callback) {
        // Sends an empty form. The count is decoded as an Integer, which BulletinUnreadObservable
        // checks for null before using.
        RequestHandle handle = mClient.postForm(BUrlHelper.buildUrl(BUrlHelper.URL_COUNT_UNREAD), new RequestParams(),
                new ObjectHttpResponseHandler<>(mContext, callback, Integer.class));
        return new AlvedexDataRequestHandle(handle);
    }

    @Override
    public IDataRequestHandle markRead(String bulletinId, ICallbackBase<Void> callback) {
        RequestParams params = new RequestParams();
        params.put("bulletinId", bulletinId);
        // No result type is decoded here. BulletinDetailActivity's callback overrides only the
        // no-argument onSuccess.
        RequestHandle handle = mClient.postForm(BUrlHelper.buildUrl(BUrlHelper.URL_MARK_READ), params,
                new BaseHttpResponseHandler(mContext, callback));
        return new AlvedexDataRequestHandle(handle);
    }

    /**
     * Attachments live in the shared file service, under fileId = documentId.
     */
    @Override
    public IDataRequestHandle downloadFile(String localPath, String fileName, String documentId, final IProgressCallback<String> callback) {
        // The user id comes from UserRecorder, not from the mUser field set by init.
        String userId = UserRecorder.getInstance().getUserId();
        // documentId is passed as the file id. The anonymous callback forwards each event to the
        // caller's callback unchanged, except for the result value.
        return RetryFileService.getInstance(mContext).download(userId, localPath, fileName, documentId, new IProgressCallback<Void>() {
            @Override
            public void onProgressUpdate(long current, long total) {
                callback.onProgressUpdate(current, total);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onSuccess(Void data) {
                // The caller's String result is always the empty string here, so callers get no
                // path from it.
                callback.onSuccess("");
            }

            @Override
            public void onSuccess(Void data, int currentPage, boolean isLastPage) {
                callback.onSuccess("", currentPage, isLastPage);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onFailed(errCode, errMsg);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }
}
