/*
 * Runs login and logout as a process-wide singleton and reports results both to a per-call
 * ICallbackBase and to the listeners reached through BaseLoginProduct. login cancels the previous
 * attempt, resets the status and calls loginInternal. loginInternal posts the credentials as JSON
 * to UrlHelper.BASE_URL. After a rejected body, an exception or an HTTP failure, the handler
 * either retries against another server by calling loginInternal again or reports failure. mStatus
 * and mMode are shared by all nested attempts, so the caller's onStart comes from the first
 * attempt and onFinish from the one that reports a result. A successful login stores the user and
 * token in UserRecorder and the HTTP client and saves the working base URL; downloadCheckCode
 * separately fetches the check-code image into the cache.
 */
package com.alvedex.android.libs.http.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.ioa.config.Configurations;
import com.alvedex.android.libs.file.filetransfer.AlvedexFileDownloadManager;
import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.http.AlvedexDataRequestHandle;
import com.alvedex.android.libs.http.AlvedexHttpClient;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.http.bean.ResultObject;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.helper.LoginSpHelper;
import com.alvedex.android.libs.http.helper.UrlHelper;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.loginproducts.BaseLoginProduct;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;

public class LoginModel extends BaseLoginProduct {

    private Logger logger = Logger.getLogger(LoginModel.class);

    /**
     * Progress of the current run. PREPARE means a fresh call, START means the server has been
     * chosen, AFTER_START means the caller's onStart has fired, and FINISH means a result has been
     * reported. The handlers forward onStart and onFinish only in the matching status.
     */
    private static final int STATUS_PREPARE = 0;
    private static final int STATUS_START = 1;
    private static final int STATUS_AFTER_START = 2;
    private static final int STATUS_FINISH = 3;

    /**
     * Server targeted by the current attempt. The fallback moves LOCAL to PUBLIC and PUBLIC to
     * PRIVATE, and a failure in PRIVATE is final.
     */
    private static final int MODE_LOCAL = 0;
    private static final int MODE_PUBLIC = 1;
    private static final int MODE_PRIVATE = 2;

    private int mStatus = STATUS_PREPARE;
    private int mMode = MODE_LOCAL;
    private Context mContext;
    private LoginSpHelper mLoginSpHelper;
    /**
     * Wrapper around the latest attempt; loginInternal replaces it on every retry.
     */
    private IDataRequestHandle mRequestHandle;
    /**
     * In-memory flag maintained by the notify overrides below; it is separate from the persisted
     * flag in LoginSpHelper, which this class never writes.
     */
    private boolean isLogin;

    /**
     * Initialising LoginSpHelper here meets its rule that init must run before any accessor.
     */
    private LoginModel(Context context) {
        this.mContext = context;
        this.mLoginSpHelper = LoginSpHelper.getInstance();
        this.mLoginSpHelper.init(context);
    }

