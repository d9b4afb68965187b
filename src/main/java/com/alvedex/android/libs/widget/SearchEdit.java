/*
 * An EditText carrying one flag that callers set and read to record whether a search is under way;
 * the field itself never reads the flag.
 */
package com.alvedex.android.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box's text field; it remembers whether the search is under way.
 */
public class SearchEdit extends EditText {

    private boolean mIsInSearchMode = false;

    public SearchEdit(Context context) {
        super(context);
    }

    public SearchEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The flag starts false until a caller sets it.
     */
    public void setIsInSearchMode(boolean isInSearchMode) {
        mIsInSearchMode = isInSearchMode;
    }

    public boolean isInSearchMode() {
        return mIsInSearchMode;
    }
}
