/*
 * A ListView that measures itself tall enough for all its rows and never shows over-scroll glow.
 */
package com.torrivia.android.basic.plugin.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView显示不全的Bug，让ListView全部显示出来
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//去掉上下阴影
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits the spec's size bits, so AT_MOST lets the list take its full
		// content height.
		int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, mExpandSpec);
	}
}
