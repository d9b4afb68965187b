/*
 * Draws a group avatar as a square grid of up to nine member pictures. setAvatarUrls replaces the
 * child image views and starts loading each url through Universal Image Loader with rounded
 * corners. Measuring picks a square side, and the number of columns depends on the child count.
 * Layout centres the grid, puts the partly filled row on top and centres that row too. The corner
 * radius and url suffix are read when setAvatarUrls runs, so they must be set before it.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivazo.tt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 群头像：把至多9个成员头像排成九宫格
 */
public class IMGroupAvatar extends ViewGroup {
    /**
     * Urls past the ninth are ignored.
     */
    private static final int MAX_COUNT = 9;
    private int viewSize;
    private int childCorner;
    private int parentPadding;
    /**
     * Gap in pixels between neighbouring pictures, both across and down.
     */
    private int childMargin = 2;
    private String avatarUrlAppend = "";

    public IMGroupAvatar(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#dddddd"));
    }

    public IMGroupAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#dddddd"));
    }

    /** Width and height of the whole avatar in pixels. */
    public void setViewSize(int viewSize) {
        this.viewSize = viewSize;
    }

    /** Corner radius of each member picture in pixels. */
    public void setChildCorner(int childCorner) {
        this.childCorner = childCorner;
    }

    public void setParentPadding(int parentPadding) {
        this.parentPadding = parentPadding;
        // Kept in a field for the size arithmetic and also applied as the view's padding.
        setPadding(parentPadding, parentPadding, parentPadding, parentPadding);
    }

    /** Appended to each url, e.g. a thumbnail size suffix. */
    public void setAvatarUrlAppend(String avatarUrlAppend) {
        this.avatarUrlAppend = avatarUrlAppend == null ? "" : avatarUrlAppend;
    }

    public void setAvatarUrls(ArrayList<String> avatarUrls) {
        // Old pictures are removed first, so a null list leaves the avatar empty.
        removeAllViews();
        if (avatarUrls == null) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.tt_default_user_portrait_corner)
                .showImageForEmptyUri(R.drawable.tt_default_user_portrait_corner)
                .showImageOnFail(R.drawable.tt_default_user_portrait_corner)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(childCorner)).build();
        int count = Math.min(avatarUrls.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            ImageView child = new ImageView(getContext());
            child.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(child);
            ImageLoader.getInstance().displayImage(avatarUrls.get(i) + avatarUrlAppend, child, options);
        }
        requestLayout();
    }

    private int columns() {
        int count = getChildCount();
        // One picture fills one column, two to four use a 2 by 2 grid, and five to nine use 3 by
        // 3.
        return count <= 1 ? 1 : (count <= 4 ? 2 : 3);
    }

    private int childSize(int size) {
        int cols = columns();
        // Side of one picture. With size 100, padding 4 and 3 columns it is (100 - 8 - 4) / 3 = 29
        // pixels, rounded down.
        return (size - 2 * parentPadding - (cols - 1) * childMargin) / cols;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed viewSize wins over the width offered by the parent, and the view is always
        // square.
        int size = viewSize > 0 ? viewSize : MeasureSpec.getSize(widthMeasureSpec);
        // Clamped at zero so a padding larger than the view cannot give a negative size.
        int child = MeasureSpec.makeMeasureSpec(Math.max(childSize(size), 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(child, child);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int size = r - l;
        int cols = columns();
        // Rows come from ceiling division, so 5 pictures in 3 columns need 2 rows.
        int rows = (count + cols - 1) / cols;
        int child = childSize(size);
        // Vertical offset that centres the whole block; for the 5-picture case it is (100 - 58 -
        // 2) / 2 = 20.
        int top = (size - rows * child - (rows - 1) * childMargin) / 2;
        // the first row holds the remainder and is centred
        int firstRow = count - (rows - 1) * cols;
        for (int i = 0; i < count; i++) {
            int row, col, inRow;
            if (i < firstRow) {
                row = 0;
                col = i;
                inRow = firstRow;
            } else {
                row = (i - firstRow) / cols + 1;
                col = (i - firstRow) % cols;
                inRow = cols;
            }
            // With 5 pictures, the top row holds 2 at left 20 and 51. The second row holds 3,
            // starting at (100 - 87 - 4) / 2 = 4, at y = 51.
            int left = (size - inRow * child - (inRow - 1) * childMargin) / 2 + col * (child + childMargin);
            int y = top + row * (child + childMargin);
            getChildAt(i).layout(left, y, left + child, y + child);
        }
    }
}
