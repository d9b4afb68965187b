/*
 * Draws a faint ring with a 90-degree arc and an optional percentage text, and spins the arc by
 * redrawing itself. showProgress makes the view visible, sets the running flag and asks for a
 * draw. Each onDraw then advances the arc and schedules the next frame 16 ms later, so motion
 * lasts only while the view is running, visible and drawn. Detaching from the window clears the
 * flag and ends the loop.
 */
package com.alvedex.android.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round spinner: an arc turning on a faint ring, with an optional percentage text in the middle.
 */
public class MGProgressbar extends View {

    /**
     * SWEEP is the arc length in degrees and STEP the advance per frame, so a full turn takes 36
     * frames, about 0.58 s at 16 ms each.
     */
    private static final int SWEEP = 90;
    private static final int STEP = 10;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private boolean mShowText = true;
    private boolean mRunning = false;
    private int mAngle = 0;
    private int mProgress = 0;

    public MGProgressbar(Context context) {
        this(context, null);
    }

    public MGProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MGProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke widths and text size are given in dp and scaled by density, e.g. 3 dp becomes 9
        // px at density 3.
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * density);
        // Colours are ARGB, so the ring is white at 0x33 alpha, about 20 percent opacity.
        mRingPaint.setColor(0x33FFFFFF);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(0xFF2E8AE6);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
    }

    /** Whether the percentage shows in the middle. */
    public void setShowText(boolean showText) {
        mShowText = showText;
        invalidate();
    }

    /** The percentage (0..100) shown when the text is on. */
    public void setProgress(int progress) {
        // Clamps the value, so 150 shows "100%" and -5 shows "0%".
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Shows the spinner and starts turning it. */
    public void showProgress() {
        setVisibility(VISIBLE);
        mRunning = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        mRunning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mArcPaint.getStrokeWidth();
        // Subtracting the stroke keeps the stroke's outer half inside the content box. A 100x60
        // view without padding and a 9 px stroke gives a circle of size 51.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        // A view too small for the stroke draws nothing and posts no next frame, so the spin
        // pauses until something else invalidates the view.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mOval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawOval(mOval, mRingPaint);
        canvas.drawArc(mOval, mAngle, SWEEP, false, mArcPaint);
        if (mShowText) {
            // Moving the baseline by half of ascent plus descent centres the text vertically on cy
            // instead of resting it on cy.
            float y = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mProgress + "%", cx, y, mTextPaint);
        }
        // The angle advances only when a frame is drawn, so a hidden view stops spinning by
        // itself, and showProgress restarts the loop through invalidate.
        if (mRunning && getVisibility() == VISIBLE) {
            mAngle = (mAngle + STEP) % 360;
            postInvalidateDelayed(16);
        }
    }
}
