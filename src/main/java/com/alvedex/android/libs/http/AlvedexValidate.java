/*
 * Turns server result objects and HTTP status codes into the integer error codes and user-facing
 * messages that the request callbacks use.
 */
package com.alvedex.android.libs.http;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.text.TextUtils;

import com.alvedex.android.libs.http.bean.ResultObject;
import com.alvedex.android.libs.util.Logger;

public class AlvedexValidate {
    private static Logger logger = Logger.getLogger(AlvedexValidate.class);

    public static boolean isSuccess(ResultObject resultObject) {
        boolean isSuccess = false;
        // Success needs the exact string "0000", so a null code is a failure.
        if (resultObject.getResultCode() != null && resultObject.getResultCode().equals("0000")) {
            isSuccess = true;
        }
        return isSuccess;
    }

    public static boolean isSuccess(int errCode) {
        boolean isSuccess = false;
        if (errCode == ResultCodeConstant.SUCCESS) {
            isSuccess = true;
        }
        return isSuccess;
    }

    public static int getErrCode(ResultObject resultObject) {
        int errCode;

        try {
            // Integer.valueOf also throws NumberFormatException for null, so a missing code maps
            // to CODE_FORMAT_ERROR just like a non-numeric one. For example, "1002" gives 1002 and
            // "0000" gives 0.
            errCode = Integer.valueOf(resultObject.getResultCode());
        } catch (NumberFormatException e) {
            logger.e("code err!!");
            logger.e("result code = " + resultObject.getResultCode());
            errCode = ResultCodeConstant.CODE_FORMAT_ERROR;
        }

        logger.e("errCode = " + errCode);

        return errCode;
    }

    public static String getErrMsg(Context context, ResultObject resultObject) {
        String errMsg = resultObject.getMsg();
        // A null or empty server message falls back to the generic query-failed text.
        if (TextUtils.isEmpty(errMsg)) {
            // 默认提示
            errMsg = context.getString(R.string.lib_toast_query_failed_tip);
        }

        logger.e("errMsg = " + errMsg);

        return errMsg;
    }

    public static int getFailureCode(int statusCode) {
        int failureCode;

        logger.e("statusCode = " + statusCode);

        // Only 0, 401 and 204 get their own codes. Any other status, for example 500 or 403,
        // becomes SERVER_ERROR.
        switch (statusCode) {
            case 0: {
                failureCode = ResultCodeConstant.NETERROR;
            }
            break;
            case 401: {
                failureCode = ResultCodeConstant.NET_AUTH_FAILED;
            }
            break;
            case 204: {
                failureCode = ResultCodeConstant.NO_CONTENT_ERROR;
            }
            break;
            default: {
                failureCode = ResultCodeConstant.SERVER_ERROR;
            }
        }

        logger.e("failureCode = " + failureCode);

        return failureCode;
    }

    public static String getFailureMsg(Context context, int failureCode) {
        String failuerMsg;

        // Only three codes have their own text; all others get the generic request-failed message.
        switch (failureCode) {
            case ResultCodeConstant.NETERROR: {
                failuerMsg = context.getString(R.string.lib_toast_network_exception_tip);
            }
            break;
            case ResultCodeConstant.NET_AUTH_FAILED: {
                failuerMsg = context.getString(R.string.lib_toast_network_exception_auth);
            }
            break;
            case ResultCodeConstant.USER_NAME_INPUT_ERROR: {
                failuerMsg = context.getString(R.string.lib_toast_user_name_input_error_tip);
            }
            break;
            default: {
                failuerMsg = context.getString(R.string.lib_toast_request_failed_tip);
            }
        }

        logger.e("failuerMsg = " + failuerMsg);

        return failuerMsg;
    }
}
