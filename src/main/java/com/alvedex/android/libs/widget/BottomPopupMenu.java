/*
 * A dialog listing text buttons, one per string resource id, with a cancel entry, laid out full
 * width. setButtons stores the ids and, once onCreate has run, rebuilds the list at once; before
 * that, onCreate builds it from the stored ids. Tapping a button dismisses the dialog and reports
 * the resource id and view to the listener.
 */
package com.alvedex.android.libs.widget;

import aar.android.chinac.com.commlibs.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomPopupMenu extends Dialog {

    /**
     * Set at the end of onCreate; tells setButtons whether the button container exists yet.
     */
    boolean isCreated = false;

    LinearLayout mButtonContainer;

    TextView mCancelTv;

    IOnButtonClickListener mOnButtonClickListener;

    public BottomPopupMenu(Context context) {
        super(context, R.style.LibBottomDialog);
    }

    int[] mBtnIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.lib_widget_bottom_popup_menu, null);
        setContentView(contentView);

        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomPopupMenu.this.dismiss();
            }
        });
        mButtonContainer = (LinearLayout) findViewById(R.id.ll_button_container);

        // Reads mBtnIds.length, so setButtons must have been called before the dialog is first
        // created.
        initBtns(mBtnIds);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        onWindowAttributesChanged(wl);

        isCreated = true;
    }

    private void initBtns(int[] btnIds) {
        // Existing rows are removed first, so repeated setButtons calls replace the list instead
        // of adding to it.
        mButtonContainer.removeAllViewsInLayout();
        for (int i =0;i<btnIds.length;i++){
            View v = getLayoutInflater().inflate(R.layout.lib_widget_bottom_popup_menu_item, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_button);
            tv.setText(btnIds[i]);
            tv.setId(btnIds[i]);
            tv.setOnClickListener(mOnClickListener);
            mButtonContainer.addView(v);
        }
    }

    public void setButtons(int[] btnIds) {
        this.mBtnIds = btnIds;

        if (isCreated) {
            initBtns(mBtnIds);
        }
    }


    /**
     * Button的点击事件监听器
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the listener is told, for every button.
            dismiss();

            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onClick(v.getId(), v);
            }
        }
    };

    public void setOnButtonClickListenerClick(IOnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    public interface IOnButtonClickListener{
        void onClick(int id, View v);
    }

}
