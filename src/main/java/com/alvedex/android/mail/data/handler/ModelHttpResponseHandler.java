/*
 * Parses a text response straight into a BaseModel subclass T and reports it to an
 * IMailHelper.ICallback. Unlike BaseHttpResponseHandler, there is no envelope.
 * AlvedexMailValidate.isSuccess checks the parsed model itself, and if the model is rejected it
 * supplies its own error code and message. HTTP failures map the status code to an error code and
 * a localized message, and a cancelled request is passed on to the callback's onCancle.
 */
package com.alvedex.android.mail.data.handler;

import android.content.Context;

import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.data.AlvedexMailValidate;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.model.BaseModel;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torrivia.android.basic.util.JsonUtil;

import org.apache.http.Header;

public class ModelHttpResponseHandler<T extends BaseModel> extends TextHttpResponseHandler{

    private Context mContext;
    private Logger logger = Logger.getLogger(ModelHttpResponseHandler.class);
    private IMailHelper.ICallback<T> mCallback;
    /**
     * Class given to JsonUtil so that the whole response body is built as T.
     */
    private Class<T> mClazz;

    public ModelHttpResponseHandler(Context context, IMailHelper.ICallback<T> callback, Class<T> clazz){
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
        // A null from JsonUtil counts as an unparseable body. It is reported as JSON_PARSE_ERROR,
        // the same code BaseHttpResponseHandler uses for that case.
        T resultObject = JsonUtil.parseJsonObject(responseString,mClazz);
        if(resultObject == null){
            mCallback.onFailed(ResultCodeConstant.JSON_PARSE_ERROR,
                    AlvedexMailValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
            return;
        }

        boolean success = AlvedexMailValidate.isSuccess(resultObject);
        if(success){
            logger.d("validate succeed");
            mCallback.onSuccess(resultObject);
        }else{
            logger.e("validate failed");
            // The error message is read from the model, without the Context that the HTTP failure
            // path uses to build a localized text.
            mCallback.onFailed(
                    AlvedexMailValidate.getErrorCode(resultObject),
                    AlvedexMailValidate.getErrorMsg(resultObject)
            );
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        logger.e("onFailure");
        throwable.printStackTrace();
        int errCode = AlvedexMailValidate.getFailureCode(statusCode);
        mCallback.onFailed(
                errCode,
                AlvedexMailValidate.getFailureMsg(mContext, errCode)
        );
    }

    /**
     * super.onCancel runs first; then the callback learns of the cancellation through onCancle,
     * spelled as ICallback declares it.
     */
    @Override
    public void onCancel() {
        super.onCancel();
        mCallback.onCancle();
    }
}
