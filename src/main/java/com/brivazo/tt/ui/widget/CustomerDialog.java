/*
 * A base dialog whose subclasses inflate a view into mDialogContentView inside setupViews; show()
 * then attaches that view.
 */
package com.brivazo.tt.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

public class CustomerDialog extends Dialog {

	protected LayoutInflater mInflater;
	protected View mDialogContentView;

	public CustomerDialog(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	public CustomerDialog(Context context, int Theme) {
		super(context, Theme);
		mInflater = LayoutInflater.from(context);
	}

	public void setTitleText(String text) {
		if (TextUtils.isEmpty(text)) {

		}
	}

	public void setSubTitleText(String text) {
		if (TextUtils.isEmpty(text)) {

		}
	}

	@Override
	public void show() {
		super.show();
		setContentView(mDialogContentView);
	}

	protected void build() {
		// Calling this again re-inflates the content view, so texts and states set on the previous
		// view are lost.
		setupViews();
	}

	protected void setupViews() {
	}

}
