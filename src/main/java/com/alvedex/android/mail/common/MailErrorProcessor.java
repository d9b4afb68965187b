/*
 * Turns mail-server error codes into UI feedback. The processError overloads look up an account
 * from a user name through DataManager, and all of them end in the five-argument version, which
 * needs an Activity context. For accounts other than the main one, ranges of codes map to a
 * login-error dialog, an auth-code dialog or a toast. For the main account, handling is passed to
 * ErroCodeProcess. The boolean result tells the caller whether the code was handled.
 */
package com.alvedex.android.mail.common;

import android.app.Activity;
import android.content.Context;

import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.dialog.AuthCodeDialog;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.model.BaseModel;
import com.alvedex.android.mail.widget.AlvedexLoginErrorDialog;
import com.torrivia.android.basic.util.ToastUtil;

/**
 * Mail 错误处理分类
 */
public class MailErrorProcessor {

    static Logger log = Logger.getLogger(MailErrorProcessor.class);

    /**
     * 弹出提示框 弹窗
     *
     * @param context
     * @param account   处理错误 的邮箱账号
     * @param errorCode 错误信息码
     * @param msg       信息
     */
    public static void showLoginErrDialg(Context context, AlvedexAccount account, int errorCode, String msg) {
        // Account details and the code are set only when account is non-null; the dialog is shown
        // only if it is not already showing, and if showing fails it is dismissed instead of the
        // exception propagating.
        AlvedexLoginErrorDialog build = AlvedexLoginErrorDialog.buildDialog(context);
        if (account != null) {
            build.setAccount(account.username, account.mailType, account.protocolType);
            build.setMsg("" + errorCode, msg);
        }
        if (!build.isShowing()) {
            try {
                build.show();
            } catch (Exception e) {
                build.dismiss();
            }
        }
    }

    /**
     * @param context
     * @param userName  处理错误的邮箱
     * @param errorCode 错误代码
     * @param msg
     */
    public static void showLoginErrDialg(Context context, String userName, int errorCode, String msg) {
    }

    public static void showErrMsg(int msgResId) {
        ToastUtil.showToast(msgResId);
    }

    /**
     * errCode is ignored; only the message text is shown as a toast.
     */
    public static void showErrMsg(int errCode, String errMsg) {
        ToastUtil.showToast(errMsg);
    }

    /**
     * 服务器 异常
     *
     * @param context
     * @param userName
     * @param model
     * @return
     */
    public static boolean processError(Context context, String userName, BaseModel model) {
        // Uses a fixed error code parsed from a literal instead of a code from the model, and
        // takes only model.msg; a parse failure returns false.
        AlvedexAccount account = DataManager.getInstance(context).getAccount(userName);
        try {
            return processError(context, account, Integer.parseInt("5"), model.msg);
        } catch (NumberFormatException e) {
        }
        return false;
    }

    public static boolean processError(Context context, String userName, int errorCode, String msg) {
        AlvedexAccount account = DataManager.getInstance(context).getAccount(userName);
        return processError(context, account, errorCode, msg);
    }

    /**
     * 分类 处理
     *
     * @param context   上下文
     * @param account   当前的邮箱账号
     * @param errorCode 服务器错误代码
     * @param msg       提示
     */
    public static boolean processError(Context context, AlvedexAccount account, int errorCode, String msg, AuthCodeDialog.ILoginCallback callback) {
        // Dialogs need an Activity; any other context is logged and returns false without showing
        // anything.
        if (!(context instanceof Activity)) {
            log.e("context is not an activity");
            return false;
        }
        boolean flag = false;

        // account must be non-null because its username is read directly; the check compares it
        // with the main user name held by MailApplication.getInstance.
        if (!MailApplication.getInstance(context).isMainAccount(account.username)) {
            switch (errorCode) {
                // Codes 1001–1007 open the login-error dialog for this account.
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                    flag = true;
                    MailErrorProcessor.showLoginErrDialg(context, account, errorCode, msg);
                    break;
                // Code 1008 opens the auth-code dialog with the given callback, which is null when
                // called through the four-argument overload.
                case 1008:
                    flag = true;
                    AuthCodeDialog.showDialog((Activity) context, callback);
                    break;
                // Codes 1009–1013 show msg as a toast; any other code leaves flag false.
                case 1009:
                case 1010:
                case 1011:
                case 1012:
                case 1013:
                    flag = true;
                    com.alvedex.android.libs.util.ToastUtil.show(context, msg);
                    break;
                default:
                    break;
            }
        } else {
            // The main account's codes are handled by ErroCodeProcess; a NumberFormatException
            // thrown there leaves flag false.
            try {
                flag = ErroCodeProcess.process((Activity) context, errorCode, msg, callback);
            } catch (NumberFormatException e) {

            }
        }
        return flag;
    }

    /**
     * 处理错误代码
     *
     * @param context
     * @param account
     * @param errorCode
     * @param msg
     * @return
     */
    public static boolean processError(Context context, AlvedexAccount account, int errorCode, String msg) {
        // Delegates with a null callback, so a 1008 auth-code dialog opened from here receives no
        // callback.
        return processError(context, account, errorCode, msg, null);
    }
}
