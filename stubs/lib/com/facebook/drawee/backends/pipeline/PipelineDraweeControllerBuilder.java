// Stand-in for Fresco (com.facebook.drawee.backends.pipeline): builds the controller that loads an image.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/** Collects the source, listener and options; build() returns the old controller set up anew when one was given. */
public class PipelineDraweeControllerBuilder {
    private ImageRequest mImageRequest;
    private ControllerListener<? super ImageInfo> mControllerListener;
    private DraweeController mOldController;
    private boolean mTapToRetryEnabled;
    private boolean mAutoPlayAnimations;

    /**
     * Takes no arguments in this stub, unlike Fresco, whose builder is constructed with the
     * context, image pipeline, controller factory and bound listeners that
     * Fresco.newDraweeControllerBuilder supplies once Fresco has been initialized.
     */
    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        mImageRequest = uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
        return this;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        mImageRequest = imageRequest;
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener<? super ImageInfo> listener) {
        mControllerListener = listener;
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        mOldController = oldController;
        return this;
    }

    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        mTapToRetryEnabled = enabled;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean enabled) {
        mAutoPlayAnimations = enabled;
        return this;
    }

    public DraweeController build() {
        PipelineDraweeController controller = mOldController instanceof PipelineDraweeController
                ? (PipelineDraweeController) mOldController : new PipelineDraweeController();
        controller.initialize(mImageRequest, mControllerListener, mTapToRetryEnabled, mAutoPlayAnimations);
        return controller;
    }
}
