/*
 * Draws the 26 letters and "#" in equal slots down the view and maps vertical touch positions to
 * those slots. While a finger moves, each change of slot is reported to the listener and shown in
 * the optional TextView. Lifting or cancelling clears the highlight and hides that TextView.
 */
package com.torrivia.android.basic.plugin.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：触摸到的字母回调给监听器，并显示在提示TextView中
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private OnTouchingLetterChangedListener listener;
	private TextView mTextDialog;
	/**
	 * Index of the highlighted slot, or -1 while nothing is touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 sp converted to pixels, so the user's font scale applies.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#1e8fe8") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits half the text size below the slot's centre. At height 540 each
			// slot is 20 pixels, so slot 0 is centred at 10.
			float y = singleHeight * i + singleHeight / 2f + paint.getTextSize() / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Scales touch y to a slot: at height 540, y = 110 gives 110 / 540 × 27 = 5.5, which
		// truncates to slot 5, the letter F.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				if (mTextDialog != null) {
					mTextDialog.setVisibility(View.INVISIBLE);
				}
				invalidate();
				break;
			default:
				// Fires only when the slot changes, so moving within one letter's band reports it
				// once. Indexes outside 0..26 are ignored.
				if (index != choose && index >= 0 && index < LETTERS.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[index]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(LETTERS[index]);
						mTextDialog.setVisibility(View.VISIBLE);
					}
					choose = index;
					invalidate();
				}
				break;
		}
		// Every event is consumed, so the whole gesture stays with the bar.
		return true;
	}
}
