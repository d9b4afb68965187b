/*
 * Turns async-http text responses into IMailHelper.ICallback calls for a result type T. The body
 * is first parsed as a ResultObject envelope. If AlvedexValidate accepts the envelope, its data
 * string is parsed again into mClazz and passed to onSuccess; if not, the envelope's error code
 * and message go to onFailed. HTTP failures become a code from
 * AlvedexMailValidate.getFailureCode(statusCode) plus a localized message. The callback gets
 * onStart first, then onSuccess or onFailed, then onFinish, in the order the async-http library
 * calls these hooks.
 */
package com.alvedex.android.mail.data.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.http.bean.ResultObject;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.data.AlvedexMailValidate;
import com.alvedex.android.mail.data.IMailHelper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class BaseHttpResponseHandler <T> extends TextHttpResponseHandler{

    private Context mContext;
    private Logger logger = Logger.getLogger(BaseHttpResponseHandler.class);
    private IMailHelper.ICallback<T> mCallback;
    /**
     * Target class for the second parse of the envelope's data field; fastjson must be able to
     * build it from that JSON.
     */
    private Class<T> mClazz;

    public BaseHttpResponseHandler(Context context, IMailHelper.ICallback<T> callback, Class<T> clazz){
        super();
        mContext = context;
        mClazz = clazz;
        mCallback = callback;
    }
    @Override
    public void onStart() {
        logger.d("onStart");
        logger.d("url = " + getRequestURI());
        mCallback.onStart();
    }

    @Override
    public void onFinish() {
        logger.d("onFinish");
        mCallback.onFinish();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        logger.d("onSuccess");
        logger.d("responseString = " + responseString);
        ResultObject resultObject ;
        try{
            // A body that does not parse as a ResultObject is reported as JSON_PARSE_ERROR instead
            // of being thrown, so the callback still gets onFailed.
            resultObject = JSON.parseObject(responseString, ResultObject.class);
        }catch(Exception e) {
            mCallback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR,
                    AlvedexMailValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
            return;
        }

        boolean success = AlvedexValidate.isSuccess(resultObject);
        if(success){
            logger.d("validate succeed");
            // data is a JSON string nested inside the envelope, so a good response is parsed
            // twice: once for the wrapper and once below for T.
            String data = resultObject.getData();
            logger.d("data = " + data);
            T object;
            try{
                // A data string that doesn't fit mClazz fails the same way as a bad envelope, with
                // JSON_PARSE_ERROR.
                object = JSON.parseObject(data, mClazz);
            }catch(Exception e) {
                mCallback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR,
                        AlvedexMailValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
                return;
            }
            logger.d("object = " + object);
            mCallback.onSuccess(object);
        }else{
            logger.e("validate failed");
            mCallback.onFailed(
                    AlvedexValidate.getErrCode(resultObject),
                    AlvedexValidate.getErrMsg(mContext, resultObject)
            );
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        logger.e("onFailure :" + statusCode);
        throwable.printStackTrace();
        // The status code is mapped to the app's own error code, and the message comes from that
        // mapped code, not from responseString.
        int errCode = AlvedexMailValidate.getFailureCode(statusCode);
        mCallback.onFailed(
               errCode,
                AlvedexMailValidate.getFailureMsg(mContext, errCode)
        );
    }
}