    private static volatile LoginModel mInstance;

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static LoginModel getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LoginModel.class) {
                if (mInstance == null) {
                    mInstance = new LoginModel(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Variant with no check code that reports through a CallbackBaseImpl and the BaseLoginProduct
     * listeners, discarding the handle.
     */
    @Override
    public void login(String userName, String password) {
        login(userName, password, null, new CallbackBaseImpl());
    }

    /**
     * Returns the handle of the first attempt, or null when the user name is rejected before any
     * request is sent, so callers must allow for null. Setting mStatus back to PREPARE makes
     * loginInternal treat this as a new run. Nested retries leave the status alone and so skip the
     * server-selection block.
     */
    public IDataRequestHandle login(String username, String password, String auth_code,
                                    final ICallbackBase<User> callback) {
        if (mRequestHandle != null) {
            mRequestHandle.cancel();
            logger.e("cancel pre request");
        }
        mStatus = STATUS_PREPARE;
        // Listeners are told of the start and isLogin is cleared before the name is checked, so a
        // name rejected at once still shows a start followed by a failure.
        notifyLoginStart();
        return loginInternal(username, password, auth_code, callback);
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Each notify override changes isLogin before the superclass informs listeners, so a listener
     * that calls isLogin() sees the new value.
     */
    @Override
    public void notifyLoginStart() {
        isLogin = false;
        super.notifyLoginStart();
    }

    @Override
    public void notifyLoginSuccess(User user) {
        isLogin = true;
        super.notifyLoginSuccess(user);
    }

    @Override
    public void notifyLoginFailed() {
        isLogin = false;
        super.notifyLoginFailed();
    }

    @Override
    public void notifyLogout() {
        isLogin = false;
        super.notifyLogout();
    }

    /**
     * Resets the client, clears the recorded token and stops every upload and download before
     * listeners are told, so listeners see a session already torn down.
     */
    @Override
    public void logout() {
        logger.e("logout");
        AlvedexHttpClient.getInstance(mContext).reset();
        UserRecorder.getInstance().setToken(null);
        AlvedexFileUploadManager.getInstance(mContext).stopAll();
        AlvedexFileDownloadManager.getInstance(mContext).stopAll();
        notifyLogout();
    }

    /**
     * Sends one attempt against the current BASE_URL and leaves the next step to its handler. In
     * LOCAL mode the next attempt uses PUBLIC_URL. In PUBLIC mode it uses the server derived from
     * the user name if the name has an '@', and otherwise the run fails. In PRIVATE mode the run
     * fails.
     */
    private IDataRequestHandle loginInternal(final String username,
                                             final String password,
                                             final String auth_code,
                                             final ICallbackBase<User> callback) {

        mLoginSpHelper.getBaseUrl();
        if (mStatus == STATUS_PREPARE) {
            logger.d("<==== begin a new request");
            // A fresh run needs a user name containing '@'; null, empty or '@'-less names are
            // rejected without any network call.
            if (!TextUtils.isEmpty(username) && username.contains("@")) {
                // the private server address is derived from the domain part of the user name
                int lastIndexOf = username.lastIndexOf("@");
                UrlHelper.BASE_URL = "https://ioa." + username.substring(lastIndexOf + 1);
                mMode = MODE_PRIVATE;
                mStatus = STATUS_START;
            } else {
                logger.e("user name input error " + username);
                // The rejection path calls onStart, onFailed with code -7 and onFinish
                // synchronously, and marks the run finished before returning null.
                callback.onStart();
                notifyLoginFailed();
                callback.onFailed(-7, AlvedexValidate.getFailureMsg(mContext, -7));
                callback.onFinish();
                mStatus = STATUS_FINISH;
                return null;
            }
        } else {
            logger.d("==== internal request ====");
        }

        logger.d("mStatus = " + getStatusString(mStatus));
        logger.d("mMode = " + getModeString(mMode));

        java.util.Map<String, String> mapBody = new java.util.HashMap<String, String>();
        mapBody.put("username", username);
        mapBody.put("password", password);
        if (!TextUtils.isEmpty(auth_code)) {
            mapBody.put("checkCode", auth_code);
        }
        // Produces a JSON object with username and password, plus checkCode only when a non-empty
        // check code was given.
        String jsonBody = JSON.toJSONString(mapBody);

        // Every attempt gets a new handler that closes over the same credentials and callback; all
        // handlers read and write the shared mStatus and mMode.
        RequestHandle requestHandle = AlvedexHttpClient.getInstance(mContext).loginPost(UrlHelper.buildUrl(UrlHelper.URL_LOGIN), jsonBody, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                logger.d("url = " + getRequestURI());
                // Only the first attempt of a run sees START, so the caller's onStart fires once
                // even when retries follow.
                if (mStatus == STATUS_START) {
                    logger.d("status start");
                    callback.onStart();
                    mStatus = STATUS_AFTER_START;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // An attempt that started a retry finishes while the status is still AFTER_START,
                // so only the attempt that reported a result forwards onFinish.
                if (mStatus == STATUS_FINISH) {
                    logger.d("status finish");
                    logger.d("request end ====>");
                    callback.onFinish();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                logger.d("onSuccess");
                logger.d("responseString = " + responseString);
                try {

                    ResultObject resultObject = JSON.parseObject(responseString, ResultObject.class);
                    // A 2xx response must still pass AlvedexValidate; a rejected body falls into
                    // the same server fallback as a transport failure.
                    if (AlvedexValidate.isSuccess(resultObject)) {

                        String data = resultObject.getData();
                        logger.d("data = " + data);
                        User user;
                        // User data that cannot be parsed ends the run with code -5 and does not
                        // try another server.
                        try {
                            user = JSON.parseObject(data, User.class);
                        } catch (Exception e) {
                            notifyLoginFailed();
                            callback.onFailed(-5, AlvedexValidate.getFailureMsg(mContext, -5));
                            mStatus = STATUS_FINISH;
                            return;
                        }

                        UserRecorder.getInstance().setUser(user);

                        // A user without attributes throws here and reaches the outer catch while
                        // mStatus is not yet FINISH, so the server fallback runs.
                        String token = user.getAttributes().getSecurityToken();
                        logger.d("token received");
                        UserRecorder.getInstance().setToken(token);
                        AlvedexHttpClient.getInstance(mContext).setToken(token);

                        // Saves the server that accepted the login.
                        mLoginSpHelper.setBaseUrl(UrlHelper.BASE_URL);

                        // FINISH is set before listeners and the callback run, so an exception
                        // they throw lands in the catch, which returns instead of starting another
                        // attempt.
                        mStatus = STATUS_FINISH;
                        notifyLoginSuccess(user);
                        callback.onSuccess(user);
                    } else {
                        logger.e("validate fail");
                        // In PUBLIC mode without '@' and in PRIVATE mode, the caller gets the
                        // error code and message taken from the server's result.
                        switch (mMode) {
                            case MODE_LOCAL:
                                UrlHelper.BASE_URL = UrlHelper.PUBLIC_URL;
                                mMode = MODE_PUBLIC;
                                loginInternal(username, password, auth_code, callback);
                                break;
                            case MODE_PUBLIC:

                                if (!TextUtils.isEmpty(username) && username.contains
                                        ("@")) {
                                    int lastIndexOf = username.lastIndexOf("@");
                                    UrlHelper.BASE_URL = "https://ioa." + username.substring
                                            (lastIndexOf + 1);
                                    mMode = MODE_PRIVATE;
                                    loginInternal(username, password, auth_code, callback);
                                } else {
                                    notifyLoginFailed();
                                    callback.onFailed(AlvedexValidate.getErrCode(resultObject), AlvedexValidate.getErrMsg(mContext, resultObject));
                                    mStatus = STATUS_FINISH;
                                }
                                break;
                            case MODE_PRIVATE:
                                notifyLoginFailed();
                                callback.onFailed(AlvedexValidate.getErrCode(resultObject), AlvedexValidate.getErrMsg(mContext, resultObject));
                                mStatus = STATUS_FINISH;
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.e("catch an exception in onSuccess: " + e);
                    // Once a result has been reported the run is over, and a later exception must
                    // not start another attempt.
                    if (mStatus == STATUS_FINISH) {
                        return;
                    }

                    // Same fallback as for a rejected body, but the final failures report fixed
                    // codes: -7 when the name has no '@' and -5 on the last server.
                    switch (mMode) {
                        case MODE_LOCAL:
                            UrlHelper.BASE_URL = UrlHelper.PUBLIC_URL;
                            mMode = MODE_PUBLIC;
                            loginInternal(username, password, auth_code, callback);
                            break;
                        case MODE_PUBLIC:

                            if (!TextUtils.isEmpty(username) && username.contains
                                    ("@")) {
                                int lastIndexOf = username.lastIndexOf("@");
                                UrlHelper.BASE_URL = "https://ioa." + username.substring
                                        (lastIndexOf + 1);
                                mMode = MODE_PRIVATE;
                                loginInternal(username, password, auth_code, callback);
                            } else {
                                logger.e("user name input error");
                                notifyLoginFailed();
                                callback.onFailed(-7, AlvedexValidate.getFailureMsg(mContext,
                                        -7));
                                mStatus = STATUS_FINISH;
                            }
                            break;
                        case MODE_PRIVATE:
                            logger.e("invalid login response");
                            notifyLoginFailed();
                            callback.onFailed(-5, AlvedexValidate.getFailureMsg(mContext, -5));
                            mStatus = STATUS_FINISH;
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                logger.d("onFailure");
                throwable.printStackTrace();
                // HTTP failures report a code derived from the transport status through
                // getFailureCode rather than from a response body.
                switch (mMode) {
                    case MODE_LOCAL:
                        UrlHelper.BASE_URL = UrlHelper.PUBLIC_URL;
                        mMode = MODE_PUBLIC;
                        loginInternal(username, password, auth_code, callback);
                        break;
                    case MODE_PUBLIC:

                        if (!TextUtils.isEmpty(username) && username.contains("@")) {
                            int lastIndexOf = username.lastIndexOf("@");
                            UrlHelper.BASE_URL = "https://ioa." + username.substring
                                    (lastIndexOf + 1);
                            mMode = MODE_PRIVATE;
                            loginInternal(username, password, auth_code, callback);
                        } else {
                            logger.e("on real Failure");
                            logger.e("user name input error");
                            notifyLoginFailed();
                            callback.onFailed(AlvedexValidate.getFailureCode(statusCode), AlvedexValidate.getFailureMsg(mContext, AlvedexValidate.getFailureCode(statusCode)));
                            mStatus = STATUS_FINISH;
                        }
                        break;
                    case MODE_PRIVATE:
                        logger.e("on real Failure");
                        notifyLoginFailed();
                        callback.onFailed(AlvedexValidate.getFailureCode(statusCode), AlvedexValidate.getFailureMsg(mContext, AlvedexValidate.getFailureCode(statusCode)));
                        mStatus = STATUS_FINISH;
                        break;
                }
            }
        });

        // After a retry, login cancels the retry, not the first attempt that has already
        // completed.
        mRequestHandle = new AlvedexDataRequestHandle(requestHandle);

        return mRequestHandle;
    }

    /**
     * Label for the debug log; values outside the four statuses get a default label.
     */
    private String getStatusString(int status) {

        String name;
        switch (status) {
            case STATUS_PREPARE:
                name = "STATUS_PREPARE";
                break;
            case STATUS_START:
                name = "STATUS_START";
                break;
            case STATUS_AFTER_START:
                name = "STATUS_AFTER_START";
                break;
            case STATUS_FINISH:
                name = "STATUS_FINISH";
                break;
            default:
                name = "UNSPECIFIED STATUS";
                break;
        }

        return name;
    }

    /**
     * Label for the debug log; values outside the three modes get a default label.
     */
    private String getModeString(int mode) {
        String name;
        switch (mode) {
            case MODE_LOCAL:
                name = "MODE_LOCAL";
                break;
            case MODE_PUBLIC:
                name = "MODE_PUBLIC";
                break;
            case MODE_PRIVATE:
                name = "MODE_PRIVATE";
                break;
            default:
                name = "UNSPECIFIED MODE";
                break;
        }

        return name;
    }

    /**
     * Handle of the latest check-code download, kept so the next call can cancel it.
     */
    RequestHandle requestHandle;

    /**
     * Downloads the check-code image from whatever BASE_URL is at call time, which a login attempt
     * may have changed. Each call cancels the previous download and writes to the same cache file,
     * so only the newest image remains. Success reports the file path as the data.
     */
    public void downloadCheckCode(final ICallbackBase<String> callback) {
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }

        // Fixed file name: every download overwrites this one file.
        final String checkCodePath = Configurations.getCachePath() + "checkcode.img";
        File file = new File(checkCodePath);

        String url = UrlHelper.buildUrl(UrlHelper.URL_AUTH_CODE);
        logger.d("downloadCheckCode::" + url);
        requestHandle = AlvedexHttpClient.getInstance(mContext).downloadFile(url, null, 0L, -1L, new FileAsyncHttpResponseHandler(file) {

            @Override
            public void onStart() {
                super.onStart();
                logger.d("onStart:" + checkCodePath);
                callback.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                logger.d("onFailure statusCode:" + statusCode);
                callback.onFailed(AlvedexValidate.getFailureCode(statusCode), AlvedexValidate.getFailureMsg(mContext, AlvedexValidate.getFailureCode(statusCode)));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                logger.d("onSuccess response : " + file.getAbsolutePath());
                // The reported path is the same string used to create the target file.
                callback.onSuccess(checkCodePath);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                logger.d("onProgress: bytesWritten " + bytesWritten + "  totalSize::" + totalSize);
            }

            // The library calls onFinish after onSuccess or onFailure, and it is passed on so the
            // caller's sequence ends with onFinish.
            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }

            // Cancellation goes only to the superclass; nothing is passed to the callback here.
            @Override
            public void onCancel() {
                super.onCancel();
            }
        });

    }

}
