/*
 * Wraps a caller's request callback so that an authentication failure leads to one login, an
 * organisation query and one re-run of the request. doAction either logs in first with the stored
 * credentials, or calls the subclass's execute with callbackWrapper. A successful login calls
 * attemptQureyOrg, and a successful org query stores the list and calls execute again. mStatus is
 * shared by every callback and decides which start, finish and failure events reach mRealCallback.
 * isCanceled stops new work from starting after cancel.
 */
package com.alvedex.android.workflow.http;

import android.content.Context;
import android.text.TextUtils;

import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.model.LoginModel;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.bean.Org;
import com.alvedex.android.workflow.helper.OrgHelper;
import com.alvedex.android.workflow.http.model.OAModel;
import com.alvedex.android.workflow.observable.TodoObservable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * analyze return code,then execute retry logic
 * wrapped ICallback
 */
public abstract class OARetryExecutor<T> implements IDataRequestHandle {
    private Logger logger = Logger.getLogger(OARetryExecutor.class);

    @Retention(RetentionPolicy.SOURCE)
    private @interface Status {
    }

    /**
     * mStatus goes START, then RELOGIN, then RETRY after an auth error, or FIRST_LOGIN, then RETRY
     * when doAction finds no login; in RETRY the request has already been re-run and its errors
     * are no longer retried.
     */
    private static final int STATUS_START = 0;  // start execute first time
    // if return 1001 , then login
    private static final int STATUS_RETRY = 1; // start execute retry
    private static final int STATUS_FIRST_LOGIN = 2; // start first login
    private static final int STATUS_RELOGIN = 3; // start relogin
    private Context mContext;
    /**
     * The caller's callback; every outcome reaches it, either forwarded by callbackWrapper or sent
     * directly by the login and org-query steps.
     */
    private ICallbackBase<T> mRealCallback;
    /**
     * Handle of the latest execute call, replaced on the re-run, so cancel and isFinished act on
     * the newest request; null until execute first returns.
     */
    private IDataRequestHandle mRequestHandle;

    /**
     * Set by cancel and never cleared; checked before a relogin and before the re-run.
     */
    private boolean isCanceled = false;
    private int mStatus = STATUS_START;
    private LoginModel mLoginModel;
    private OAModel mOAModel;

    public OARetryExecutor(Context context, ICallbackBase<T> realCallback) {
        mContext = context;
        mRealCallback = realCallback;
        mOAModel = OAModel.getInstance(mContext);
        mLoginModel = LoginModel.getInstance(mContext);
        mUserRecorder = UserRecorder.getInstance();
    }

    /**
     * Passed to execute in place of mRealCallback; success events pass straight through, while
     * start, finish and failure are filtered by mStatus.
     */
    private ICallbackBase<T> callbackWrapper = new ICallbackBase<T>() {
        @Override
        public void onStart() {
            logger.d("onStart");
            logger.d("mStatus = " + mStatus);
            // Only the first run reports onStart; by the re-run the caller was already started, by
            // this callback or by the login's onStart.
            if (mStatus == STATUS_START) {
                mRealCallback.onStart();
            }
        }

        @Override
        public void onFinish() {
            logger.d("onFinish");
            // While a relogin is under way the finish of the failed attempt is held back; the
            // caller's finish then comes from the re-run or from the login or org-query failure
            // paths.
            if (mStatus != STATUS_RELOGIN) {
                mRealCallback.onFinish();
            }
        }

        @Override
        public void onSuccess() {
            logger.d("onSuccess");
            mRealCallback.onSuccess();
        }

        @Override
        public void onSuccess(T result) {
            logger.d("onSuccess");
            mRealCallback.onSuccess(result);
        }

        @Override
        public void onSuccess(T result, int curPage, boolean isLastPage) {
            logger.d("onSuccess");
            mRealCallback.onSuccess(result, curPage, isLastPage);
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            logger.d("mStatus = " + mStatus);
            if (mStatus == STATUS_RETRY) {
                mRealCallback.onFailed(errCode, errMsg);
            } else { // first run or running login
                // Example: a first run (START) fails with an auth code, so the status becomes
                // RELOGIN and a login starts; if the re-run (RETRY) fails with the same code, the
                // failure is forwarded, so one executor retries at most once. If already canceled,
                // the auth failure is not forwarded either.
                if (errCode == ResultCodeConstant.NET_AUTH_FAILED
                        || (errCode >= ResultCodeConstant.AUTH_UNAUTHERIZED && errCode <= ResultCodeConstant.AUTH_FAILED)) {
                    // 异常状态码，执行登录
                    if (!isCanceled) { // 已经取消，就不会重试
                        mStatus = STATUS_RELOGIN;
                        logger.e("============== relogin ==============");
                        login(mUserRecorder.getUserName(),
                                mUserRecorder.getPassword());
                    }
                } else { // 一般错误
                    mRealCallback.onFailed(errCode, errMsg);
                }
            }
        }
    };
    /**
     * Assigned in the constructor; callbackWrapper reads it only when a failure arrives, which is
     * after construction.
     */
    private UserRecorder mUserRecorder;

