/*
 * A ListView that, besides its normal vertical scrolling, pans its visible rows sideways. Every
 * touch event goes both to ListView and to a GestureDetector. When a scroll step moves more
 * horizontally than vertically, the detector's listener scrolls each attached child by the
 * horizontal distance and removes the vertical part from the event. All constructors reach the
 * three-argument one, which stores the context before init builds the detector from it.
 */
package com.alvedex.android.workflow.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alvedex.android.libs.util.Logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class TableListView extends ListView {
    private static final int MODE_NONE = 0;
    private static final int MODE_HORIZONTAL = 1;
    private static final int MODE_VERTICAL = 2;
    private Context mContext;
    private Logger logger = Logger.getLogger(TableListView.class);
    private GestureDetector detector;

    private void init() {
        detector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                logger.e("onScroll");
                logger.e("distanceX = " + distanceX);
                boolean handled = false;
                // Equal distances count as vertical; e.g. distanceX 12 with distanceY 5 pans every
                // attached row 12 pixels to the side.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    // Only children attached at this moment are scrolled.
                    for(int i = 0;i < getChildCount();++i) {
                        View item = getChildAt(i);
                        item.scrollBy((int) distanceX, 0);
                    }
                    logger.e("scroll horizontal");
                    // remove vertical tendency
                    e2.offsetLocation(0, -distanceY);
                    handled = true;

                } else {
                    logger.e("scroll virtical");
                }
                return handled;
            }
        });
    }

    public TableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    public TableListView(Context context) {
        this(context, null);

    }

    public TableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.LOCAL_VARIABLE, ElementType.FIELD, ElementType.PARAMETER})
    private @interface ScrollMode {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The non-short-circuit | makes the detector see every event, even when ListView has
        // already handled it.
        return super.onTouchEvent(ev) | detector.onTouchEvent(ev);
    }
}
