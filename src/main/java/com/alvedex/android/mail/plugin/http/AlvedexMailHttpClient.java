package com.alvedex.android.mail.plugin.http;

import android.content.Context;

import com.alvedex.android.libs.http.AlvedexHttpClientBase;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.HashMap;

/**
 * One HTTP client per mail account (by username), carrying that account's securityToken.
 */
public class AlvedexMailHttpClient extends AlvedexHttpClientBase {

    private static final HashMap<String, AlvedexMailHttpClient> sInstances = new HashMap<String, AlvedexMailHttpClient>();

    private AlvedexMailHttpClient(Context context) {
        super(context);
    }

    /**
     * The client is created on first use for the account and starts with the account's tokenCookie.
     */
    public static synchronized AlvedexMailHttpClient getInstance(Context context, AlvedexAccount account) {
        AlvedexMailHttpClient client = sInstances.get(account.username);
        if (client == null) {
            Context appContext = context.getApplicationContext();
            client = new AlvedexMailHttpClient(appContext != null ? appContext : context);
            client.setToken(account.tokenCookie);
            sInstances.put(account.username, client);
        }
        return client;
    }

    /**
     * Drops every account's client with its cookies and token.
     */
    public static synchronized void clearInstance() {
        for (AlvedexMailHttpClient client : sInstances.values()) {
            client.reset();
        }
        sInstances.clear();
    }

    public AlvedexHttpClientBase getClientBase() {
        return this;
    }

    public RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return post(url, params, responseHandler);
    }
}
