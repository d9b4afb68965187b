/*
 * Adds nothing to BottomMenuView: each constructor passes its arguments straight to a superclass
 * constructor.
 */
package com.alvedex.android.libs.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 功能同{@link BottomMenuView}
 */
public class BottomMenuViewEx extends BottomMenuView {


    public BottomMenuViewEx(Context context) {
        super(context);
    }

    public BottomMenuViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomMenuViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
