// Stand-in for Fresco (com.facebook.drawee): a ControllerListener to override as needed.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/** A listener that ignores every event; subclasses override the ones they need. */
public class BaseControllerListener<INFO> implements ControllerListener<INFO> {
    @Override
    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
    }
}
