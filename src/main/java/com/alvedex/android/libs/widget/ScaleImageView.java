/*
 * A pan-and-zoom image view fed by Universal Image Loader. displayImage asks the loader for a URL,
 * and the loader callbacks set either the loaded image, preferring its disk cache file, or an
 * error drawable with pan and zoom off. When the view reports the image loaded, the success flag
 * set by the loader decides whether the listener hears success or failure. So even the error image
 * ends in a failure callback.
 */
package com.alvedex.android.libs.widget;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * DESC: 支持缩放的图片展示类
 */
public class ScaleImageView extends SubsamplingScaleImageView {

    private ImageLoader mImageLoader;
    private IOnLoadCompleteListener iOnLoadCompleteListener;
    private DisplayImageOptions mOptions;
    private Context mContext;
    /**
     * Decides which callback onImageLoaded fires. It is reset to false on each displayImage call
     * and set to true when ImageLoader reports completion.
     */
    private boolean isLoadSuccess = false;


    /**
     * Used by XML inflation; the one-argument constructor passes null attributes here.
     */
    public ScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }


    public ScaleImageView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        mContext = context;
        mImageLoader = ImageLoader.getInstance();
        // Images are kept in memory and on disk, EXIF orientation is honoured, and bitmaps use
        // RGB_565, which takes two bytes per pixel instead of four for ARGB_8888.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // This fires once any image, including the error drawable, is ready; for a failed URL the
        // flag is still false, so notifyLoadFail runs.
        setOnImageEventListener(new DefaultOnImageEventListener() {
            @Override
            public void onImageLoaded() {
                if (isLoadSuccess) {
                    notifyLoadSuccess();
                } else {
                    notifyLoadFail();
                }
            }
        });
    }

    public void displayImage(String url) {
        // The flag is cleared first so a previous success cannot turn this load's error image into
        // a success report.
        isLoadSuccess = false;
        mImageLoader.loadImage(url, mOptions, mImageLoadingListener);
    }

    /**
     * Only one listener is kept; a new call replaces the old one, and null stops the
     * notifications.
     */
    public void setOnComplementListener(IOnLoadCompleteListener iOnLoadCompleteListener) {
        this.iOnLoadCompleteListener = iOnLoadCompleteListener;
    }

    public interface IOnLoadCompleteListener {
        void onLoadSuccess();

        void onloadFail();
    }

    private void notifyLoadSuccess() {
        if (iOnLoadCompleteListener != null) {
            iOnLoadCompleteListener.onLoadSuccess();
        }
    }

    private void notifyLoadFail() {
        if (iOnLoadCompleteListener != null) {
            iOnLoadCompleteListener.onloadFail();
        }
    }

    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // For the error image, panning and zooming are turned off, and the flag stays false so
            // the later onImageLoaded reports failure.
            setPanEnabled(false);
            setZoomEnabled(false);
            setImage(ImageSource.resource(R.drawable.lib_image_error));
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            isLoadSuccess = true;
            setPanEnabled(true);
            setZoomEnabled(true);
            DiskCache diskCache = mImageLoader.getDiskCache();
            // Uses the disk cache file, which cacheOnDisk(true) in mOptions provides; falls back
            // to the decoded bitmap when no cache file exists. That bitmap stays in the memory
            // cache, so it is passed as cached and the view does not recycle it.
            File from = diskCache.get(imageUri);
            // A missing entry and a file no longer on disk both take the bitmap path.
            if (from == null || !from.exists()) {
                setImage(ImageSource.cachedBitmap(loadedImage));
                return;
            }
            Uri loadingUri = Uri.fromFile(from);
            setImage(ImageSource.uri(loadingUri));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancelled load is shown the same way as a failure.
            setPanEnabled(false);
            setZoomEnabled(false);
            setImage(ImageSource.resource(R.drawable.lib_image_error));
        }
    };

}
