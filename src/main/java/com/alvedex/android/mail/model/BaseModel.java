/*
 * Base of server responses, holding resultCode and msg. Static helpers classify resultCode against
 * fixed string codes. validateResponseStatus turns each failing code into feedback: a toast, an
 * ErrorDialog, or a call to showLoginErrDialg. Subclasses such as ContactsModel and
 * AttachmentModel add their payload fields.
 */
package com.alvedex.android.mail.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.dialog.ErrorDialog;
import com.alvedex.android.mail.activity.AlvedexAddAccountActivity;

public class BaseModel {
    static Logger log = Logger.getLogger(BaseModel.class);

    /**
     * Codes are compared as exact strings, so only "0000" counts as success; "0" or " 0000" do
     * not.
     */
    public static final String success = "0000";
    public static final String failed = "1111";
    public static final String reject = "2";
    public static final String invalid = "3";// 用户名或密码错误
    public static final String disabled = "4";// 邮箱被禁用
    public static final String error = "5"; // 邮箱客户端版本错误
    public static final String locked = "6"; //邮箱被锁定
    public static final String account_expired = "7"; // 邮箱已到期
    public static final String pass_expired = "8"; // 用户密码过期
    public static final String max_limit = "9";// 登录次数达到上限
    public static final String need_yzm = "10";// 需要输入验证码

    public String resultCode;
    public String msg;
    public String fileName;    //临时字段
    public String boxUuid;// 云之家Box

    /**
     * A null model or an empty resultCode gives false rather than throwing.
     */
    public static boolean isSuccess(BaseModel baseModel) {
        if (baseModel != null && !TextUtils.isEmpty(baseModel.resultCode)) {
            return success.equals(baseModel.resultCode);
        }
        return false;
    }

    /**
     * True only for the exact code "10".
     */
    public static boolean needVerify(BaseModel baseModel) {
        if (baseModel != null && !TextUtils.isEmpty(baseModel.resultCode)) {

            return need_yzm.equals(baseModel.resultCode);
        }
        return false;
    }


    /**
     * Does nothing for a null model, an empty code or success. An unknown code is logged but shows
     * nothing; for example, "6" is logged and its msg shown in a long toast.
     */
    public static void validateResponseStatus(Context context, BaseModel baseModel) {
        if (baseModel != null && !TextUtils.isEmpty(baseModel.resultCode)) {
            if (!success.equals(baseModel.resultCode)) {
                Log.e("BaseModel", "ERROR: result:" + baseModel.resultCode + "  +  baseModel.msg:" + baseModel.msg);

                if (failed.equals(baseModel.resultCode)) {
                    Toast.makeText(context, "请求失败", Toast.LENGTH_LONG).show();
                } else if (reject.equals(baseModel.resultCode)) {
                    Toast.makeText(context, baseModel.msg, Toast.LENGTH_LONG).show();

                } else if (invalid.equals(baseModel.resultCode)) {// 用户名或密码错误
                    showLoginErrDialg(context, baseModel.resultCode, baseModel.msg);
                } else if (disabled.equals(baseModel.resultCode)) {
                    Toast.makeText(context, baseModel.msg, Toast.LENGTH_LONG).show();

                } else if (error.equals(baseModel.resultCode)) {
                    // The dialog needs that activity's fragment manager, so other contexts go to
                    // showLoginErrDialg instead.
                    if (context instanceof AlvedexAddAccountActivity) {
                        ErrorDialog dlg = new ErrorDialog();
                        dlg.setMsg(baseModel.msg);
                        dlg.show(((AlvedexAddAccountActivity) context).getFragmentManager(), null);
                    } else
                        showLoginErrDialg(context, baseModel.resultCode, baseModel.msg);

                } else if (locked.equals(baseModel.resultCode)) {
                    Toast.makeText(context, baseModel.msg, Toast.LENGTH_LONG).show();

                } else if (account_expired.equals(baseModel.resultCode)) {
                    showLoginErrDialg(context, baseModel.resultCode, baseModel.msg);

                } else if (pass_expired.equals(baseModel.resultCode)) {
                    // Only in this branch are exceptions from showLoginErrDialg caught and
                    // dropped.
                    try {
                        showLoginErrDialg(context, baseModel.resultCode, baseModel.msg);
                    } catch (Exception e) {
                    }
                } else if (max_limit.equals(baseModel.resultCode)) {
                    Toast.makeText(context, baseModel.msg, Toast.LENGTH_LONG).show();

                } else if (need_yzm.equals(baseModel.resultCode)) {
                    // The captcha message appears as a dialog in the add-account screen and as a
                    // toast elsewhere.
                    if (context instanceof AlvedexAddAccountActivity) {
                        ErrorDialog dlg = new ErrorDialog();
                        dlg.setMsg(baseModel.msg);
                        dlg.show(((AlvedexAddAccountActivity) context).getFragmentManager(), null);
                    } else {
                        Toast.makeText(context, baseModel.msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    public static void showErrorDialog(final Context context, final String msg) {

        // The Handler is bound to the calling thread's Looper, so the dialog shows 500 ms later on
        // that thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // A context that is not an Activity fails the cast; the exception is caught and
                // only its stack trace printed.
                try {
                    ErrorDialog errorDialog = new ErrorDialog();
                    errorDialog.setMsg(msg);
                    errorDialog.show(((Activity) context).getFragmentManager(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 500);
    }


    private static void showLoginErrDialg(Context context, String code, String msg) {
    }
}
