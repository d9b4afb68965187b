/*
 * Fed from an activity's dispatchTouchEvent, it counts a gesture as "back" when it starts within
 * 150 px of the left edge and ends at least 200 px further right on a mostly horizontal path. The
 * down position and tracking flag carry state from ACTION_DOWN to ACTION_UP. The method returns
 * true only for a detected gesture.
 */
package com.alvedex.android.libs.util;

import android.view.MotionEvent;

/**
 * Watches touches for a quick swipe to the right that starts near the left edge and reports it as "back".
 */
public class SlideBackDetector {

    public interface OnBackDectectedListener {
        void onBackDectected();
    }

    private static final float EDGE = 150;
    private static final float MIN_DISTANCE = 200;

    private final OnBackDectectedListener mListener;
    private float mDownX;
    private float mDownY;
    private boolean mTracking;

    public SlideBackDetector(OnBackDectectedListener listener) {
        mListener = listener;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Coordinates are raw event pixels, so the edge width does not scale with screen
                // density.
                mTracking = mDownX <= EDGE;
                break;
            case MotionEvent.ACTION_UP:
                if (mTracking) {
                    mTracking = false;
                    float dx = ev.getX() - mDownX;
                    float dy = Math.abs(ev.getY() - mDownY);
                    // Example: down at (100, 500) and up at (350, 560) give dx 250 and dy 60, and
                    // since 250 >= 200 and 250 > 120, back fires. An up at (350, 650) gives dy
                    // 150, and 250 is not above 300, so nothing fires.
                    if (dx >= MIN_DISTANCE && dx > 2 * dy) {
                        if (mListener != null) {
                            mListener.onBackDectected();
                        }
                        // Reports the gesture as consumed even when no listener is set.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
            default:
                break;
        }
        return false;
    }
}
