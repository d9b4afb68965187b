/*
 * Turns a photo upright in two steps. readPictureDegree maps the file's EXIF orientation tag to 0,
 * 90, 180 or 270 degrees, and rotaingImageView applies that angle to a bitmap.
 */
package com.alvedex.android.libs.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads a photo's EXIF orientation and turns a bitmap upright.
 */
public class PhotoHelper {

    /** The rotation in degrees (0, 90, 180, 270) the EXIF data of the file asks for. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations and a missing tag fall through to 0, so only pure
                // rotations are corrected.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF data cannot be read yields 0, meaning no rotation.
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        // Multiples of 360, including 0, return the same bitmap object; otherwise a new filtered
        // bitmap is made, e.g. 90 degrees turns 400x300 into 300x400.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
