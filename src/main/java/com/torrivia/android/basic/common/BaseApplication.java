/*
 * When the app starts, the application context is stored in a static field and the shared image
 * loader and default display options are set up. This lets any class reach them without a Context.
 * These fields stay null until onCreate has run.
 */
package com.torrivia.android.basic.common;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torrivia.android.basic.util.StorageUtil;

import java.io.File;

/**
 * 基础Application：全局Context与图片加载器
 */
public class BaseApplication extends Application {

	public static Context globalContext;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions commonImageOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		globalContext = getApplicationContext();
		initImageLoader(globalContext);
	}

	/**
	 * 图片缓存放在StorageUtil.CACHES_DIR，清除缓存时统计的就是该目录
	 */
	private static void initImageLoader(Context context) {
		imageLoader = ImageLoader.getInstance();
		// The loader is a process singleton and is initialised only once, while commonImageOptions
		// is rebuilt on each call. The disk cache has no size limit and uses the app's cache dir
		// as its reserve.
		if (!imageLoader.isInited()) {
			File cacheDir = new File(StorageUtil.CACHES_DIR);
			cacheDir.mkdirs();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.diskCache(new UnlimitedDiscCache(cacheDir, context.getCacheDir()))
					.build();
			imageLoader.init(config);
		}
		commonImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}
}
