/*
 * An EditText that, while its text can still scroll vertically, asks its ancestors not to
 * intercept touches, so an enclosing ScrollView leaves the drag to it.
 */
package com.alvedex.android.workflow.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 多行输入框：放在ScrollView中时，内容可滚动的情况下由自身处理上下滑动
 */
public class ScrollEditText extends EditText {

    public ScrollEditText(Context context) {
        super(context);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking both directions keeps the gesture in the box whenever it can scroll either way;
        // text that fits lets the parent scroll as usual.
        boolean canScroll = canScrollVertically(1) || canScrollVertically(-1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (canScroll && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The request is lifted when the gesture ends so the parent can intercept on the
                // next one.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
