/*
 * Works out and creates the bulletin cache folders under the root from
 * Configurations.getCachePath(): a "bulletin" folder holding "file" and "img" folders, plus a
 * "webview" path that is only computed here. A lazily made singleton keeps the first context it
 * gets, and its onCreate runs init, which calls the static initCacheFolder. That method fills the
 * static mCachePath and mFilePath, which stay null until it runs. Other code reads mFilePath to
 * place attachments.
 */
package com.alvedex.android.bulletin.app;

import android.content.Context;

import com.alvedex.android.ioa.config.Configurations;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class BulletinApplication {

    private static BulletinApplication mInstance;
    Context mContext;
    ImageLoader IMImageLoadInstance;
    ImageLoaderConfiguration IMImageLoaderConfig;

    public static String mCachePath; //缓存文件路径
    public static String mFilePath; // 档案。

    public BulletinApplication(Context context) {
        mContext = context;
    }

    /**
     * The context of the first call is kept, and any context passed on a later call is ignored.
     */
    public static BulletinApplication getInstance(Context context){
        if(null == mInstance){
            mInstance = new BulletinApplication(context);
        }
        return mInstance;
    }

    public void onCreate() {
        init();
    }

    private void init() {
        //初始化资源
        initCacheFolder();
    }

    /**
     * 初始化缓存文件夹
     */
    public static void initCacheFolder() {
        // The root must be made before its subfolders, because File.mkdir creates only one level
        // and fails if the parent is missing.
        mCachePath = getCachePath();
        File file = new File(mCachePath);
        if (!file.exists()) {
            file.mkdir();
        }

        mFilePath = getFileCachePath();
        file = new File(mFilePath);
        if (!file.exists()) {
            file.mkdir();
        }

        final String mImgFilePath = getImageCachePath();
        file = new File(mImgFilePath);
        if (!file.exists()) {
            file.mkdir();
        }

    }

    /**
     * 获取公告缓存根目录路径
     */
    public static String getCachePath() {
        String path = Configurations.getCachePath();
        // The configured root is joined without adding a separator, so it must already end with
        // one: "/c/" gives "/c/bulletin/".
        return path + "bulletin" + File.separator;
    }

    /**
     * 获取图片缓存地址
     */
    public static String getImageCachePath() {
        String folder = "img";
        String path = getCachePath();
        return path + folder + File.separator;
    }

    /**
     * 获取文件缓存地址
     */
    public static String getFileCachePath() {
        String folder = "file";
        String path = getCachePath();
        return path + folder + File.separator;
    }

    /**
     * 获取webview缓存地址
     */
    public static String getWebViewCachePath() {
        String folder = "webview";
        String path = getCachePath();
        return path + folder + File.separator;
    }

}
