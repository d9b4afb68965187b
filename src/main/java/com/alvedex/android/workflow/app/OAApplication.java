/*
 * Keeps one lazily created instance that holds the first Context passed in, and prepares storage
 * for the workflow module. onCreate runs initCacheFolder, which creates the workflow cache folder
 * under the path from Configurations and then its attachment and image subfolders. The static
 * getters build those paths, and the static fields mCachePath and mAttachmentFilePath keep two of
 * them. initImageLoaderConfig is a separate call that points the shared image loader's disk cache
 * at the image folder.
 */
package com.alvedex.android.workflow.app;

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

public class OAApplication {

    /**
     * Built by initImageLoaderConfig; null until that call succeeds.
     */
    ImageLoaderConfiguration IMImageLoaderConfig;

    ImageLoader IMImageLoadInstance;

    public static boolean isLogin = false;

    Context mContext;
    /**
     * The single instance; the Context given when it is first created is kept for its whole life.
     */
    private static OAApplication mInstance;

    public static String mCachePath;
    public static String mAttachmentFilePath;

    private OAApplication(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static OAApplication getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OAApplication(context);
        }
        return mInstance;
    }

    public void onCreate() {
        init();
    }

    private void init() {
        initCacheFolder();
    }

    /**
     * Parent first: File.mkdir creates only the last directory of a path, so the subfolders cannot
     * be made before workflow exists. The two static path fields stay null until this runs.
     */
    public static void initCacheFolder() {
        mCachePath = OAApplication.getCachePath();
        File cacheFile = new File(mCachePath);
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }

        mAttachmentFilePath = OAApplication.getAttachmentCachePath();
        cacheFile = new File(mAttachmentFilePath);
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }

        // The image path is not kept in a field; getImageCachePath rebuilds it on each call.
        String mImgFilePath = OAApplication.getImageCachePath();
        File imgCacheFile = new File(mImgFilePath);
        if (!imgCacheFile.exists()) {
            imgCacheFile.mkdir();
        }
    }

    /**
     * Joins the folder name to the configured base without adding a separator, so the base must
     * end with one; a base of /data/cache/ yields /data/cache/workflow/.
     */
    public static String getCachePath() {
        String path = null;
        String CACHE_PATH = "workflow";
        path = Configurations.getCachePath();
        return path + CACHE_PATH + File.separator;
    }

    /**
     * With the same base this gives /data/cache/workflow/img/.
     */
    public static String getImageCachePath() {
        String CACHE_IMG_ATH = "img";
        String path = getCachePath();
        return path + CACHE_IMG_ATH + File.separator;
    }

    /**
     * With the same base this gives /data/cache/workflow/attachment/.
     */
    public static String getAttachmentCachePath() {
        String attachment_path = "attachment";
        String path = getCachePath();
        return path + attachment_path + File.separator;
    }


    /**
     * Any exception is caught and dropped, so after a failure the loader fields may be unset and
     * the caller is not told.
     */
    public void initImageLoaderConfig(Context ctx) {
        try {
            String imageCachePath = OAApplication.getImageCachePath();
            File cacheDir = StorageUtils.getOwnCacheDirectory(ctx, imageCachePath);
            // The app's default cache directory, passed to the disk cache as its reserve location.
            File reserveCacheDir = StorageUtils.getCacheDirectory(ctx);

            // Get maximum available VM memory, exceeding this amount will throw an
            // OutOfMemory exception.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory());

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager mWm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            mWm.getDefaultDisplay().getMetrics(metrics);
            // The memory cache gets one eighth of the VM limit, e.g. 256 MB gives 32 MB. Cached
            // images are bounded by the screen size, LIFO serves the newest request first, thread
            // priority is 5 - 2 = 3, and the disk limits are 1,073,741,824 bytes and 1000 files.
            IMImageLoaderConfig = new ImageLoaderConfiguration.Builder(ctx)
                    .memoryCacheExtraOptions(metrics.widthPixels,
                            metrics.heightPixels).threadPriority(Thread.NORM_PRIORITY - 2)
                    .memoryCache(new UsingFreqLimitedMemoryCache(cacheSize))
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .diskCacheExtraOptions(metrics.widthPixels, metrics.heightPixels, null)
                    .diskCache(new UnlimitedDiscCache(cacheDir, reserveCacheDir, new Md5FileNameGenerator()))
                    .diskCacheSize(1024 * 1024 * 1024)
                    .diskCacheFileCount(1000)
                    .build();
            // Initializes the library-wide ImageLoader, so this configuration applies to every
            // caller of ImageLoader.getInstance().
            IMImageLoadInstance = ImageLoader.getInstance();
            IMImageLoadInstance.init(IMImageLoaderConfig);
        } catch (Exception e) {
        }
    }
}
