/*
 * Adds a labelled header row when the list is constructed and a labelled footer row on the first
 * setAdapter call. The two enable methods show or hide only the labels inside those rows.
 */
package com.torrivia.android.basic.plugin.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带刷新头与加载更多尾的ListView；刷新头始终是第一个header行，关闭时不占高度
 */
public class XListView extends ListView {

	private TextView mHeaderContent;
	private LinearLayout mFooterView;
	private TextView mFooterContent;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LinearLayout headerView = new LinearLayout(context);
		mHeaderContent = createLabel(context, "下拉刷新");
		headerView.addView(mHeaderContent);
		// The header is added before any adapter is set, which keeps it the first header row.
		addHeaderView(headerView);
		mFooterView = new LinearLayout(context);
		mFooterContent = createLabel(context, "查看更多");
		mFooterView.addView(mFooterContent);
	}

	/**
	 * Makes a centred, full-width label with 10 dp of vertical padding, truncated to whole pixels.
	 */
	private TextView createLabel(Context context, String text) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		label.setPadding(0, padding, 0, padding);
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return label;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag stops repeated setAdapter calls from adding the footer again.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 开启或关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		// Only the label is hidden; its wrapping row stays in the list with nothing inside it to
		// show.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 开启或关闭加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}
}
