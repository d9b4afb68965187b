/*
 * Draws A to Z and # evenly down its height and reports which letter the finger is on. Touches map
 * the y position to one of these slots, report each change of slot to the listener, and show the
 * letter in the optional text view. Lifting or cancelling clears the highlight and hides that
 * view.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母索引条：按住或滑动时回调所指的字母，并在提示框中显示它
 */
public class SortSideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView letterDialog;
    /**
     * Index of the highlighted letter, or -1 when no finger is down.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public SortSideBar(Context context) {
        super(context);
    }

    public SortSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SortSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /** The view that shows the touched letter in large type while the finger is down. */
    public void setTextView(TextView textView) {
        this.letterDialog = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Each letter gets an equal slot; at a height of 540 pixels each slot is 20.
        float itemHeight = (float) getHeight() / LETTERS.length;
        paint.setAntiAlias(true);
        // Text size is 70% of the smaller of slot height and bar width, so the letters also fit a
        // narrow bar.
        paint.setTextSize(Math.min(itemHeight * 0.7f, width * 0.7f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#1696cf") : Color.parseColor("#666666"));
            float x = (width - paint.measureText(LETTERS[i])) / 2;
            // The baseline sits a fifth of a slot above the slot's bottom; for slot 0 at slot
            // height 20 that is y = 16.
            canvas.drawText(LETTERS[i], x, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // At height 540, y = 100 gives 100 / 540 * 27 = 5, which is the letter F.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Reset so that a new touch on the same letter is reported again.
            choose = -1;
            if (letterDialog != null) {
                letterDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // The listener fires only when the slot changes, so moving within one letter reports it
        // once. Slots outside the bar are ignored and keep the last choice.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (letterDialog != null) {
                letterDialog.setText(LETTERS[index]);
                letterDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Every touch event is consumed, including those outside the letter slots.
        return true;
    }
}
