/*
 * A MultiAutoCompleteTextView that logs touches and text reads, absorbs exceptions thrown during
 * touch handling, and refuses to return a null Editable.
 */
package com.alvedex.android.mail.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;

public class ExMultiAutoCompleteTextView extends MultiAutoCompleteTextView {
    public ExMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExMultiAutoCompleteTextView(Context context) {
        super(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("ExMultiAutoCompleteTextView", "onTouchEvent:: "+ event.getAction());
        boolean ret = false;
        // An exception from the base handler is printed, and the event is reported as not handled
        // by returning false.
        try {
            ret = super.onTouchEvent(event);
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public Editable getText() {
        Log.d("ExMultiAutoCompleteTextView", "getText()");
        Editable ed = super.getText();
        // A null from the base class becomes a RuntimeException, so callers never get null.
        if(ed == null){
            throw  new RuntimeException("getText()  ed   is null !!");
        }

        return ed;
    }
}
