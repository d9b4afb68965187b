// Stand-in for Fresco (com.facebook.imagepipeline): builds an ImageRequest.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/** Builder of an ImageRequest for a source URI. */
public class ImageRequestBuilder {
    private final Uri mSourceUri;
    private ResizeOptions mResizeOptions;
    private boolean mAutoRotateEnabled;

    private ImageRequestBuilder(Uri sourceUri) {
        mSourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
        mResizeOptions = resizeOptions;
        return this;
    }

    public ImageRequestBuilder setAutoRotateEnabled(boolean enabled) {
        mAutoRotateEnabled = enabled;
        return this;
    }

    public ImageRequest build() {
        // A null source still builds a request here; Fresco's build() throws instead.
        return new ImageRequest(mSourceUri, mResizeOptions, mAutoRotateEnabled);
    }
}
