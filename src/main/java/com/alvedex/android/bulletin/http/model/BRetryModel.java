/*
 * Entry point for bulletin calls from the screens and the unread counter. Each query builds an
 * AlvedexRetryExecutor whose execute runs the matching BModel call, starts it with doAction and
 * returns the executor as the handle. downloadFile skips the executor and goes straight to BModel.
 * As a login listener, the class also keeps the shared BModel user and the
 * BulletinUnreadObservable count in step with login and logout, so the two singletons change
 * together.
 */
package com.alvedex.android.bulletin.http.model;

import android.content.Context;

import com.alvedex.android.bulletin.bean.BulletinDetail;
import com.alvedex.android.bulletin.http.interfaces.IBModel;
import com.alvedex.android.bulletin.observable.BulletinUnreadObservable;
import com.alvedex.android.libs.http.AlvedexRetryExecutor;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.loginproducts.ILoginProduct;

import java.util.List;

/**
 * Wraps BModel: queries go through AlvedexRetryExecutor, the download passes straight through; keeps
 * BModel's user and the unread count in step with login events.
 */
public class BRetryModel implements IBModel, ILoginProduct.LoginListener {
    /**
     * volatile, so a thread that reads a non-null reference outside the lock also sees the fields
     * written by the constructor.
     */
    private static volatile BRetryModel mInstance;
    private BModel mBModel;
    private Context mContext;

    private BRetryModel(Context context) {
        mContext = context;
        // Shares the BModel singleton, so the user set by the login events below is the one BModel
        // holds for every other caller.
        mBModel = BModel.getInstance(context);
    }

    public static BRetryModel getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (BRetryModel.class) {
                if (mInstance == null) {
                    mInstance = new BRetryModel(ctx);
                }
            }
        }
        return mInstance;
    }

    @Override
    public IDataRequestHandle queryBulletins(final int page, final int rows, ICallbackBase<List<BulletinDetail>> callback) {
        // execute receives its callback from the executor rather than using the caller's directly.
        // page and rows are final so the anonymous class can capture them, and every run of
        // execute sends the same values.
        AlvedexRetryExecutor<List<BulletinDetail>> retry = new AlvedexRetryExecutor<List<BulletinDetail>>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<List<BulletinDetail>> handle) {
                return mBModel.queryBulletins(page, rows, handle);
            }
        };
        // The request starts here, before the executor is returned. Cancelling the returned handle
        // is the way to stop it.
        retry.doAction();
        return retry;
    }

    @Override
    public IDataRequestHandle getBulletinDetail(final String bulletinId, ICallbackBase<BulletinDetail> callback) {
        AlvedexRetryExecutor<BulletinDetail> retry = new AlvedexRetryExecutor<BulletinDetail>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<BulletinDetail> handle) {
                return mBModel.getBulletinDetail(bulletinId, handle);
            }
        };
        retry.doAction();
        return retry;
    }

    @Override
    public IDataRequestHandle countUnread(ICallbackBase<Integer> callback) {
        AlvedexRetryExecutor<Integer> retry = new AlvedexRetryExecutor<Integer>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Integer> handle) {
                return mBModel.countUnread(handle);
            }
        };
        retry.doAction();
        return retry;
    }

    @Override
    public IDataRequestHandle markRead(final String bulletinId, ICallbackBase<Void> callback) {
        AlvedexRetryExecutor<Void> retry = new AlvedexRetryExecutor<Void>(mContext, callback) {
            @Override
            protected IDataRequestHandle execute(ICallbackBase<Void> handle) {
                return mBModel.markRead(bulletinId, handle);
            }
        };
        retry.doAction();
        return retry;
    }

    @Override
    public IDataRequestHandle downloadFile(String localPath, String fileName, String documentId, IProgressCallback<String> callback) {
        // No retry executor wraps this call, so the handle returned is the one produced by BModel
        // and RetryFileService.
        return mBModel.downloadFile(localPath, fileName, documentId, callback);
    }

    @Override
    public void onLoginStart() {
        // Drops the previous user, cancels any count request held by the counter and zeroes the
        // count, all before the new login completes.
        mBModel.reset();
        BulletinUnreadObservable.getInstance(mContext).clear();
    }

    @Override
    public void onLoginSuccess(User user) {
        // Stores the new user first, then asks BulletinUnreadObservable to fetch a fresh unread
        // count through this class.
        mBModel.init(user);
        BulletinUnreadObservable.getInstance(mContext).updateCount();
    }

    @Override
    public void onLoginFailed() {
    }

    @Override
    public void onLogout() {
        // Same clearing as onLoginStart. After logout, getUser returns null and getCount returns
        // 0, without observers being notified.
        mBModel.reset();
        BulletinUnreadObservable.getInstance(mContext).clear();
    }
}
