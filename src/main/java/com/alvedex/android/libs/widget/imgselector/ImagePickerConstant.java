/*
 * Shared constants for the image picker: the intent extra keys, a limit of 20 selectable photos,
 * and one display configuration for Universal Image Loader. That configuration caches in memory
 * only, shows the same placeholder while loading and on failure, and decodes images with
 * power-of-two downsampling.
 */
package com.alvedex.android.libs.widget.imgselector;

import aar.android.chinac.com.commlibs.R;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public interface ImagePickerConstant {
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    public static final String EXTRA_ALBUM_NAME = "name";

    final static int MAX_SELECT_IMAGE_COUNT=20;//最多选择照片数

    /**
     * Built once when the interface is initialised and shared by every caller; RGB_565 uses two
     * bytes per pixel instead of four, and each load waits 100 ms before starting.
     */
    public static final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .showImageOnLoading(R.drawable.lib_album_default_grid_image)
            .showImageOnFail(R.drawable.lib_album_default_grid_image)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .delayBeforeLoading(100).considerExifParams(true).build();

}
