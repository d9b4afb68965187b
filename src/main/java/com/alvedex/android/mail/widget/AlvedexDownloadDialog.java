/*
 * Downloads a mail attachment into a local file while a progress dialog is shown. The caller sets
 * the account with setAccount and then calls showDownloadDialog. That method shows the dialog,
 * creates the target file and starts downloadFile. The response handler writes into that file,
 * moves the progress bar as bytes arrive, toasts the outcome and dismisses the dialog at the end.
 */
package com.alvedex.android.mail.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torrivia.android.basic.util.ToastUtil;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

/**
 * 附件下载
 */
public class AlvedexDownloadDialog extends Dialog {

    ProgressBar progressbar;
    TextView title;// 文件路径

    /**
     * downloadFile looks up the account by this name and builds the request URL from it, so
     * setAccount must be called before a download starts.
     */
    private String mUserName;//是哪个帐号下载的

    public AlvedexDownloadDialog(Context context) {
        super(context, R.style.ML_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_down_attach_dialog);
        progressbar = (ProgressBar) findViewById(R.id.save_attach_progress);
        title = (TextView) findViewById(R.id.save_attach_title);
        // A stray touch outside the dialog does not hide it while the download runs.
        setCanceledOnTouchOutside(false);
    }

    public void setAccount(String userName){
        mUserName = userName;
    }

    @SuppressLint("InflateParams")
    public void showDownloadDialog(final File file, final String fileName,
                                   String filePath) {
        // The first show runs onCreate, which finds title and progressbar; setting the title
        // before that would hit a null view.
        super.show();
        try {
            // Creates the empty target file if it is absent. On IOException the trace is printed,
            // no download starts, the dialog is dismissed and a failure toast is shown.
            file.createNewFile();
            title.setText("存储路径：" + file.getPath());// 设置文件路径
            downloadFile(getContext(), fileName, filePath, 0, -1, file);
        } catch (IOException e) {
            e.printStackTrace();
            dismiss();
            Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 文件下载
     *
     * @param fileName 文件名称
     * @param filePath 文件路径
     * @param startPos 开始下载的位置
     * @param endPos   结束下载的位置
     * @param file     文件
     */
    public void downloadFile(final Context context, String fileName, String filePath,
                             long startPos, long endPos, File file) {
        final RequestParams params = new RequestParams();
        params.put("fileName", fileName);
        params.put("filePath", filePath);
        // The same account drives both the HTTP client and the user name placed in the URL.
        AlvedexAccount mAccount = DataManager.getInstance(getContext()).getAccount(mUserName);
        AlvedexMailHttpClient httpClient = AlvedexMailHttpClient.getInstance(context,mAccount);
        httpClient.downloadFile(AlvedexAPI.buildUrl(mAccount.username, AlvedexAPI.URL_MAIL_OPERATE_DOWNLOADFILE),
                params, startPos, endPos, new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                        ToastUtil.showToast(R.string.mail_file_save_success);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressbar.setProgress(0);
                    }

                    @Override
                    public void onProgress(int length, int sizeTotal) {
                        super.onProgress(length, sizeTotal);
                        // Multiplying as a long keeps large files from overflowing int. For
                        // example, 512 of 2048 bytes gives 51200 / 2048 = 25 percent, while
                        // 30,000,000 bytes times 100 already exceeds the int range.
                        int percent = (int) (length * 100L / sizeTotal);
                        progressbar.setProgress(percent);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish follows both onSuccess and onFailure, so the dialog closes
                        // either way.
                        dismiss();
                    }

                });
    }
}
