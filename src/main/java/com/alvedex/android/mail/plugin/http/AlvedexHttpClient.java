package com.alvedex.android.mail.plugin.http;

import android.content.Context;

import com.alvedex.android.libs.http.RamCookieStore;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.CookieStore;

/**
 * The mail module's static HTTP client for its web calls (login, push, upgrade). Its cookies stay
 * in cookieStore, from where CookieUtil copies them to the WebView.
 */
public class AlvedexHttpClient {

    public static CookieStore cookieStore;

    private static AsyncHttpClient sClient;

    private static synchronized AsyncHttpClient getClient() {
        if (sClient == null) {
            sClient = new AsyncHttpClient();
            sClient.setEnableRedirects(true, true, true);
            sClient.setTimeout(60000);
            cookieStore = new RamCookieStore();
            sClient.setCookieStore(cookieStore);
        }
        return sClient;
    }

    /** A form POST that keeps the session cookies. */
    public static RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        return getClient().post(context, url, params, handler);
    }

    /** A POST through the products' base client, which carries the basic auth and the login token. */
    public static RequestHandle postBase(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        return com.alvedex.android.libs.http.AlvedexHttpClient.getInstance(context).post(url, params, handler);
    }
}
