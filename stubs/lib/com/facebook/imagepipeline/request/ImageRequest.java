// Stand-in for Fresco (com.facebook.imagepipeline): what image to load and how.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/** The source URI with its resize and auto-rotate options; built by ImageRequestBuilder. */
public class ImageRequest {
    private final Uri mSourceUri;
    private final ResizeOptions mResizeOptions;
    private final boolean mAutoRotateEnabled;

    ImageRequest(Uri sourceUri, ResizeOptions resizeOptions, boolean autoRotateEnabled) {
        mSourceUri = sourceUri;
        mResizeOptions = resizeOptions;
        mAutoRotateEnabled = autoRotateEnabled;
    }

    public Uri getSourceUri() {
        return mSourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return mResizeOptions;
    }

    public boolean getAutoRotateEnabled() {
        return mAutoRotateEnabled;
    }
}
