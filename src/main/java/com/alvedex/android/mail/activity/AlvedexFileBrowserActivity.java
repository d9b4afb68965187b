/*
 * Shows a preview of one fixed remote image, loaded through the shared image loader and display
 * options of BaseApplication. While bytes arrive, a progress listener writes the loaded percentage
 * into a text view, and the other loading callbacks do nothing. The title bar has a back icon and
 * a fixed preview title, and the activity registers with the base class when created and
 * unregisters on destroy.
 */
package com.alvedex.android.mail.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.torrivia.android.basic.common.BaseApplication;

public class AlvedexFileBrowserActivity extends AlvedexBaseActivity {

    private ImageView fileicon_img;
    private TextView progress_tv;
    /**
     * The only image this screen loads; nothing in this class changes it.
     */
    private String url = "http://b.hiphotos.baidu.com/image/pic/item/3ac79f3df8dcd1004b0e02b6718b4710b8122f93.jpg";


    @Override
    public void initView() {
        addActivity(this);
        setContentView(R.layout.alvedex_activity_filebrowser);
        fileicon_img = (ImageView) findViewById(R.id.fileicon_img);
        progress_tv = (TextView) findViewById(R.id.progress_tv);

        // The empty listener means a failed or cancelled load leaves the last progress text as it
        // was.
        BaseApplication.imageLoader.displayImage(url, fileicon_img, BaseApplication.commonImageOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, new ImageLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                // Integer percent of bytes loaded; for example, current 512 of total 2048 gives
                // 512 × 100 / 2048 = 25, shown after the loading prefix.
                progress_tv.setText("加载" + (current * 100 / total) + "%");
            }
        });
    }

    @Override
    public void setTitleBarAction() {

        addImageLeftAction(R.drawable.ml_icon_left);
        setTitleName("图片预览");

    }

    /**
     * Undoes the addActivity call made in initView.
     */
    @Override
    protected void onDestroy() {

        removeActivity(this);
        super.onDestroy();
    }

}
