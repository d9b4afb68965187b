// Stand-in for Fresco (com.facebook.imagepipeline): the size and quality of a decoded image.
package com.facebook.imagepipeline.image;

/** Size in pixels and quality of a decoded image. */
public interface ImageInfo {
    int getWidth();

    int getHeight();

    QualityInfo getQualityInfo();
}
