/*
 * Holds one process-wide AlvedexHttpClient, created lazily with double-checked locking.
 */
package com.alvedex.android.libs.http;

import android.content.Context;

public class AlvedexHttpClient extends AlvedexHttpClientBase {

    private static volatile AlvedexHttpClient mInstance;

    protected AlvedexHttpClient(Context context) {
        super(context);
    }

    public static AlvedexHttpClient getInstance(Context context) {
        // The volatile field lets the unlocked first check see a fully built instance. Only the
        // first caller's context is kept; contexts from later calls are ignored.
        if (mInstance == null) { // Single Checked
            synchronized (AlvedexHttpClient.class) {
                if (mInstance == null) { // Double Checked
                    mInstance = new AlvedexHttpClient(context);
                }
            }
        }
        return mInstance;
    }

}
