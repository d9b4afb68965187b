/*
 * Keeps one lazily created instance and static cache-path state for the cloud-disk module.
 * onCreate runs init, which runs initCacheFolder. That builds a "clouddisk" folder under the base
 * cache path from Configurations, then "file" and "img" folders inside it. The root and file paths
 * are stored in static fields. initImageLoaderConfig is a separate call that sets up the
 * process-wide ImageLoader, with its disk cache placed under the same "img" path.
 */
package com.alvedex.android.clouddisk.app;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alvedex.android.ioa.config.Configurations;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class CDApplication {

    public static boolean isLogin = false;

    private static CDApplication mInstance = null;

    public static String mCachePath; // 总缓存

    public static String mFilePath; // 文件缓存

    /**
     * 系统上下文
     */
    Context mContext;

    public CDApplication(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public static CDApplication getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CDApplication(context);
        }

        return mInstance;
    }

    public void onCreate() {
        this.init();
    }

    private void init() {
        initCacheFolder();
    }

    /**
     * 初始化缓存目录
     */
    public static void initCacheFolder() {
        // The root must be created first, because File.mkdir makes only the last path segment and
        // the "file" and "img" children need their parent to exist.
        mCachePath = CDApplication.getCachePath();
        File temp = new File(mCachePath);
        if (!temp.exists()) {
            temp.mkdir();
        }

        // 文件缓存目录
        mFilePath = CDApplication.getFileCachePath();
        temp = new File(mFilePath);
        if (!temp.exists()) {
            temp.mkdir();
        }

        // The image path is not kept in a static field; getImageCachePath rebuilds it whenever it
        // is needed.
        String mImgFilePath = CDApplication.getImageCachePath();
        temp = new File(mImgFilePath);
        if (!temp.exists()) {
            temp.mkdir();
        }
    }

    public static String getCachePath() {
        String path = Configurations.getCachePath();
        // The text is appended directly, so the base path must already end with a separator; for
        // example "/a/cache/" becomes "/a/cache/clouddisk/".
        path += "clouddisk" + File.separator;
        return path;
    }


    public static String getImageCachePath() {
        return CDApplication.getCachePath() + "img" + File.separator;
    }


    public static String getFileCachePath() {
        // 文件缓存目录
        return CDApplication.getCachePath() + "file" + File.separator;
    }

    /**
     * Kept on the instance so the built configuration and loader stay reachable after
     * initImageLoaderConfig returns.
     */
    ImageLoaderConfiguration IMImageLoaderConfig;
    ImageLoader IMImageLoadInstance;

    public void initImageLoaderConfig(Context context) {
        try {
            String image_path = CDApplication.getImageCachePath();
            File cacheDir = StorageUtils.getOwnCacheDirectory(context, image_path);
            // The app's standard cache directory is passed to UnlimitedDiscCache as the reserve
            // location, next to the preferred image directory.
            File reserveCacheDir = StorageUtils.getCacheDirectory(context);

            // One eighth of the maximum heap; with a 268435456-byte limit the memory cache gets
            // 33554432 bytes.
            int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);// 获取屏幕信息
            mWm.getDefaultDisplay().getMetrics(metrics);

            // Decodes are capped at screen size, LIFO order loads the most recently requested
            // images first, and worker priority is 3 (NORM_PRIORITY 5 minus 2). The disk limits
            // are 1073741824 bytes (1 GiB) and 1000 files.
            IMImageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(metrics.widthPixels, metrics.heightPixels)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .memoryCache(new UsingFreqLimitedMemoryCache(memoryCacheSize))
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5加密
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .diskCacheExtraOptions(metrics.widthPixels, metrics.heightPixels, null)
                    .diskCache(new UnlimitedDiscCache(cacheDir, reserveCacheDir,
                            new Md5FileNameGenerator()))// 自定义缓存路径
                    .diskCacheSize(1024 * 1024 * 1024).diskCacheFileCount(1000)
                    .build();

            IMImageLoadInstance = ImageLoader.getInstance();
            IMImageLoadInstance.init(IMImageLoaderConfig);
        } catch (Exception e) {
            // on failure the image loader is left uninitialized
        }
    }
}
