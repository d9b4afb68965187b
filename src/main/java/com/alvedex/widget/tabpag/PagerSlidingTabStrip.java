/*
 * Shows one equal-width TextView tab per page of the bound ViewPager inside a horizontal scroller,
 * and paints an underline for the current page. setViewPager must be called first: it registers
 * PageListener and builds the tabs through notifyDataSetChanged, which reads the pager.
 * PageListener keeps currentPosition and currentPositionOffset in step with the pager's scrolling,
 * so onDraw can slide the underline between two tabs. selectedPosition drives tab colours and
 * icons. Each pager callback is then passed on to the optional delegate listener.
 */
package com.alvedex.widget.tabpag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager绑定的标签条：每页一个标签，点击切换页面，底部指示条跟随滑动
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * 适配器实现此接口时，标签显示图标（选中与未选中各一个）
	 */
	public interface IconTabProvider {
		/**
		 * Receives whether the tab is the selected one, so it can return a different drawable for
		 * each state.
		 */
		int getPageIconResId(int position, boolean selected);
	}

	private static final int COLOR_SELECTED = Color.parseColor("#1e8fe8");
	private static final int COLOR_NORMAL = Color.parseColor("#888888");

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PageListener pageListener = new PageListener();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int tabCount;
	/**
	 * The page the pager is scrolling from, and the fraction (0 to 1) of the way toward the next
	 * page. Only the underline uses these.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	/**
	 * The page the pager last selected, which decides tab colour and icon. During a swipe it can
	 * differ from currentPosition.
	 */
	private int selectedPosition;
	private final int indicatorHeight;
	private final int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab container to at least the strip's width, so the weighted tabs share
		// the full width.
		setFillViewport(true);
		// A ViewGroup skips its own onDraw unless this is cleared, and the underline is drawn
		// there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorHeight = dp(2);
		tabPadding = dp(12);
		indicatorPaint.setColor(COLOR_SELECTED);
	}

	private int dp(int value) {
		// Converts dp to pixels for the current screen. At density 2, dp(12) gives 24.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		// Fails at once without an adapter, because notifyDataSetChanged reads the page count and
		// titles from it.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (this.pager != null) {
			// Detaches from the previous pager so its scrolling no longer moves this strip.
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * 按适配器重建所有标签
	 */
	public void notifyDataSetChanged() {
		// Rebuilds from scratch, so every tab's click listener and style match the adapter's
		// current page count.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		// Starts the underline and the selection on the pager's current page, with no partial
		// offset.
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setCompoundDrawablePadding(dp(4));
		// A click only changes the pager's page. Tab styles then follow through onPageSelected.
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// Width 0 with weight 1 gives every tab an equal share of the container.
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void updateTabStyles() {
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			boolean selected = i == selectedPosition;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			if (adapter instanceof IconTabProvider) {
				int icon = ((IconTabProvider) adapter).getPageIconResId(i, selected);
				// Puts the icon left of the title, sized to its intrinsic bounds.
				tab.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		View child = tabsContainer.getChildAt(position);
		// Guards against a position with no tab, for example after the tab count dropped.
		if (tabCount == 0 || child == null) {
			return;
		}
		// Scrolls so the tab's left edge, plus the offset, sits at the left of the strip.
		scrollTo(child.getLeft() + offset, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null) {
			return;
		}
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		View nextTab = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && nextTab != null) {
			// Interpolates toward the next tab. With the current tab at 0..100, the next at
			// 100..200 and offset 0.25, the underline spans 25..125.
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		int height = getHeight();
		// A bar indicatorHeight tall along the bottom edge of the strip.
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			// Scrolls by the same fraction of the current tab's width as the pager has moved, so
			// the strip follows the swipe.
			scrollToChild(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			// Mid-swipe, the underline position keeps coming from onPageScrolled so it does not
			// jump ahead. Only a page selected with no offset moves it directly.
			if (currentPositionOffset == 0f) {
				currentPosition = position;
			}
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the pager settles, the underline and scroll are snapped to its actual page
				// with no fraction left over.
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				scrollToChild(currentPosition, 0);
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
