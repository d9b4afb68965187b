/*
 * Shows a drop-down list of icon-and-text entries in a focusable popup of a given pixel width.
 * Each addItem inflates a row, puts a divider before it if rows already exist, and tags the row
 * with its index in the item list. A row tap looks that index up and hands the item to the click
 * listener, which decides whether to run its action. The popup dismisses itself when its content
 * loses focus; showing it is left to the caller.
 */
package com.alvedex.android.libs.widget;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvedex.android.libs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DESC: 下拉弹出菜单
 */
public class PullDownPop extends PopupWindow implements View.OnFocusChangeListener, View.OnClickListener {

    private Context mContext;
    /**
     * Holds the entries in row order; each row's tag is its index here.
     */
    private List<PopItem> mPopItemList = new ArrayList<>();
    private LayoutInflater mInflater;
    private IOnPopItemClickListener mOnPopItemClickListener = null;

    private View rootView;
    private LinearLayout llContainer;

    public PullDownPop(Context context, int widthPixels) {
        super(context);
        init(context, widthPixels);
    }

    private void init(Context context, int widthPixels) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        rootView = mInflater.inflate(R.layout.lib_pop_pull_down, null);
        llContainer = (LinearLayout) rootView.findViewById(R.id.ll_pop_pull_down_container);
        rootView.setOnFocusChangeListener(this);
        setContentView(rootView);
        setFocusable(true);
        setWidth(widthPixels);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.LibAnimation_PullDownPop);
        // A fully transparent background, so only the inflated layout is drawn.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps are ignored while no listener is set, and the row root must carry this id in the
        // item layout for any tap to be handled.
        if (id == R.id.ll_pop_pull_down_item_root && mOnPopItemClickListener != null) {
            // The tag holds the boxed Integer set in addItem, so this cast unboxes it back.
            int index = (int) v.getTag();
            PopItem popItem = mPopItemList.get(index);
            mOnPopItemClickListener.onPopItemClick(popItem);
        }
    }

    public void setOnPopItemClickListener(IOnPopItemClickListener onPopItemClickListener) {
        mOnPopItemClickListener = onPopItemClickListener;
    }

    public void addItem(PopItem popItem) {
        // Checking the list rather than the container still skips the divider for the first row;
        // every later row gets one, giving n-1 dividers for n rows.
        if (mPopItemList.size() != 0) {
            llContainer.addView(createDividerView());
        }
        LinearLayout llItem = (LinearLayout) mInflater.inflate(R.layout.lib_item_pop_pull_down, null);
        ImageView ivIcon = (ImageView) llItem.findViewById(R.id.iv_pop_pull_down__item_icon);
        TextView tvText = (TextView) llItem.findViewById(R.id.tv_pop_pull_down_item_text);
        ivIcon.setImageResource(popItem.getDrawableResId());
        tvText.setText(popItem.getTextResId());
        llItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        llItem.setOnClickListener(this);

        mPopItemList.add(popItem);
        // indexOf compares by identity, since PopItem does not override equals; if the same
        // PopItem is added twice, both rows get the first index and report that item.
        int index = mPopItemList.indexOf(popItem);
        llItem.setTag(index);
        llContainer.addView(llItem);
    }

    private View createDividerView() {
        View dividerView = new View(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        int marginPixels = DensityUtil.dp2px(mContext, 5f);
        lp.setMargins(0, marginPixels, 0, marginPixels);
        dividerView.setLayoutParams(lp);
        dividerView.setBackgroundResource(R.color.divide_line);
        return dividerView;
    }

    public PopItem newPopItem(@DrawableRes int drawableResId, @StringRes int textResId, Runnable action) {
        return new PopItem(drawableResId, textResId, action);
    }


    public interface IOnPopItemClickListener {
        void onPopItemClick(PopItem popItem);
    }

    public static class PopItem {
        @DrawableRes
        private int drawableResId;
        @StringRes
        private int textResId;
        private Runnable action;

        public PopItem(@DrawableRes int drawableResId, @StringRes int textResId, Runnable action) {
            this.drawableResId = drawableResId;
            this.textResId = textResId;
            this.action = action;
        }

        public int getTextResId() {
            return textResId;
        }

        public void setTextResId(int textResId) {
            this.textResId = textResId;
        }

        public int getDrawableResId() {
            return drawableResId;
        }

        public void setDrawableResId(int drawableResId) {
            this.drawableResId = drawableResId;
        }

        /**
         * Runs the action on the calling thread; a null action makes this throw.
         */
        public void doAction() {
            action.run();
        }
    }
}
