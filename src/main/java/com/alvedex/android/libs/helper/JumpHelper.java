/*
 * Builds explicit Intents that open other screens of the host app, targeting activities by class
 * name inside the caller's own package, and starts them either plainly or for a result. The cloud
 * disk and file manager screens are opened for a result. sendCloudFileList hands a selection back
 * under KEY_RESULT_FILE_LIST, the same key sendByMail uses to pass files to the mail editor. The
 * extra keys and constants declared here are the contract that both sides of each jump must read
 * and write.
 */
package com.alvedex.android.libs.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alvedex.android.libs.file.filemanager.AlvedexFileManagerActivity;
import com.alvedex.android.libs.file.filetransfer.AbsFileModel;
import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.util.Logger;

import java.util.ArrayList;

/**
 * 跳转到登录、云盘、文件管理器、写信等页面的辅助类
 */

public class JumpHelper {
    private final static Logger logger = Logger.getLogger(JumpHelper.class);

    // 是否多选的key
    public static final String KEY_MULTIPLE_SELECT = "multipleSelect";

    // 用于存储传输过来的文件列表
    public static final String KEY_RESULT_FILE_LIST = "resultFileList";

    // 应用层弹出login之前，向启动登录界面传输的key，避免再自动登录的情况
    public static final String KEY_LOGIN_NOT_AUTO = "login_not_auto";
    public static final String KEY_USERNAME = "username";

    // 选择云盘文件的action
    public static final String ACTION_CHOOSE_CLOUD_FILE = "com.alvedex.android.clouddisk.intent.action.CHOOSE_CLOUD_FILE";

    // 指定邮件的发送方式.
    public static final int MAIL_CLOUD_FILE_ATTACH = 18;
    // 写信类型的key
    public static final String KEY_WRITE_TYPE = "write_type";

    /**
     * 跳转到登录页面，不自动登录
     *
     * @param context The context.
     */
    public static void jumpToLogin(Context context) {
        // The app's package name is combined with a fixed class name, so the login activity must
        // exist in the same application package. FLAG_ACTIVITY_NO_HISTORY keeps the login screen
        // out of the back stack once the user leaves it.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setClassName(context.getPackageName(), "com.brivazo.tt.ui.activity.LoginActivity");
        intent.putExtra(KEY_LOGIN_NOT_AUTO, true);

        context.startActivity(intent);
    }

    /**
     * 启动云盘
     *
     * @param activity            The activity.
     * @param requestCode         The request code.
     * @param isSupportMultiStart 是否支持多选
     */
    public static void startCloudDiskActivityForResult(Activity activity, int requestCode, boolean isSupportMultiStart) {
        // The result reaches the caller's onActivityResult with the given requestCode.
        // KEY_MULTIPLE_SELECT tells the cloud disk whether more than one file may be picked.
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), "com.alvedex.android.clouddisk.ui.activity.CloudDiskActivity");
        intent.setAction(ACTION_CHOOSE_CLOUD_FILE);
        intent.putExtra(KEY_MULTIPLE_SELECT, isSupportMultiStart);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFileManagerActivityForResult(Activity activity, int requestCode, int mode, boolean multipleSelect, long maxFileSize) {
        Intent intent = new Intent(activity, AlvedexFileManagerActivity.class);
        // The file manager reads "mode" and "max_select_file_Size" under these exact spellings, so
        // renaming a key on only one side breaks the jump.
        intent.putExtra("mode", mode);
        intent.putExtra(KEY_MULTIPLE_SELECT, multipleSelect);
        intent.putExtra("max_select_file_Size", maxFileSize);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFileManagerActivityForResult(Fragment activity, int requestCode, int mode, boolean multipleSelect, long limitFileSize) {
        // Starting from the Fragment routes the result to that fragment's onActivityResult.
        // getActivity() must be non-null, so the fragment has to be attached.
        Intent intent = new Intent(activity.getActivity(), AlvedexFileManagerActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra(KEY_MULTIPLE_SELECT, multipleSelect);
        intent.putExtra("max_select_file_Size", limitFileSize);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 转存到云盘
     */
    public static void saveToCloudDisk(Context context, ArrayList<? extends AbsFileModel> fileModelList) {
        logger.e("saveToCloudDisk");
    }

    // 发送到联系人
    public static void sendToContact(Context context, ArrayList<? extends AbsFileModel> fileModelList) {
        logger.e("sendToContact");
    }

    /**
     * 发送到邮件
     */
    public static void sendByMail(Context context, ArrayList<? extends AbsFileModel> fileModelList) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "com.alvedex.android.mail.activity.AlvedexWriteMailActivity");

        intent.putExtra(KEY_USERNAME, UserRecorder.getInstance().getUserName());
        intent.putExtra(KEY_WRITE_TYPE, MAIL_CLOUD_FILE_ATTACH);
        // The list goes through the Serializable overload of putExtra, so every element must be
        // serializable. Write type 18 marks the mail as carrying cloud-file attachments.
        intent.putExtra(KEY_RESULT_FILE_LIST, fileModelList);
        context.startActivity(intent);
    }

    public static void sendCloudFileList(Activity activity, ArrayList<? extends AbsFileModel> fileModelList) {
        Intent intent = new Intent();
        // Ends the current activity with RESULT_OK and the files under KEY_RESULT_FILE_LIST, which
        // is how a screen opened for a result hands its selection back to the caller.
        intent.putExtra(KEY_RESULT_FILE_LIST, fileModelList);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
