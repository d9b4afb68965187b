/*
 * Handles account login and the verification-code image over HTTP. login sends the credentials as
 * a JSON body and delivers a parsed User to the callback. loginAccount wraps login and turns the
 * User into an AlvedexAccount before passing it on. getVerification downloads image bytes and
 * decodes them into a Bitmap.
 */
package com.alvedex.android.mail.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.http.AlvedexHttpClientBase;
import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.data.handler.BaseHttpResponseHandler;
import com.alvedex.android.mail.model.MailAccountType;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.Header;

public class AlvedexLogin {

    static Logger log = Logger.getLogger(AlvedexLogin.class);

    public static RequestHandle login(Context mContext, AlvedexHttpClientBase alvedexHttpClient, final String username, final String password, String verifyCode, final IMailHelper.ICallback<User> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        // checkCode is sent only when a verification code was given, so a first attempt carries
        // only the username and password.
        if (!TextUtils.isEmpty(verifyCode)) {
            map.put("checkCode", verifyCode);
        }
        String strJson = JSON.toJSONString(map);
        // buildUrl receives the username, so the login URL can differ from one account to another.
        String url = AlvedexAPI.buildUrl(username, "/rs/m/security/login");
        // Each override calls super first, so whatever the base handler does with the callback is
        // unchanged; the overrides only add debug logs naming the user.
        return alvedexHttpClient.loginPost(url, strJson, new BaseHttpResponseHandler<User>(mContext, callback, User.class) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                AlvedexLogin.log.d("login success " + username);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                AlvedexLogin.log.d("login failure " + username);
            }
        });
    }

    /**
     * Adapts the User result to a AlvedexAccount, setting protocolType 1 and mailType 0.
     */
    public static RequestHandle loginAccount(Context mContext, AlvedexHttpClientBase alvedexHttpClient, final String username, final String password, String verifyCode, final IMailHelper.ICallback<AlvedexAccount> callback) {
        // Every event is passed to the caller's callback; only onSuccess changes the payload.
        return login(mContext, alvedexHttpClient, username, password, verifyCode, new IMailHelper.ICallback<User>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onFailed(errCode, errMsg);
            }

            @Override
            public void onSuccess(User result) {
                AlvedexAccount alvedexAccount = AlvedexAccount.convert(result);
                alvedexAccount.protocolType = MailAccountType.PROTOCOL_TYPE_HHY;
                alvedexAccount.mailType = MailAccountType.Mail_HYY;
                // Replaces the password copied from the User with the one the caller passed in.
                alvedexAccount.password = password;
                callback.onSuccess(alvedexAccount);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onCancle() {
                callback.onCancle();
            }
        });
    }

    /**
     * Returns nothing, so the caller has no handle to cancel this request.
     */
    public static void getVerification(Context mContext, final AlvedexHttpClientBase clientBase, final String username, final IMailHelper.ICallback<Bitmap> callback) {
        RequestParams params = new RequestParams();
        String url = AlvedexAPI.buildUrl(username, AlvedexAPI.URL_GET_VERIFY);
        clientBase.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                AlvedexLogin.log.d("onSuccess:" + (bytes == null ? 0 : bytes.length));
                try {
                    // Null bytes make this constructor throw, and an undecodable image gives a
                    // null Bitmap. In the first case onSuccess is skipped and only the stack trace
                    // is printed; in the second, onSuccess gets null.
                    InputStream inputStream = new ByteArrayInputStream(bytes);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    callback.onSuccess(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Every HTTP failure reports the fixed code 1111 with an empty message, the same
                // value getResultCode returns for a missing result.
                callback.onFailed(1111, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }
}
