/*
 * Draws a vertical number picker over a NumericWheelAdapter. onDraw lays out seven item views
 * around currentItem in an off-screen LinearLayout and draws it shifted by scrollingOffset, the
 * pixel drift since currentItem last changed. Drags reach doScroll through the GestureDetector;
 * flings and snaps run a Scroller, whose positions computeScroll turns into doScroll deltas.
 * doScroll turns each whole item height of drift into a setCurrentItem call, which fires the
 * change listeners. Once no finger is down and the scroller stops, justify animates the leftover
 * drift to zero or to the neighbouring item.
 */
package com.alvedex.wheelpickerview.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.alvedex.wheelpickerview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示当前项及上下各两项，拖动或快速滑动切换当前项，停下时对齐到最近的一项，
 * 当前项每变化一次通知OnWheelChangedListener；cyclic时首尾相接
 */
public class WheelView extends View {

	/**
	 * Sets the default view height to five item heights, and gives the fallback item height of
	 * view height divided by five.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Length of the snap animation in milliseconds, passed to Scroller.startScroll.
	 */
	private static final int SNAP_DURATION = 300;

	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	/**
	 * 0 means not measured yet. getItemHeight fills it lazily, and setViewAdapter clears it.
	 */
	private int itemHeight = 0;
	/**
	 * Positive when the content has been dragged down toward earlier items. It stays between -h
	 * and h after each doScroll, because whole item heights are moved into currentItem.
	 */
	private int scrollingOffset = 0;
	private boolean touching;
	/**
	 * True while a snap animation runs, so that computeScroll does not start another snap when
	 * that one ends.
	 */
	private boolean justifying;
	/**
	 * The scroller's previous Y, so only the change since the last frame reaches doScroll. It is
	 * reset to 0 before each fling or snap, because both start at Y 0.
	 */
	private int lastScrollY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * Never attached to the view tree. It is measured, laid out and drawn by hand in onDraw, as a
	 * drawing buffer.
	 */
	private LinearLayout itemsLayout;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what lets the detector go on to report scrolls and
				// flings for this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous Y minus the current Y. Negating it makes a downward
				// drag a positive delta.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				// Starts from 0 with very wide bounds, so the fling itself is not clamped.
				// doScroll applies the list ends on each frame.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
		// With long press on, the detector stops reporting scrolls after a press-and-hold, so a
		// slow drag would freeze.
		gestureDetector.setIsLongpressEnabled(false);
		linePaint.setColor(Color.parseColor("#ffd6d6d6"));
		// A stroke of one density unit, so the selection lines are 1dp thick.
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		this.adapter = viewAdapter;
		// Clears the cached height so the new adapter's first item is measured again.
		itemHeight = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.cyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前项；超出范围时cyclic取模，否则忽略。当前项变化时通知监听器
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps in both directions: with 10 items, -1 becomes 9 and 12 becomes 2.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Clears the drift so the new item is drawn centred. doScroll relies on this and
			// restores the remainder itself.
			scrollingOffset = 0;
			// Iterates a copy, so a listener may add listeners without breaking the loop.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			// Measures item 0 with no limits, so the height is one text line plus the adapter's
			// vertical padding.
			View item = adapter.getItem(0, null, itemsLayout);
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = item.getMeasuredHeight();
		}
		// Before anything can be measured, the view's own height is split into five rows.
		return itemHeight > 0 ? itemHeight : getHeight() / VISIBLE_ITEMS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// The default is five rows. EXACTLY uses the given size, AT_MOST caps five rows at it, and
		// UNSPECIFIED keeps five rows. With 40px rows that is 200px. The width is always the spec
		// size.
		int height = getItemHeight() * VISIBLE_ITEMS;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		if (h <= 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero. With h 40, an offset of 90 gives 2 steps, -90
		// gives -2, and 30 gives 0.
		int steps = scrollingOffset / h;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Stops at the first item. With currentItem 1, h 40 and offset 90, steps drops from 2
			// to 1 and pos becomes 0.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			// Stops at the last item. steps becomes the negative count needed to reach count - 1.
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		// Saved because setCurrentItem clears scrollingOffset whenever the item changes.
		int offset = scrollingOffset;
		setCurrentItem(pos, false);
		// Keeps only the drift not turned into items. In the example above, 90 - 1 * 40 leaves 50.
		scrollingOffset = offset - steps * h;
		if (!cyclic) {
			// At either end of a non-cyclic list the drift may overshoot by half a row at most.
			// The 50 above becomes 20.
			if (pos == 0 && scrollingOffset > h / 2) {
				scrollingOffset = h / 2;
			} else if (pos == count - 1 && scrollingOffset < -h / 2) {
				scrollingOffset = -h / 2;
			}
		}
		invalidate();
	}

	/**
	 * 停下时滚动到最近的一项
	 */
	private void justify() {
		int h = getItemHeight();
		int offset = scrollingOffset;
		boolean canPrev = cyclic || currentItem > 0;
		boolean canNext = cyclic || currentItem < getItemsCount() - 1;
		int distance;
		// Rounds to the nearer row. With h 40, an offset of 25 moves 15 further down, which makes
		// doScroll step to the previous item. An offset of 10 moves -10 back to centre.
		if (offset > h / 2 && canPrev) {
			distance = h - offset;
		} else if (offset < -h / 2 && canNext) {
			distance = -h - offset;
		} else {
			distance = -offset;
		}
		// Already aligned, so nothing is animated and the snap flag is cleared.
		if (distance == 0) {
			justifying = false;
			return;
		}
		justifying = true;
		// Like a fling, the snap starts at Y 0 and moves by distance, so lastScrollY must restart
		// at 0.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Returns true while a fling or snap is running. Each frame's new Y minus the last Y
		// becomes one doScroll delta.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// When the animation ends with no finger down, a finished snap just clears its flag. A
			// finished fling starts a snap instead.
			if (scroller.isFinished() && !touching) {
				if (justifying) {
					justifying = false;
				} else {
					justify();
				}
			}
			// Asks for another frame so the scroller keeps being polled.
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Still consumes the events, so a disabled or empty wheel does not pass touches to views
		// behind it.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				justifying = false;
				// Stops any fling or snap so the finger takes over from where the content is. The
				// drift is kept.
				scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over the drag once the finger moves.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				break;
		}
		// Runs after the flags are set, so a fling started on ACTION_UP is visible to the check
		// below.
		gestureDetector.onTouchEvent(event);
		// Once the finger lifts with no fling started, the snap begins at once. If a fling was
		// started, computeScroll snaps when it ends.
		if (!touching && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		// 5 / 2 + 1 gives 3, so seven rows are drawn: the five visible ones plus one more on each
		// side to cover rows sliding in during a drag.
		int half = VISIBLE_ITEMS / 2 + 1;
		// The old children are collected before removeAllViews so each slot can hand its previous
		// view back to the adapter for reuse.
		List<View> oldViews = new ArrayList<View>();
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			oldViews.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		for (int i = currentItem - half, slot = 0; i <= currentItem + half; i++, slot++) {
			// In a non-cyclic list, slots before the first or after the last item get an empty
			// View, which keeps the spacing.
			int index = cyclic ? ((i % count) + count) % count : i;
			View convert = slot < oldViews.size() ? oldViews.get(slot) : null;
			View item = index >= 0 && index < count ? adapter.getItem(index, convert, itemsLayout) : new View(getContext());
			itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
		}
		int width = getWidth();
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		// The top of the centre row. With a 200px view and 40px rows it is 80.
		float centerTop = (getHeight() - h) / 2f;
		canvas.save();
		canvas.clipRect(0, 0, width, getHeight());
		// Slot 3 is moved to centerTop plus the drift. In the example this shifts the layout by
		// -40 plus scrollingOffset.
		canvas.translate(0, centerTop - half * h + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// The two lines frame the centre row, where the current item rests once aligned.
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);
	}
}
