// Stand-in for the Android-PullToRefresh library fork (com.handmark.pulltorefresh.library): one item of a swipe menu.
package com.handmark.pulltorefresh.library.internal.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Title, colours, size and width of a swipe menu item. */
public class SwipeMenuItem {
    /**
     * This item has no id or icon fields, unlike the SwipeMenuListView library's item, which can
     * also show an icon.
     */
    private final Context mContext;
    private String title;
    private Drawable background;
    private int titleColor;
    private int titleSize;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(int resId) {
        setTitle(mContext.getString(resId));
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setBackground(int resId) {
        this.background = mContext.getResources().getDrawable(resId);
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** In sp. */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /** In pixels. */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
