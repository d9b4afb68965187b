// Stand-in for Fresco (com.facebook.drawee): the listener told when a controller's image is set or has failed.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/** Told when the final image is set (with its info) or when loading it failed. */
public interface ControllerListener<INFO> {
    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

    void onFailure(String id, Throwable throwable);
}
