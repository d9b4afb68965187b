// Stand-in for Fresco (com.facebook.drawee.backends.pipeline): the entry point that makes controller builders.
package com.facebook.drawee.backends.pipeline;

/** Makes the builders of controllers that load images for SimpleDraweeViews. */
public class Fresco {
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
