/*
 * Shows at most MAIL_LIST_MAX_LABLE_COUNT mail labels in a row and reuses label views between
 * calls. setLabelList first moves the current children into labelViewList. getView then takes each
 * view from that pool or inflates a new one and sets its text and color, and the row adds it back.
 */
package com.alvedex.android.mail.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.model.LabelModel;

import java.util.ArrayList;
import java.util.List;

public class MailLableListView extends LinearLayout{

	Context mContext;
	/**
	 *  removed label views, reused by getView
	 */

    List<MailLabelView> labelViewList = new ArrayList<>();

    /**
     * Captured from each freshly inflated label view. It is restored on labels whose color is
     * cccccc, so a reused view drops a color set for an earlier label.
     */
    private ColorStateList mDefaultTextColors;

    public static final int MAIL_LIST_MAX_LABLE_COUNT = 2;

    public MailLableListView(Context context) {
        super(context);
        init(context);
    }

    public MailLableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MailLableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public void setLabelList(List<LabelModel.UserLabel> label) {
        removeAllLableView();
        MailLabelView labelView;
        // With the limit of 2, a list of five labels shows only the first two, and a null list
        // throws.
        for(int i=0;i<MAIL_LIST_MAX_LABLE_COUNT && i<label.size();i++) {
        	LabelModel.UserLabel mLabel = label.get(i);
			labelView = getView(mLabel);
        	// These params were set in getView when the view was first inflated, and they stay
        	// with it when it is reused.
        	ViewGroup.LayoutParams params = labelView.getLayoutParams();
        	addView(labelView, params);
        }
    }

	public void removeAllLableView() {
		int viewCnt = getChildCount();
		MailLabelView view;
		// Every child is cast to MailLabelView, so only views made by getView may be children of
		// this layout.
		for (int i = 0; i < viewCnt; i++) {
			view = (MailLabelView) getChildAt(i);
			labelViewList.add(view);
		}
		removeAllViews();
	}

	private MailLabelView getView(LabelModel.UserLabel mLabel) {
		MailLabelView labelView ;
		if (labelViewList.size() == 0) {
			labelView = (MailLabelView) View.inflate(getContext(), R.layout.mail_label_view, null);
			mDefaultTextColors = labelView.getTextColors();
			// A 2 dp right margin converted to pixels keeps adjacent labels apart. Padding is 5 dp
			// left and right, 2 dp top and 3 dp bottom.
			int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2, getContext().getResources().getDisplayMetrics());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 0, rightMargin, 0);
			labelView.setPadding(DensityUtil.dp2px(getContext(),5),DensityUtil.dp2px(getContext(),2), DensityUtil.dp2px(getContext(),5), DensityUtil.dp2px(getContext(),3));
			labelView.setLayoutParams(param);

		} else {
			// Reuse takes the oldest pooled view first.
			labelView = labelViewList.remove(0);
		}
		labelView.setText(mLabel.labelName);
		// colorLabel is expected as hex digits without '#'. The value "cccccc" uses the layout's
		// default text color, and other values that cannot be parsed make parseColor throw.
		if (!"cccccc".equals(mLabel.colorLabel)) {
			labelView.setTextColor(Color.parseColor("#"+mLabel.colorLabel));
		} else {
			labelView.setTextColor(mDefaultTextColors);
		}
		return labelView;
	}
}
