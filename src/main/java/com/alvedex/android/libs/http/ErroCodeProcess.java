/*
 * Maps server error codes to app-level reactions and checks finished downloads for error replies.
 * process sends codes 1001 to 1007 to the login screen with the code and message, and shows an
 * authorization dialog for 1008. For codes 1009 to 1013 it shows the message, then returns to the
 * main screen after a one-second delay. For any other code it returns false so the caller handles
 * it. checkFileResult inspects a finished download and, when the server sent JSON instead of file
 * data, reads the error out of the saved file.
 */
package com.alvedex.android.libs.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.http.bean.ErrCode;
import com.alvedex.android.libs.http.bean.ResultObject;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.ToastUtil;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;

import java.io.File;

import org.apache.http.Header;

/**
 * Erro code process
 */
public class ErroCodeProcess {

    public static final String ACTION_OA_LOGOUT = "action_oa_logout";
    public static final String KEY_ERR_CODE = "err_code";
    public static final String KEY_ERR_MSG = "err_msg";
    public static final long DELAY_MILLIS = 1000;

    /**
     * The Handler is created when the class is initialized, so it posts to the looper of the
     * thread that first uses the class, and that thread must have a looper.
     */
    private static final Handler mHandler = new Handler();

    /**
     * process
     *
     * @param context  The context.
     * @param errCode  The err code.
     * @param errMsg   对应的错误消息,用于跳转到login页面
     * @param callback The callback.
     * @return true or false
     */
    public static boolean process(Activity context, int errCode, String errMsg, AuthCodeDialog.ILoginCallback callback) {
        // Starts as true and is cleared only in the default branch, so a true result means the
        // code was acted on.
        boolean isProcessed = true;

        switch (errCode) {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
                jumpToLoginActivity(context, errCode, errMsg);
                break;
            // When this is reached through process(activity, errCode, errMsg), the callback passed
            // to the dialog is null.
            case 1008:
                // 弹出授权对话框
                AuthCodeDialog.showDialog(context, callback);
                break;
            case 1009:
            case 1010:
            case 1011:
            case 1012:
            case 1013:
                // The toast shows at once, while the screen change waits DELAY_MILLIS, which is
                // 1000 ms.
                ToastUtil.show(context, errMsg);
                jumpToIMActivity(context);
                break;
            default:
                isProcessed = false;
                break;
        }

        return isProcessed;
    }

    private static void jumpToIMActivity(final Context context) {
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClassName(context.getPackageName(), "com.brivazo.tt.ui.activity.MainActivity");
                        // CLEAR_TOP together with SINGLE_TOP brings an existing main activity
                        // forward, finishing the activities above it and reusing that instance
                        // instead of creating another. The runnable holds the context until it
                        // runs.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                    }
                }, DELAY_MILLIS);
    }

    public static boolean process(Activity activity, int errCode, String errMsg) {
        return process(activity, errCode, errMsg, null);
    }

    public static void jumpToLoginActivity(Context context, int errCode, String errMsg) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "com.brivazo.tt.ui.activity.LoginActivity");
        // The login screen receives ACTION_OA_LOGOUT plus the code and message under KEY_ERR_CODE
        // and KEY_ERR_MSG. process sends codes 1001 to 1007 here.
        intent.setAction(ACTION_OA_LOGOUT);
        intent.putExtra(KEY_ERR_CODE, errCode);
        intent.putExtra(KEY_ERR_MSG, errMsg);
        context.startActivity(intent);
    }

    /**
     * 验证文件下载的验证
     *
     * @param context    The context.
     * @param statusCode The status code.
     * @param headers    The headers.
     * @param file       The file.
     * @return The ErrCode.
     */
    public static ErrCode checkFileResult(Context context, int statusCode, Header[] headers, File file) {
        // Returned unchanged when the status is 200 and no Content-Type header contains
        // application/json, which is the normal file case.
        ErrCode errCode = new ErrCode();

        if (statusCode == 200) {
            // 处理内容类型不是文件流的验证
            for (Header header : headers) {
                // The name comparison ignores case, so "content-type" also matches.
                if (header.getName().equalsIgnoreCase("Content-Type")) {
                    // A JSON reply on status 200 means the saved file is an error body. It is read
                    // back and parsed as a ResultObject, and its code and message are copied; for
                    // example, resultCode "1002" gives errCode 1002. If several headers match, the
                    // last one wins.
                    if (header.getValue().contains("application/json")) {
                        try {
                            byte[] buff = FileUtil.getFileContent(file.getAbsolutePath());
                            ResultObject resultObject = JSON.parseObject(buff, ResultObject.class);

                            errCode.setErrCode(AlvedexValidate.getErrCode(resultObject));
                            errCode.setErrMsg(AlvedexValidate.getErrMsg(context, resultObject));
                        } catch (Exception e) {
                            // Any failure while reading or parsing becomes JSON_PARSE_ERROR with
                            // its generic message, and that includes a parse that yields null.
                            errCode.setErrCode(ResultCodeConstant.JSON_PARSE_ERROR);
                            errCode.setErrMsg(AlvedexValidate.getFailureMsg(context, ResultCodeConstant.JSON_PARSE_ERROR));
                        }
                    }
                }
            }
        } else {
            // Any status other than 200 goes through getFailureCode, so 401 becomes
            // NET_AUTH_FAILED with its auth message.
            int failureCode = AlvedexValidate.getFailureCode(statusCode);
            errCode.setErrCode(failureCode);
            errCode.setErrMsg(AlvedexValidate.getFailureMsg(context, failureCode));
        }

        return errCode;
    }
}
