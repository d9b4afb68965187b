/*
 * Text response handler whose onSuccess does nothing. Its status-based onFailure drops the status
 * code and headers and passes only the body and error to a two-argument onFailure for subclasses
 * to override.
 */
package com.alvedex.android.mail.data;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 统一的错误处理handler
 */
public class MailHttpResponseHandler extends TextHttpResponseHandler {
    @Override
    public void onSuccess(int i, Header[] headers, String s) {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        onFailure(responseBody, error);
    }

    public void onFailure(String responseBody, Throwable error){

    }
}
