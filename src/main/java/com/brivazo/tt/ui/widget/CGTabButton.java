/*
 * A tab bar with a group row and a contact row, inflated from tt_cg_tab_button into this frame.
 * Each constructor stores the context first because initView uses it to get the inflater. The
 * group row is exposed through getTabGroupLL so a caller can attach its own behavior.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brivazo.tt.R;

/**
 * @Description 通讯录tab按钮
 */
public class CGTabButton extends FrameLayout {

	private Context context = null;
	private LinearLayout ll_group = null;
	private LinearLayout ll_contact = null;

	public CGTabButton(Context cxt) {
		super(cxt);
		context = cxt;
		initView();
	}

	public CGTabButton(Context cxt, AttributeSet attrs) {
		super(cxt, attrs);
		context = cxt;
		initView();
	}

	public CGTabButton(Context cxt, AttributeSet attrs, int defStyle) {
		super(cxt, attrs, defStyle);
		context = cxt;
		initView();
	}

	public LinearLayout getTabGroupLL() {
		return ll_group;
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tt_cg_tab_button, this);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		ll_contact = (LinearLayout) findViewById(R.id.ll_contact);

		// Both rows get listeners that do nothing, so taps count as clicks but change no state. A
		// listener set through getTabGroupLL replaces this one.
		ll_group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		ll_contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
}
