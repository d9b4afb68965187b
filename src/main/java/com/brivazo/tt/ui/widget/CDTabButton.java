/*
 * A two-icon tab bar that inflates tt_cd_tab_button into itself and swaps the background drawables
 * of the contact and department buttons, so the tapped one shows its colored icon and the other
 * its grey one. Each constructor stores the context before initView, which needs it to get the
 * inflater. Only the department button is exposed, and a click listener set on it from outside
 * replaces the one that switches the icons.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brivazo.tt.R;

/**
 * @Description 通讯录tab按钮
 */
public class CDTabButton extends FrameLayout {

	private Context context = null;
	private ImageButton tabContactBtn = null;
	private ImageButton tabDepartmentBtn = null;

	public CDTabButton(Context cxt) {
		super(cxt);
		context = cxt;
		initView();
	}

	public CDTabButton(Context cxt, AttributeSet attrs) {
		super(cxt, attrs);
		context = cxt;
		initView();
	}

	public CDTabButton(Context cxt, AttributeSet attrs, int defStyle) {
		super(cxt, attrs, defStyle);
		context = cxt;
		initView();
	}

	public ImageButton getTabDepartmentBtn() {
		return tabDepartmentBtn;
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tt_cd_tab_button, this);

		tabContactBtn = (ImageButton) findViewById(R.id.iv_contact);
		tabDepartmentBtn = (ImageButton) findViewById(R.id.iv_depart);

		tabDepartmentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelTextColor(1);
			}
		});

		tabContactBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelTextColor(0);
			}
		});
	}

	/**
	 * Index 0 colors the contact icon and greys the department one, and any other value does the
	 * reverse. Until the first tap, the backgrounds come from the layout.
	 */
	private void setSelTextColor(int Index) {
		if (Index == 0) {
			tabContactBtn.setBackgroundResource(R.drawable.addbook_2x);
			tabDepartmentBtn
					.setBackgroundResource(R.drawable.organizational_grey_2x);
		} else {
			tabContactBtn.setBackgroundResource(R.drawable.addbook_grey_2x);
			tabDepartmentBtn.setBackgroundResource(R.drawable.organizational_2x);
		}
	}

}
