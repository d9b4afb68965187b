/*
 * Runs a request that subclasses define in execute, logging in first when needed and retrying once
 * after an authentication failure. doAction either logs in with the stored user name and password
 * or calls execute directly. The request reports to callbackWrapper, which forwards to the real
 * callback but, on an auth error code, logs in again and runs execute once more. mStatus tracks
 * the active phase, so the real callback sees one onStart and one onFinish across the login and
 * retry steps.
 */
package com.alvedex.android.libs.http;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.model.LoginModel;
import com.alvedex.android.libs.util.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AlvedexRetryExecutor<T> implements IDataRequestHandle {
    private Logger logger = Logger.getLogger(AlvedexRetryExecutor.class);

    /**
     * START is the plain first request, FIRST_LOGIN is a login done before any request, RELOGIN is
     * a login after an auth failure, and RETRY is the request run after either login.
     */
    private static final int STATUS_START = 0;

    private static final int STATUS_RETRY = 1;
    private static final int STATUS_FIRST_LOGIN = 2;
    private static final int STATUS_RELOGIN = 3;

    @IntDef({STATUS_RELOGIN, STATUS_FIRST_LOGIN, STATUS_RETRY, STATUS_START})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Status {
    }

    private Context mContext;
    private ICallbackBase<T> mRealCallback;

    private LoginModel mLoginModel;
    private UserRecorder mUserRecorder;
    private IDataRequestHandle mRequestHandle;

    /**
     * The login and wrapper callbacks are not synchronized; they read this flag so that no retry
     * or relogin starts after cancel.
     */
    private boolean isCanceled = false;

    private @Status
    int mStatus = STATUS_START;

    public AlvedexRetryExecutor(Context context, ICallbackBase<T> realCallback) {
        mContext = context;
        mRealCallback = realCallback;
        mLoginModel = LoginModel.getInstance(context);
        mUserRecorder = UserRecorder.getInstance();
    }

    public synchronized void doAction() {
        if (!mLoginModel.isLogin()) {
            logger.e("isn't login");

            mStatus = STATUS_FIRST_LOGIN;

            String username = mUserRecorder.getUserName();
            String password = mUserRecorder.getPassword();
            // With no user name there is no way to log in, so the caller gets NETERROR and then
            // onFinish at once, and execute is never called.
            if (TextUtils.isEmpty(username)) {
                logger.e("userName is empty");
                logger.e("toast network exception tip");
                mRealCallback.onFailed(ResultCodeConstant.NETERROR, mContext.getString(R.string.lib_toast_network_exception_tip));
                mRealCallback.onFinish();
            } else {
                login(username, password);
            }
        } else {
            mRequestHandle = execute(callbackWrapper);
        }
    }

    public void login(String username, String password) {
        logger.d("==============login IOA============== name:" + username);
        // The token in the login result is only logged here. Login's onFinish is not forwarded,
        // because the retried request sends its own onFinish.
        mLoginModel.login(username, password, null, new CallbackBaseImpl<User>() {
            @Override
            public void onStart() {
                logger.d("login onStart");
                // During a relogin the real callback already got onStart from the first request,
                // so only the FIRST_LOGIN case forwards it.
                if (mStatus == STATUS_FIRST_LOGIN) {
                    mRealCallback.onStart();
                }
            }

            @Override
            public void onFinish() {
                logger.d("login Finish");
            }

            @Override
            public void onSuccess(User result) {
                logger.d("user = " + result);

                String token = result.getAttributes().getSecurityToken();
                logger.d("token received = " + (token != null));

                if (!isCanceled) {
                    // Switching to RETRY before execute makes the wrapper skip a second onStart
                    // and pass any further failure straight through, which allows at most one
                    // relogin per doAction.
                    mStatus = STATUS_RETRY;
                    mRequestHandle = execute(callbackWrapper);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                logger.d("login onFailed " + errCode + " msg " + errMsg);

                // A failed login ends the whole action, so both the error and onFinish go to the
                // real callback.
                mRealCallback.onFailed(errCode, errMsg);

                mRealCallback.onFinish();
            }
        });
    }

    protected abstract IDataRequestHandle execute(ICallbackBase<T> wrapperCallback);

    private ICallbackBase<T> callbackWrapper = new ICallbackBase<T>() {
        @Override
        public void onStart() {
            logger.d("onStart");

            logger.d("mStatus = " + mStatus);

            // In the FIRST_LOGIN flow the status is already RETRY when the request starts, and
            // login's onStart was forwarded earlier.
            if (mStatus == STATUS_START) {
                mRealCallback.onStart();
            }
        }

        @Override
        public void onFinish() {
            logger.d("onFinish");

            // Under RELOGIN the first request's onFinish is held back, and the retried request,
            // running in RETRY, delivers the single onFinish. This works only because the request
            // reports onFailed before onFinish.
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

            // In RETRY, any failure goes straight to the real callback, whether it is an auth
            // error or not, so a second auth failure cannot start another login.
            if (mStatus == STATUS_RETRY) {
                mRealCallback.onFailed(errCode, errMsg);
                return;
            }

            // -2 is what AlvedexValidate.getFailureCode gives for HTTP 401. 1001 to 1003 are server
            // result codes.
            if (errCode == ResultCodeConstant.NET_AUTH_FAILED || errCode == ResultCodeConstant.AUTH_UNAUTHERIZED || errCode == ResultCodeConstant.AUTH_EXPIRED || errCode == ResultCodeConstant.AUTH_FAILED) {
                // 防止过程中取消访问，但是还又回调过来
                if (!isCanceled) {
                    // Setting RELOGIN before login suppresses the failing request's onFinish. If
                    // the action is already cancelled, nothing is forwarded for this failure.
                    mStatus = STATUS_RELOGIN;

                    logger.e("============== relogin ==============");
                    login(mUserRecorder.getUserName(), mUserRecorder.getPassword());
                }

            } else {
                mRealCallback.onFailed(errCode, errMsg);
            }
        }
    };

    @Override
    public synchronized void cancel() {
        isCanceled = true;
        // Only the request handle currently held is cancelled. A login already in progress keeps
        // running, but its success handler checks isCanceled and skips the retry.
        if (mRequestHandle != null)
            mRequestHandle.cancel();
    }

    @Override
    public synchronized boolean isCancelled() {
        return isCanceled;
    }

    @Override
    public synchronized boolean isFinished() {
        // Reports finished as soon as cancel is called, even before the wrapped handle does.
        return isCanceled || (mRequestHandle != null && mRequestHandle.isFinished());
    }
}
