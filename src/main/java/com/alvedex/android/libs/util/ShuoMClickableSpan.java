/*
 * Styles a stretch of text with a colour resource and no underline, and passes taps to a listener
 * that is set after construction.
 */
package com.alvedex.android.libs.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable text span drawn in the given colour without underline; a tap goes to the listener.
 */
public class ShuoMClickableSpan extends ClickableSpan {

    public interface IOnClickSelectTextListener {
        void onClick();
    }

    private final String mText;
    private final Context mContext;
    private final int mColorRes;
    private IOnClickSelectTextListener mListener;

    public ShuoMClickableSpan(String text, Context context, int colorRes) {
        mText = text;
        mContext = context;
        mColorRes = colorRes;
    }

    public void setOnClickSelectTextListener(IOnClickSelectTextListener listener) {
        mListener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour is resolved on every draw, so mColorRes must be a colour resource id that
        // mContext can resolve, or getColor throws.
        ds.setColor(mContext.getResources().getColor(mColorRes));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // With no listener set, a tap does nothing.
        if (mListener != null) {
            mListener.onClick();
        }
    }
}
