package com.alvedex.android.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TagView extends TextView{

    private boolean mCheckEnable = true;//是否可编辑

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is forwarded, so the default style attribute is applied.
        super(context, attrs, defStyleAttr);
    }
}
