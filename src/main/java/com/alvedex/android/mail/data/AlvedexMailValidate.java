/*
 * Reads a BaseModel's resultCode string as an integer status, where 0 means success. HTTP-level
 * failures are handed to AlvedexValidate.
 */
package com.alvedex.android.mail.data;

import android.content.Context;
import android.text.TextUtils;

import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.mail.model.BaseModel;

public class AlvedexMailValidate {

    /**
     * True only for a non-empty resultCode that parses to 0. For example, "0" gives true, while
     * "abc" parses to -3 and gives false.
     */
    public static boolean isSuccess(BaseModel baseModel) {
        return baseModel != null && !TextUtils.isEmpty(baseModel.resultCode) && getErrorCode(baseModel) == 0;
    }

    /**
     * A null model or an empty resultCode gives 1111; otherwise the result is getErrorCode's
     * value, which may be -3.
     */
    public static int getResultCode(BaseModel baseModel) {
        if (baseModel == null || TextUtils.isEmpty(baseModel.resultCode)) {
            return 1111;
        }
        return getErrorCode(baseModel);
    }

    /**
     * True only when the parsed resultCode is exactly 1008.
     */
    public static boolean needVerify(BaseModel baseModel) {
        return baseModel != null && !TextUtils.isEmpty(baseModel.resultCode) && getErrorCode(baseModel) == 1008;
    }

    /**
     * Returns JSON_PARSE_ERROR for a null model and -3 when resultCode does not parse, null
     * included; otherwise the parsed value.
     */
    public static int getErrorCode(BaseModel baseModel) {
        int result = -3;
        try {
            if (baseModel == null) {
                result = ResultCodeConstant.JSON_PARSE_ERROR;
            } else {
                result = Integer.parseInt(baseModel.resultCode);
            }
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * A null model gets a fixed message; otherwise the server's msg is returned, which may itself
     * be null.
     */
    public static String getErrorMsg(BaseModel baseModel) {
        return baseModel == null ? "数据格式错误" : baseModel.msg;
    }

    public static int getFailureCode(int statusCode) {
        return AlvedexValidate.getFailureCode(statusCode);
    }

    public static String getFailureMsg(Context context, int statusCode) {
        return AlvedexValidate.getFailureMsg(context, statusCode);
    }
}
