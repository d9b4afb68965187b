/*
 * Turns an integer range into wheel rows. The row count and each row's text come from minValue and
 * maxValue, plus an optional suffix. getItem builds or reuses a TextView with that text, padded
 * and styled for the wheel.
 */
package com.alvedex.wheelpickerview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮适配器：第index项为minValue+index，可带单位后缀（如"年"）
 */
public class NumericWheelAdapter {

	private final Context context;
	private final int minValue;
	private final int maxValue;
	private int textSize = 24;
	private String textType;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		// Both ends are included: 1990 to 2020 gives 31 rows. A maxValue below minValue gives zero
		// or fewer rows, so getItemText then returns null for every index.
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			String text = String.valueOf(minValue + index);
			// With a suffix set, index 5 over 1990..2020 shows 1995 followed by the suffix.
			return textType == null ? text : text + textType;
		}
		return null;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 设置显示在数字后的单位
	 */
	public void setTextType(String textType) {
		this.textType = textType;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(Color.parseColor("#ff585858"));
		view.setGravity(Gravity.CENTER);
		// The one-argument setTextSize takes scaled pixels, so the default of 24 follows the
		// user's font-size setting.
		view.setTextSize(textSize);
		view.setLines(1);
	}

	/**
	 * 第index项的视图，可复用convertView
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// Adds 8dp above and below each row, converted to pixels with the screen density.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		CharSequence text = getItemText(index);
		view.setText(text == null ? "" : text);
		configureTextView(view);
		return view;
	}
}
