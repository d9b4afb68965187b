/*
 * Hosts a WebView page opened by URL, showing the title from the intent until the page's own title
 * replaces it. start2WebviewActivity packs the URL, title and username into the intent; initView
 * reads them and configures the WebView. The chrome and view clients handle image uploads,
 * external link schemes and the progress dialog. When the passed title equals the help-feedback
 * title, the title bar gains a right action that opens a mail composer to the feedback address.
 */
package com.alvedex.android.mail.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvedex.android.libs.manager.DialogManager;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.util.OpenActivityUtil;

import java.io.IOException;

public class AlvedexWebViewActivity extends AlvedexBaseActivity {

    private WebView common_webview;
    private String webviewUrl;
    private String titleName;
    private String Cookie;
    /**
     * Set only when the launch title is the help-feedback title. It is kept apart from titleName
     * because onPageFinished overwrites titleName with the page title, so the feedback checks
     * still match after a page loads.
     */
    private String fromTitleName;
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending upload callback from the WebView; it is set when the picker opens and cleared once
     * answered.
     */
    private ValueCallback<Uri> mUploadMessage;

    public static void start2WebviewActivity(Context ctx, String url, String titleName,
            String username) {
        Intent intent = new Intent(ctx, AlvedexWebViewActivity.class);
        intent.putExtra("webviewUrl", url);
        intent.putExtra("titleName", titleName);
        intent.putExtra("username", username);
        ctx.startActivity(intent);
    }

    @Override
    public void initView() {
        setContentView(R.layout.alvedex_activity_webview);
        addActivity(this);
        webviewUrl = getIntent().getStringExtra("webviewUrl");
        titleName = getIntent().getStringExtra("titleName");
        if (getResources().getString(R.string.mail_help_feedback_title)
                .equals(titleName)) {
            fromTitleName = titleName;
        }
        common_webview = (WebView) findViewById(R.id.common_webview);
        initWebView();
    }

    @Override
    public void setTitleBarAction() {
        addImageLeftAction(R.drawable.ml_icon_left);
        setTitleName(titleName);
        if (getResources().getString(R.string.mail_help_feedback_title).equals(
                fromTitleName)) {
            // Depends on fromTitleName having been set in initView.
            addTextRightAction(getResources().getString(R.string.mail_feedback));
        }
    }

    @Override
    public void doRightAction() {
        if (getResources().getString(R.string.mail_help_feedback_title).equals(
                fromTitleName)) {
            OpenActivityUtil.openMailActivity(this, mUserName, getString(R.string.mail_feedback_people));
        } else {
            super.doRightAction();
        }
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            // A cancel, a non-OK result or missing data answers the WebView with null, so the
            // pending upload request still completes. Clearing the field keeps a later result from
            // reaching a callback that was already answered.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = common_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);// 可用JS
        // With caching disabled, every load is fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Page script can reach this object as appJS; only its @JavascriptInterface methods are
        // callable.
        common_webview.addJavascriptInterface(new AndroidJavascriptMethod(),
                "appJS");
        common_webview.loadUrl(webviewUrl);

        common_webview.setWebChromeClient(new WebChromeClient() {
            // The overloads taking acceptType and capture ignore those arguments and delegate to
            // the one-argument form, so every path opens the same image-only picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                    String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Stored before launching so onActivityResult can answer it.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "选择图片"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                    String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }
        });

        common_webview.setWebViewClient(new MyWebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当点击链接时,希望用自己的WebView来响应
                if (url.startsWith("mailto:") || url.startsWith("geo:")
                        || url.startsWith("tel:")) {
                    // mailto, geo and tel links go to another app through ACTION_VIEW, and the tap
                    // is ignored when no app handles them; all other links load in this WebView.
                    // Returning true in both cases stops the WebView from navigating on its own.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app can handle this link.
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                synCookies(webviewUrl);
                // Each page start shows the progress dialog and each page finish dismisses it.
                DialogManager.showProgressDialog(context, null);
            }

            public void onPageFinished(WebView view, String url) {
                DialogManager.dismissDialog();
                // The page's title replaces the launch title in the title bar.
                titleName = view.getTitle();
                setTitleName(titleName);
            }
        });

        common_webview.loadUrl(webviewUrl);
    }

    class AndroidJavascriptMethod {
        @JavascriptInterface
        public void playError() throws IOException {

        }
    }

    private void synCookies(String url) {

    }

    protected class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

}