    /**
     * When not logged in, this logs in, queries orgs, then runs execute. With no stored user name
     * it reports NETERROR and finishes without ever calling onStart.
     */
    public synchronized void doAction() {
        if (!mLoginModel.isLogin()) { // if has't login
            logger.e("isn't login");
            mStatus = STATUS_FIRST_LOGIN;
            String userName = mUserRecorder.getUserName();
            String password = mUserRecorder.getPassword();
            if (TextUtils.isEmpty(userName)) {
                logger.e("userName is empty");
                logger.e("toast network exception tip");
                mRealCallback.onFailed(
                        ResultCodeConstant.NETERROR,
                        mContext.getString(R.string.lib_toast_network_exception_tip));
                mRealCallback.onFinish();
            } else {
                login(userName, password);
            }
        } else {
            // Already logged in: the request runs with the status still START, so an auth error
            // can still trigger one relogin.
            mRequestHandle = execute(callbackWrapper);
        }
    }

    public void login(String userName, String password) {
        logger.d("==============login IOA============== name:" + userName);
        mLoginModel.login(userName, password, null, new CallbackBaseImpl<User>() {
            @Override
            public void onStart() {
                logger.d("login onStart");
                // Only the login started by doAction reports onStart; a relogin runs after the
                // caller was already started.
                if (mStatus == STATUS_FIRST_LOGIN) { // the first login
                    mRealCallback.onStart();
                }
            }

            @Override
            public void onFinish() {
                logger.d("login Finish");
            }

            @Override
            public void onSuccess(User user) {
                logger.d("user = " + user);
                // The token is only logged; the org query must still succeed before the request
                // runs again.
                String token = user.getAttributes().getSecurityToken();
                logger.d("token = " + token);
                attemptQureyOrg();
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                logger.d("login onFailed " + statusCode + " msg " + errMsg);
                mRealCallback.onFailed(statusCode, errMsg);
                mRealCallback.onFinish();
            }
        });
    }

    private void attemptQureyOrg() {
        mOAModel.queryOrgs(new CallbackBaseImpl<List<Org>>() {
            @Override
            public void onStart() {
                logger.d("attemptQureyOrg onStart");
            }

            @Override
            public void onFinish() {
                logger.d("attemptQureyOrg onFinish");
            }

            @Override
            public void onSuccess(List<Org> orgList) {
                logger.d("orgList = " + orgList);
                OrgHelper.getInstance().setOrgList(orgList);
                // A cancel during the login or the org query is caught here: the request is not
                // re-run and the caller gets only onFinish.
                if (!isCanceled) { // 已经取消，就不会重新发起
                    mStatus = STATUS_RETRY;
                    mRequestHandle = execute(callbackWrapper);
                    TodoObservable.getInstance(mContext).updateCount();
                } else {
                    mRealCallback.onFinish();
                }
            }

            @Override
            public void onFailed(int statusCode, String errMsg) {
                logger.d("attemptQureyOrg onFailed");
                logger.d(errMsg);
                // On org failure the OA model is reset before the failure and the finish reach the
                // caller.
                mOAModel.reset();
                mRealCallback.onFailed(statusCode, errMsg);
                mRealCallback.onFinish();
            }
        });
    }

    @Override
    public synchronized void cancel() {
        isCanceled = true;
        // Only the request handle is cancelled here, not a login or org query in flight; the
        // isCanceled checks in their callbacks stop further work.
        if (mRequestHandle != null) {
            mRequestHandle.cancel();
        }
    }

    @Override
    public synchronized boolean isCancelled() {
        return isCanceled;
    }

    @Override
    public synchronized boolean isFinished() {
        // Before execute has returned a handle, this is false unless cancel was called.
        return isCanceled || (mRequestHandle != null && mRequestHandle.isFinished());
    }

    /**
     * Subclasses start the real request with the given callback and return its handle; it can run
     * twice, for the first run and after a relogin, each time with callbackWrapper.
     */
    protected abstract IDataRequestHandle execute(ICallbackBase<T> callbackBase);
}
