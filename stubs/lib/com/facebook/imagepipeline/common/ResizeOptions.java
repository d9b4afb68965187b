// Stand-in for Fresco (com.facebook.imagepipeline): the size an image is decoded down to.
package com.facebook.imagepipeline.common;

/** Target width and height in pixels; the image is decoded no smaller than needed for them. */
public class ResizeOptions {
    public final int width;
    public final int height;

    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
