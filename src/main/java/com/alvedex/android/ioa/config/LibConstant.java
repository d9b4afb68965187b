/*
 * Shared constants: a cache folder name copied from Configurations when this interface
 * initializes, and six distinct file save type codes.
 */
package com.alvedex.android.ioa.config;

public interface LibConstant {


    String CACHE_PATH_ROOT = Configurations.CACHE_PATH_ROOT;

    int FILE_SAVE_TYPE_FOLDER = 0x12;
    int FILE_SAVE_TYPE_IMAGE = 0x13;
    int FILE_SAVE_TYPE_AUDIO = 0x14;
    int FILE_SAVE_TYPE_FILE = 0x15;
    int FILE_SAVE_TYPE_PHOTO = 0x16;
    int FILE_SAVE_TYPE_IMAGE_CACHE = 0x17;
}
