// Stand-in for Fresco (com.facebook.drawee): the controller that loads a drawee view's image.
package com.facebook.drawee.interfaces;

import android.view.MotionEvent;
import android.widget.ImageView;

/** Loads an image into the view it is attached to. */
public interface DraweeController {
    void onAttach(ImageView view);

    void onDetach();

    /** Returns true when the touch was used, e.g. a tap that retries a failed load. */
    boolean onTouchEvent(MotionEvent event);
}
