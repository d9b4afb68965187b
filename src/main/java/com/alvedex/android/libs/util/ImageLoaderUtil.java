/*
 * Configures the process-wide Universal Image Loader singleton once and displays images through it
 * with a placeholder chosen per call. initImageLoaderConfig must run before displayImage, because
 * displayImage goes straight to ImageLoader.getInstance(). The options built with resource 0
 * become the loader-wide defaults, while displayImage builds fresh options carrying the caller's
 * placeholder on every call.
 */
package com.alvedex.android.libs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.alvedex.android.ioa.config.LibConstant;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Sets up the shared Universal Image Loader and shows images with a default picture.
 */
public class ImageLoaderUtil {

    public static void initImageLoaderConfig(Context context) {
        // Repeat calls return early, so the first configuration stays in force for the life of the
        // process.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // The disk cache lives in the app's image-cache save path, with the library's own cache
        // directory as the reserve it uses when the primary one cannot be written.
        File cacheDir = new File(CommonUtil.getSavePath(LibConstant.FILE_SAVE_TYPE_IMAGE_CACHE));
        File reserveCacheDir = StorageUtils.getCacheDirectory(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Memory-cached bitmaps are capped at screen size, and the memory cache gets one eighth of
        // the maximum heap, e.g. 32 MB of a 256 MB heap. LIFO loads the most recently requested
        // images first, which suits fast scrolling, and loader threads run below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(metrics.widthPixels, metrics.heightPixels)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new UsingFreqLimitedMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiscCache(cacheDir, reserveCacheDir, new Md5FileNameGenerator()))
                .defaultDisplayImageOptions(createDefaultDisplayImageOptions(0))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /** Options that cache in memory and on disk and show defaultRes while loading, when empty and on error. */
    public static DisplayImageOptions createDefaultDisplayImageOptions(int defaultRes) {
        // RGB_565 stores 2 bytes per pixel instead of 4, and considerExifParams makes the loader
        // honour EXIF rotation.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static void displayImage(ImageView imageView, String uri, int defaultRes) {
        ImageLoader.getInstance().displayImage(uri, imageView, createDefaultDisplayImageOptions(defaultRes));
    }
}
