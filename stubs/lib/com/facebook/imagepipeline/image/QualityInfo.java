// Stand-in for Fresco (com.facebook.imagepipeline): the quality of a decoded image.
package com.facebook.imagepipeline.image;

/** Quality level of a decoded image and whether it is complete. */
public interface QualityInfo {
    int getQuality();

    boolean isOfGoodEnoughQuality();

    boolean isOfFullQuality();
}
