/*
 * Lays out a horizontal row of at most four text buttons made by the subclass's getButton, each
 * using a string resource id as both its text and its view id. With more than four ids, three are
 * shown and a fourth "more" button opens a BottomPopupMenu holding the rest. Clicks from the row
 * and from the popup both reach one IOnButtonClickListener as the resource id and the clicked
 * view. getChildById maps an id back to a child through mIds, whose order matches the child order.
 */
package com.alvedex.android.libs.widget;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部功能菜单
 * 可以实现自定义底部菜单按钮布局，如果按钮数量需要处理，如果超过4个则抽取到弹出菜单（使用{@link #setBtns}）
 */
public abstract class BaseBottomMenuView extends LinearLayout {

    static final int MAX_BOTTOM = 4;

    BottomPopupMenu mPopMenu;

    IOnButtonClickListener mOnButtonClickListener;


    /**
     * 按钮结构体，实现可隐藏按钮功能
     */
    public static class Btn {

        public int btnRes;
        public boolean isVisible = false;

        public Btn(int btnRes, boolean visible) {
            this.btnRes = btnRes;
            isVisible = visible;
        }
    }

    public BaseBottomMenuView(Context context) {
        this(context, null);
    }

    public BaseBottomMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBottomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    void initView(Context context) {
        setOrientation(HORIZONTAL);
    }


    protected abstract TextView getButton(ViewGroup parent, int position);


    /**
     * Keeps only visible Btns, in their given order, and passes their resource ids on; if none is
     * visible the empty array hides the view.
     */
    public void setBtns(Btn[] btns) {
        List<Btn> btnList = new ArrayList<>();
        for (Btn btn : btns) {
            if (btn.isVisible) {
                btnList.add(btn);
            }
        }
        int[] buttons = new int[btnList.size()];
        for (int i = 0; i < btnList.size(); i++) {
            buttons[i] = btnList.get(i).btnRes;
        }

        setButtons(buttons);
    }

    protected int[] mIds;

    /**
     * 设置底部功能按钮组，如果数量超出{@link #MAX_BOTTOM}将会生成弹出菜单
     *
     * @param ids 按钮Res Id
     */
    public void setButtons(int[] ids) {
        // Each call starts from scratch: old buttons are removed and any popup from an earlier
        // call is dismissed before the new row is built.
        removeAllViews();
        if (mPopMenu != null) {
            mPopMenu.dismiss();
        }

        int[] bottomIds = null;
        if (ids == null || ids.length == 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
            if (ids.length <= MAX_BOTTOM) {
                bottomIds = ids;
            } else {
                bottomIds = new int[MAX_BOTTOM];
                // Example with 6 ids: the row gets ids 0–2 plus the "more" string id, and the
                // popup gets ids 3–5, since popupIds has length 6 − 3 = 3.
                bottomIds[MAX_BOTTOM - 1] = R.string.lib_btm_btn_more;

                int[] popupIds = new int[ids.length - (MAX_BOTTOM - 1)];
                for (int i = 0; i < (MAX_BOTTOM - 1); i++) {
                    if (i < (MAX_BOTTOM - 1)) {
                        bottomIds[i] = ids[i];
                    }
                }
                for (int i = 0; i < popupIds.length; i++) {
                    popupIds[i] = ids[i + (MAX_BOTTOM - 1)];
                }

                initPopMenu(popupIds);
            }

            initButtons(bottomIds);
        }
    }

    private void initButtons(int[] ids) {
        // mIds is stored in the same order the buttons are added, which getChildById relies on;
        // views go in with addViewInLayout using the layout params from the subclass's inflation,
        // and one requestLayout follows the loop.
        mIds = ids;
        for (int i = 0; i < ids.length; i++) {
            TextView button = getButton(this, i);
            button.setId(ids[i]);
            button.setText(ids[i]);
            addViewInLayout(button, i, button.getLayoutParams());
            button.setOnClickListener(mOnClickListener);
        }
        requestLayout();
    }

    public TextView getChildById(int id) {
        TextView textView = null;
        if (mIds != null) {
            // The index in mIds is used as the child index; with duplicate ids the last match
            // wins, and an unknown id gives null.
            for (int i = 0; i < mIds.length; i++) {
                if (mIds[i] == id) {
                    textView = (TextView) getChildAt(i);
                }
            }
        }
        return textView;
    }

    private void initPopMenu(int[] ids) {
        mPopMenu = new BottomPopupMenu(getContext());
        mPopMenu.setButtons(ids);
        mPopMenu.setOnButtonClickListenerClick(mPopupMenuListener);
    }

    /**
     * Button的点击事件监听器
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The "more" button opens the popup and is still reported to the listener with the
            // "more" string id.
            if (R.string.lib_btm_btn_more == v.getId()) {
                mPopMenu.show();
            }

            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onClick(v.getId(), v);
            }
        }
    };

    BottomPopupMenu.IOnButtonClickListener mPopupMenuListener = new BottomPopupMenu.IOnButtonClickListener() {
        @Override
        public void onClick(int resId, View v) {
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onClick(resId, v);
            }
        }
    };

    public void setOnButtonClickListenerClick(IOnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    public interface IOnButtonClickListener {
        void onClick(int btnId, View v);
    }


}
