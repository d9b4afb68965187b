/*
 * Checks a server for a newer app build and lets the user move to it. check posts osType=android
 * to the upgrade endpoint. On a valid reply, the server's versionNumber is compared with the
 * installed version code, and if it is higher, showUpdateAlterDialog offers the update.
 * softwareVersion holds the latest reply and is read later by the dialog and by upgrade, so both
 * need a successful check first. Updating opens the download link in another app and then exits
 * this one; a forced update offers only update or exit.
 */
package com.alvedex.android.mail.plugin.version;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.MailHttpResponseHandler;
import com.alvedex.android.mail.model.AppUpgradeModel;
import com.alvedex.android.mail.plugin.http.AlvedexHttpClient;
import com.loopj.android.http.RequestParams;
import com.torrivia.android.basic.common.AppManager;
import com.torrivia.android.basic.plugin.download.FilesDownloader;
import com.torrivia.android.basic.util.AppViewUtil;
import com.torrivia.android.basic.util.JsonUtil;
import com.torrivia.android.basic.util.ToastUtil;

import org.apache.http.Header;

public class UpgradeManager {

    public static final String UPGRADE_URL = "http://mail.upgrade.example";

    private AppUpgradeModel.SoftwareVersion softwareVersion;

    /**
     * Created once and reused; each showing resets its texts and its listener.
     */
    private AlertMsgDialog updateAlterDialog;

    private Activity context;

    private FilesDownloader filesDownloader;

    private ProgressBarDialog downloadDialog;

    public UpgradeManager(Activity context) {
        this.context = context;
    }

    /**
     * showLoading shows a progress dialog during the request. showToast also reports when the app
     * is already current, which suits user-started checks.
     */
    public void check(boolean showLoading, boolean showToast) {
        getVersionInfo(showLoading, showToast);
    }

    /**
     * 获取版本信息
     */
    private void getVersionInfo(boolean showLoading, boolean showToast) {
        if (showLoading) {
            DialogManager.showProgressDialog(context, null);
        }

        RequestParams params = new RequestParams();
        params.put("osType", "android");
        AlvedexHttpClient.post(context, UPGRADE_URL + AlvedexAPI.URL_SETUP_GETLATESTVERSION, params,
            new MailHttpResponseHandler() {

                @Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    try {
                        AppUpgradeModel appUpgradeModel = JsonUtil.getInstance()
                            .fromJson(responseString, AppUpgradeModel.class);
                        Log.e("更新版本信息+++++++++++++++++", responseString);
                        int currentVersionCode = AppViewUtil.GetVersionCode(context);
                        // Example: installed code 12 and versionNumber "13" gives 13 > 12 and the
                        // prompt. "12" only shows a toast, and only when showToast is set. A
                        // missing or empty versionNumber shows nothing.
                        if (AppUpgradeModel.isSuccess(appUpgradeModel)) {
                            softwareVersion = appUpgradeModel.softwareVersion;
                            if (softwareVersion != null && !TextUtils.isEmpty(softwareVersion.versionNumber)) {
                                // A versionNumber that is not an integer throws here and falls
                                // into the catch below, so the check ends silently.
                                int newVersionCode = Integer.parseInt(softwareVersion.versionNumber);
                                if (newVersionCode > currentVersionCode) {
                                    // Any non-zero isForce makes the update forced.
                                    boolean isforce = softwareVersion.isForce != 0;
                                    showUpdateAlterDialog(isforce);
                                } else {
                                    if (showToast) {
                                        ToastUtil.showToast(R.string.mail_upgrade_already_new);
                                    }
                                }
                            }
                        } else {
                            // A reply the model does not accept shows the server's own message.
                            ToastUtil.showToast(appUpgradeModel.msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs after success or failure. It closes the progress dialog even when
                // showLoading was false.
                @Override public void onFinish() {
                    super.onFinish();
                    DialogManager.dismissDialog();
                }
            });
    }

    /**
     * Needs softwareVersion from a successful check, since its versionName fills the message.
     */
    public void showUpdateAlterDialog(boolean isforce) {
        if (updateAlterDialog == null) {
            updateAlterDialog = new AlertMsgDialog();
        }
        updateAlterDialog.setTitle(context.getString(R.string.mail_check_update));
        updateAlterDialog.setMsg(String.format(context.getString(R.string.mail_upgrade_new_version),
            softwareVersion.versionName));

        //强制更新
        if (isforce) {
            // Forced: the negative button is labelled and wired to exit the whole app rather than
            // just close the dialog.
            updateAlterDialog.setNegativeText(context.getString(R.string.mail_upgrade_do_exit));
            updateAlterDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
                @Override public void onDialogPositiveClick(DialogInterface dialog) {
                    // 立即更新
                    upgrade();
                    updateAlterDialog.dismiss();
                }

                @Override public void onDialogNegativeClick(DialogInterface dialog) {
                    updateAlterDialog.dismiss();
                    //退出应用
                    MailApplication.appManager.exit();
                }
            });
        } else {
            //非强制更新
            updateAlterDialog.setNegativeText(context.getString(R.string.mail_upgrade_do_not));
            updateAlterDialog.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
                @Override public void onDialogPositiveClick(DialogInterface dialog) {
                    // 立即更新
                    upgrade();
                    updateAlterDialog.dismiss();
                }

                @Override public void onDialogNegativeClick(DialogInterface dialog) {
                    updateAlterDialog.dismiss();
                }
            });
        }
        updateAlterDialog.setPositiveText(context.getString(R.string.mail_upgrade_do));
        updateAlterDialog.show(context.getFragmentManager(), null);
    }

    // 下载apk
    private void upgrade() {
        // downloadUrl is relative to UPGRADE_URL and is joined to it with a slash.
        String url = UPGRADE_URL + "/" + softwareVersion.downloadUrl;
        Uri mUri = Uri.parse(url);
        // ACTION_VIEW hands the link to another app to open. This app then exits, so nothing here
        // tracks the download.
        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
        context.startActivity(mIntent);
        //退出应用
        MailApplication.appManager.exit();
    }

    //退出应用
    private void exitApp(Boolean showMsg) {
        AppManager.getInstance().exit();
    }
}
