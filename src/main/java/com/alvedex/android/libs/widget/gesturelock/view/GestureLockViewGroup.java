/*
 * Turns touches on a square 3 x 3 grid into an ordered list of cell numbers and grades it when the
 * finger lifts. onTouchEvent hit-tests each point with cellAt, and select adds the cell to
 * mChoose. On lift, checkAnswer compares mChoose with mAnswer, a miss costs a try, and the
 * listener is told the result. onDraw repaints from the same state. onLayout must run first,
 * because the cell size and radius it sets drive every hit test and circle position.
 */
package com.alvedex.android.libs.widget.gesturelock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 gesture pad. Cells are numbered 1 to 9 row by row. When the finger lifts, the listener
 * gets the chosen cells and whether they equal the answer; each wrong try against an answer uses
 * up one of the remaining tries, and running out is reported once.
 */
public class GestureLockViewGroup extends ViewGroup {

    public interface OnGestureLockViewListener {
        /** A cell (1..9) joined the gesture. */
        void onBlockSelected(int cId);

        /** A finger touched the pad. */
        void onStart();

        /**
         * Called once per lift with a copy of the chosen cells in touch order. matched is false
         * whenever no answer is set, and there is no call if no cell was touched.
         */
        void onGestureEvent(boolean matched, List<Integer> choose);

        /** The last remaining try was used up. */
        void onUnmatchedExceedBoundary();
    }

    private static final int COUNT = 3;
    private static final int MAX_TRY_TIMES = 5;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int COLOR_FINGER_ON = 0xFF2E8AE6;
    private static final int COLOR_WRONG = 0xFFE64340;

    private final List<Integer> mChoose = new ArrayList<Integer>();
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    private OnGestureLockViewListener mListener;
    private int[] mAnswer;
    /**
     * Goes down by one per graded miss. Reaching 0 fires onUnmatchedExceedBoundary, and later
     * misses go below 0 without firing it again until setAnswer.
     */
    private int mTryTimes = MAX_TRY_TIMES;
    /**
     * Set on lift or cancel. It stops the line at the last cell and lets onDraw show a miss in the
     * wrong color; reset clears it on the next touch.
     */
    private boolean mFingerUp = false;
    private boolean mLastMatched = false;
    private float mTouchX;
    private float mTouchY;
    private float mCellSize;
    private float mRadius;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default; without this neither the grid nor the path would
        // paint.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2 * density);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4 * density);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        mListener = listener;
    }

    /** The cells (1..9) the gesture must pass in order; restores all tries. */
    public void setAnswer(int[] answer) {
        mAnswer = answer;
        mTryTimes = MAX_TRY_TIMES;
    }

    public int getRemainTimes() {
        return mTryTimes;
    }

    /** Clears the drawn gesture. */
    public void reset() {
        mChoose.clear();
        mFingerUp = false;
        mLastMatched = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no height limit, as in a vertical scroll view, the width is used as height so the
        // pad stays square.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        // The smaller side wins, so 900 x 1200 measures 900 x 900. If one side is 0, the other is
        // used instead of collapsing to nothing.
        int size = Math.min(width, height);
        if (size == 0) {
            size = Math.max(width, height);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A 900 px side gives 300 px cells and a 90 px radius, so each circle spans 60 percent of
        // its cell and a finger moving through the gaps selects nothing.
        mCellSize = (float) Math.min(r - l, b - t) / COUNT;
        mRadius = mCellSize * 0.3f;
    }

    /**
     * The column is (id - 1) % 3 and the row is (id - 1) / 3. With 300 px cells, cell 5 centers at
     * (450, 450) and cell 7 at (150, 750).
     */
    private float centerX(int id) {
        return ((id - 1) % COUNT + 0.5f) * mCellSize;
    }

    private float centerY(int id) {
        return ((id - 1) / COUNT + 0.5f) * mCellSize;
    }

    /**
     * Returns the first cell whose circle contains the point, or -1. The radius is under half a
     * cell, so circles don't overlap and at most one can match.
     */
    private int cellAt(float x, float y) {
        for (int id = 1; id <= COUNT * COUNT; id++) {
            float dx = x - centerX(id);
            float dy = y - centerY(id);
            if (dx * dx + dy * dy <= mRadius * mRadius) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Order counts: an answer of 1, 2, 3 fails against a drawn 3, 2, 1. No answer or a length
     * difference fails at once.
     */
    private boolean checkAnswer() {
        if (mAnswer == null || mAnswer.length != mChoose.size()) {
            return false;
        }
        for (int i = 0; i < mAnswer.length; i++) {
            if (mAnswer[i] != mChoose.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch clears the previous gesture and its wrong-color state before
                // anything is selected.
                reset();
                if (mListener != null) {
                    mListener.onStart();
                }
                select(cellAt(mTouchX, mTouchY));
                break;
            case MotionEvent.ACTION_MOVE:
                select(cellAt(mTouchX, mTouchY));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mFingerUp = true;
                // A lift without any cell ends here, with no callback and no try spent.
                if (mChoose.isEmpty()) {
                    break;
                }
                mLastMatched = checkAnswer();
                boolean exceeded = false;
                if (!mLastMatched && mAnswer != null) {
                    mTryTimes--;
                    // True only on the step from 1 to 0, so running out is reported once.
                    exceeded = mTryTimes == 0;
                }
                if (mListener != null) {
                    mListener.onGestureEvent(mLastMatched, new ArrayList<Integer>(mChoose));
                    if (exceeded) {
                        mListener.onUnmatchedExceedBoundary();
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the later MOVE and UP events arrive here.
        return true;
    }

    private void select(int id) {
        // Skips -1 and cells already chosen, so each cell appears once and onBlockSelected fires
        // once per cell.
        if (id > 0 && !mChoose.contains(id)) {
            mChoose.add(id);
            if (mListener != null) {
                mListener.onBlockSelected(id);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wrong color is used only after a lift that failed against a set answer. While the
        // finger is down, or with no answer, the finger-on color is used.
        int pathColor = mFingerUp && !mLastMatched && mAnswer != null ? COLOR_WRONG : COLOR_FINGER_ON;
        for (int id = 1; id <= COUNT * COUNT; id++) {
            boolean chosen = mChoose.contains(id);
            mCirclePaint.setColor(chosen ? pathColor : COLOR_NORMAL);
            canvas.drawCircle(centerX(id), centerY(id), mRadius, mCirclePaint);
            if (chosen) {
                // The shared paint switches to fill for the inner dot and back to stroke;
                // otherwise the next cell's outline would draw filled.
                mCirclePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(id), centerY(id), mRadius / 3, mCirclePaint);
                mCirclePaint.setStyle(Paint.Style.STROKE);
            }
        }
        if (mChoose.isEmpty()) {
            return;
        }
        mPath.reset();
        for (int i = 0; i < mChoose.size(); i++) {
            int id = mChoose.get(i);
            if (i == 0) {
                mPath.moveTo(centerX(id), centerY(id));
            } else {
                mPath.lineTo(centerX(id), centerY(id));
            }
        }
        if (!mFingerUp) {
            // While the finger is down, the path gets a last segment from the latest cell to the
            // touch point recorded in onTouchEvent.
            mPath.lineTo(mTouchX, mTouchY);
        }
        mLinePaint.setColor(pathColor);
        // Alpha is set after setColor because setColor replaces it with the color's own alpha.
        mLinePaint.setAlpha(160);
        canvas.drawPath(mPath, mLinePaint);
    }
}
