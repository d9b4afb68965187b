// Stand-in for the Android-PullToRefresh library fork (com.handmark.pulltorefresh.library): a list row with its swipe menu.
package com.handmark.pulltorefresh.library.internal.swipemenulistview;

import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The row's own view with the menu laid out to its right; scrolling the row left reveals the menu. */
class SwipeMenuLayout extends ViewGroup {
    private final View mContent;
    private final LinearLayout mMenuView;
    private final SwipeMenu mMenu;
    private final SwipeMenuCreator mCreator;
    private int mPosition;
    private ObjectAnimator mAnimator;

    SwipeMenuLayout(View content, SwipeMenu menu, SwipeMenuCreator creator, final SwipeMenuXListView list) {
        super(content.getContext());
        mContent = content;
        mMenu = menu;
        mCreator = creator;
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        int height = lp == null || lp.height == LayoutParams.MATCH_PARENT ? LayoutParams.WRAP_CONTENT : lp.height;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        mMenuView = new LinearLayout(getContext());
        if (menu != null) {
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                // Each menu item is drawn as a plain TextView with its title, background, colour
                // and size, and no icon, unlike the swipe-menu list library, whose menu items can
                // also show an icon.
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setText(item.getTitle());
                view.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                view.setBackground(item.getBackground());
                final int index = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.onMenuItemClick(SwipeMenuLayout.this, index);
                    }
                });
                mMenuView.addView(view, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }
        addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    View getContentView() {
        return mContent;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    SwipeMenuCreator getCreator() {
        return mCreator;
    }

    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    boolean hasMenu() {
        return mMenu != null && !mMenu.getMenuItems().isEmpty();
    }

    int getMenuWidth() {
        return mMenuView.getMeasuredWidth();
    }

    /** Shows the menu opened by the given width, kept between closed and fully open. */
    void openBy(int x) {
        stopAnimation();
        scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
    }

    void smoothOpenBy(int x, Interpolator interpolator) {
        stopAnimation();
        mAnimator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x);
        mAnimator.setDuration(200);
        if (interpolator != null) {
            mAnimator.setInterpolator(interpolator);
        }
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, mContent.getLayoutParams().height));
        int height = mContent.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        mContent.layout(0, 0, width, mContent.getMeasuredHeight());
        mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mContent.getMeasuredHeight());
    }
}
