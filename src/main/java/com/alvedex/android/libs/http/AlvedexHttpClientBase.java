/*
 * Wraps a single loopj AsyncHttpClient with the header setup that each kind of request needs.
 * Every request method first calls init, which rebuilds the client and its in-memory cookie store
 * if reset dropped them, re-applies basic auth and clears any Range header. The method then sets
 * Content-Type and the securityToken header on the shared client before posting or getting.
 * Because headers live on the client and not on the request, a value set for one call stays for
 * later calls until it is overwritten or removed. The token is supplied from outside through
 * setToken.
 */
package com.alvedex.android.libs.http;

import android.content.Context;

import com.alvedex.android.jnilibs.security.Security;
import com.alvedex.android.libs.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.CookieStore;
import org.apache.http.entity.StringEntity;

public class AlvedexHttpClientBase {
    private Logger logger = Logger.getLogger(AlvedexHttpClientBase.class);

    private Context mContext;
    private AsyncHttpClient mClient;
    private String mToken;

    /**
     * Both values are kept encrypted and are turned into credentials by Security.decryptStr on
     * every init call.
     */
    static final String USERNAME = "w/wK+oBgXeOMk1CvXlNZlw==";
    static final String PASSWORD = "GmhpjWelQteNmQhhlba17a8SQBbquBzZXmJb0QY6AP2";

    public AlvedexHttpClientBase(Context context) {
        mContext = context;
        init();
    }

    void init() {
        // Either field being null means reset ran, so a fresh client and cookie store are built
        // together and stay paired.
        if (mClient == null || mCookieStore == null) {
            mClient = new AsyncHttpClient();
            // Redirects are followed, including relative and circular ones. The timeout is 60000
            // ms, which is 60 seconds.
            mClient.setEnableRedirects(true, true, true);
            mCookieStore = new RamCookieStore();
            mClient.setCookieStore(mCookieStore);
            mClient.setTimeout(60000);
        }
        String userName = Security.getInstance().decryptStr(USERNAME);
        String password = Security.getInstance().decryptStr(PASSWORD);
        // The final true sends the credentials preemptively, on the first request rather than
        // after a challenge.
        mClient.setBasicAuth(userName, password, null, true);
        // Without this, a Range header left by a previous partial download would go out with every
        // later request.
        mClient.removeHeader("Range");
    }

    public void reset() {
        // After reset, the next request rebuilds everything through init. mToken is cleared here,
        // so requests carry no token until setToken is called again.
        if (mCookieStore != null) {
            mCookieStore.clear();
            mCookieStore = null;
        }
        if (mClient != null) {
            mClient.setCookieStore(null);
            mClient = null;
            mToken = null;
        }
    }

    public void setToken(String token) {
        mToken = token;
    }

    public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        init();
        mClient.addHeader("Content-Type", "application/json; charset=UTF-8");
        // The header is re-set on every call, so a token changed through setToken takes effect on
        // the next request.
        mClient.addHeader("securityToken", mToken);

        logger.d("url = " + url);
        logger.d("params = " + params);

        return mClient.get(url, params, responseHandler);
    }

    public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        init();
        mClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
        mClient.addHeader("securityToken", mToken);

        logger.d("url = " + url);
        logger.d("params = " + params);

        return mClient.post(url, params, responseHandler);
    }

    /**
     * Same as post(): the params go as a form-encoded body.
     */
    public RequestHandle postForm(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        init();
        mClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
        mClient.addHeader("securityToken", mToken);

        logger.d("url = " + url);
        logger.d("params = " + params);

        return mClient.post(url, params, responseHandler);
    }

    public RequestHandle postJson(String url, String jsonStr, ResponseHandlerInterface responseHandler) {
        init();
        mClient.addHeader("Content-Type", "application/json; charset=UTF-8");
        mClient.addHeader("securityToken", mToken);

        logger.d("url = " + url);
        logger.d("jsonStr = " + jsonStr);


        RequestHandle requestHandle = null;
        StringEntity entity = null;
        try {
            // The JSON text is sent as a UTF-8 body. If building the entity throws, the exception
            // is only printed and null is returned, so callers must allow a null handle.
            entity = new StringEntity(jsonStr, "UTF-8");

            requestHandle = mClient.post(mContext, url, entity, "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestHandle;
    }

    public RequestHandle loginPost(String url, String jsonStr, ResponseHandlerInterface responseHandler) {
        init();
        // Unlike the other request methods, this one sets no securityToken header itself and does
        // not log the body.
        mClient.addHeader("Content-Type", "application/json; charset=UTF-8");

        logger.d("url = " + url);

        RequestHandle requestHandle = null;
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");

            requestHandle = mClient.post(mContext, url, entity, "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestHandle;
    }

    public RequestHandle uploadFile(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        init();
        // Removing Content-Type lets the multipart body that RequestParams builds for files supply
        // its own type together with the part boundary.
        mClient.removeHeader("Content-Type");
        mClient.addHeader("securityToken", mToken);

        logger.d("url = " + url);
        logger.d("params = " + params);

        return mClient.post(url, params, responseHandler);
    }

    public RequestHandle downloadFile(String url, RequestParams params, long startPos, long endPos, FileAsyncHttpResponseHandler responseHandler) {
        init();
        mClient.addHeader("Content-Type", "application/json");
        mClient.addHeader("securityToken", mToken);

        logger.d("url = " + url);
        logger.d("params = " + params);

        // An endPos of -1 asks for the whole file. Otherwise both ends are inclusive, so startPos
        // 0 and endPos 1023 give "bytes=0-1023", the first 1024 bytes.
        if (endPos != -1) {
            mClient.addHeader("Range", "bytes=" + startPos + "-" + endPos);
        }

        return mClient.post(url, params, responseHandler);
    }

    public RequestHandle downloadFileByGet(String url, RequestParams params, long startPos, long endPos, FileAsyncHttpResponseHandler responseHandler) {
        init();
        mClient.addHeader("Content-Type", "application/json");
        mClient.addHeader("securityToken", mToken);

        logger.d("url = " + url);
        logger.d("params = " + params);

        // Uses the same range rule as downloadFile, but the params travel as a GET query.
        if (endPos != -1) {
            mClient.addHeader("Range", "bytes=" + startPos + "-" + endPos);
        }

        return mClient.get(url, params, responseHandler);
    }

    public RequestHandle downloadFileByJson(String url, String jsonStr, long startPos, long endPos, FileAsyncHttpResponseHandler responseHandler) {
        init();
        mClient.addHeader("Content-Type", "application/json");
        mClient.addHeader("securityToken", mToken);

        logger.d("url = " + url);
        logger.d("jsonStr = " + jsonStr);

        if (endPos != -1) {
            // Uses the same range rule. The JSON body is posted as in postJson, and null is
            // returned if the entity cannot be built.
            mClient.addHeader("Range", "bytes=" + startPos + "-" + endPos);
        }

        RequestHandle requestHandle = null;
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");

            requestHandle = mClient.post(mContext, url, entity, "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return requestHandle;
    }

    public CookieStore getCookieStore() {
        // Returns the live store, so its cookies reflect later requests. It is null after reset
        // until the next request runs init.
        return mCookieStore;
    }

    /**
     * This field is declared last but is set in init, and init's null check on it decides whether
     * the client must be rebuilt.
     */
    private CookieStore mCookieStore;
}
