/*
 * Shows a full-screen popup whose inflated layout holds a stack of text entries plus one separate
 * bottom entry. The constructor shows the popup centered on the given parent at once, so entries
 * are added to a visible window. Both addItem and addBottomItem append to one shared item list and
 * tag their view with the item's index there. onClick reads the tag back and hands the item to the
 * listener, and losing focus on the content dismisses the popup.
 */
package com.alvedex.android.libs.widget;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvedex.android.libs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PullUpPop extends PopupWindow implements View.OnFocusChangeListener, View.OnClickListener {

    private Context mContext;
    private List<PopItem> mPopItemList = new ArrayList<>();
    private LayoutInflater mInflater;
    private IOnPopItemClickListener mOnPopItemClickListener = null;

    private View rootView;
    private LinearLayout llContainer;
    /**
     * Select which background selector addItem applies to an entry.
     */
    public static final int POSITION_TOP = 1;
    public static final int POSITION_CENTER = 2;
    public static final int POSITION_BOTTOM = 3;

    public PullUpPop(Context context, View parent) {
        super(context);
        init(context, parent);
    }

    private void init(Context context, View parent) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        rootView = mInflater.inflate(R.layout.lib_pop_pull_up, null);
        llContainer = (LinearLayout) rootView.findViewById(R.id.lib_pop_pull_up_container);
        rootView.setOnFocusChangeListener(this);
        setContentView(rootView);
        // Being focusable lets the content hold focus, so losing it reaches onFocusChange and
        // dismisses the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setAnimationStyle(android.R.style.Animation_InputMethod);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The window resizes above the soft keyboard instead of being covered by it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown here during construction, before any subclass or caller has added entries.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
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
        // Both stacked entries and the bottom entry come through here; the stacked entry's id
        // check only passes if the inflated item root carries that id, because the listener is set
        // on the root.
        if ((id == R.id.ll_pop_pull_up_item_tv || id == R.id.lib_cancel) && mOnPopItemClickListener != null) {
            int index = (int) v.getTag();
            PopItem popItem = mPopItemList.get(index);
            mOnPopItemClickListener.onPopItemClick(popItem);
        }
    }

    public void setOnPopItemClickListener(IOnPopItemClickListener onPopItemClickListener) {
        mOnPopItemClickListener = onPopItemClickListener;
    }

    public void addItem(PopItem popItem, int position) {
        // A divider is added before every item except the first one in the container;
        // addBottomItem entries do not count.
        if (llContainer.getChildCount() > 0) {
            llContainer.addView(createDividerView());
        }
        // findViewById on a view first matches the view itself, so llItem and tvText are the same
        // TextView when the layout root has that id.
        TextView llItem = (TextView) mInflater.inflate(R.layout.lib_item_pop_pull_up, null);
        TextView tvText = (TextView) llItem.findViewById(R.id.ll_pop_pull_up_item_tv);
        tvText.setText(popItem.getTextResId());
        int drawableResId;
        switch (position) {
            case POSITION_TOP:
                drawableResId = R.drawable.lib_setting_up_selector;
                break;
            case POSITION_CENTER:
                drawableResId = R.drawable.lib_setting_one_selector;
                break;
            case POSITION_BOTTOM:
                drawableResId = R.drawable.lib_setting_down_selector;
                break;
            // Unknown positions get the same single-entry background as POSITION_CENTER.
            default:
                drawableResId = R.drawable.lib_setting_one_selector;
                break;
        }
        tvText.setBackgroundResource(drawableResId);
        int height = DensityUtil.dp2px(mContext, 45f);
        llItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height));
        llItem.setOnClickListener(this);
        mPopItemList.add(popItem);
        // Because the list is shared, indexes run across both kinds of entry: after one bottom
        // entry and then two stacked entries, the stacked ones get tags 1 and 2.
        int index = mPopItemList.indexOf(popItem);
        llItem.setTag(index);
        llContainer.addView(llItem);
    }

    public void addBottomItem(PopItem popItem) {
        // The layout has one bottom view; a second call relabels and retags it with the newer
        // item's index, while the older item stays in the list.
        TextView cancel = (TextView) rootView.findViewById(R.id.lib_cancel);
        cancel.setOnClickListener(this);
        cancel.setText(popItem.getTextResId());
        mPopItemList.add(popItem);
        int index = mPopItemList.indexOf(popItem);
        cancel.setTag(index);
    }

    private View createDividerView() {
        View dividerView = new View(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, 1);
        dividerView.setLayoutParams(lp);
        dividerView.setBackgroundResource(R.color.divide_pop_line);
        return dividerView;
    }

    public PopItem newPopItem(@StringRes int textResId, Runnable action) {
        return new PopItem(textResId, action);
    }

    public interface IOnPopItemClickListener {
        void onPopItemClick(PopItem popItem);
    }

    public static class PopItem {

        @StringRes
        private int textResId;
        private Runnable action;

        public PopItem(@StringRes int textResId, Runnable action) {
            this.textResId = textResId;
            this.action = action;
        }

        public int getTextResId() {
            return textResId;
        }

        public void setTextResId(int textResId) {
            this.textResId = textResId;
        }

        public void doAction() {
            action.run();
        }
    }
}
