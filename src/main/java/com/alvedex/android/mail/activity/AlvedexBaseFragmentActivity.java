/*
 * Base activity that adds itself to the application's activity stack when created, removes itself
 * when destroyed, sets up a shared title bar and reports resume and pause to MobclickAgent.
 * onCreate first calls the subclass's initView, then looks up the title bar views, then shows a
 * default left arrow, and last calls setTitleBarAction so the subclass can change the bar. Taps on
 * the left text or image go to doLeftAction, which finishes the activity by default. Taps on the
 * right ones go to doRightAction, which does nothing by default. Each title bar setter does
 * nothing when the layout has no mail_titlebar.
 */
package com.alvedex.android.mail.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.view.ProgressBarAndText;
import com.umeng.analytics.MobclickAgent;
import com.torrivia.android.basic.util.ToastUtil;

public abstract class AlvedexBaseFragmentActivity extends FragmentActivity
		implements View.OnClickListener {
	/**
	 * Set in onCreate before initView runs, so subclasses can use it inside initView.
	 */
	public Context context;
	public RelativeLayout titlebar;
	public TextView titlename_tv, left_tv, right_tv;
	public ImageView leftImg, rightImg;
	public ProgressBarAndText loading_pt;

	/**
	 * 初始化视图
	 */
	public abstract void initView();

	/**
	 * 设置titlebar 上的按钮等
	 */
	public abstract void setTitleBarAction();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 添加Activity到堆栈
		MailApplication.appManager.addAcitivity(this);

		context = this;

		// initView must call setContentView before initTitleBarView runs; otherwise every
		// findViewById returns null, titlebar stays null and all title bar setters do nothing.
		initView();
		initTitleBarView();
		// The default back arrow is set before setTitleBarAction, so a subclass can replace it
		// with text or another image.
		addImageLeftAction(R.drawable.ml_icon_left);

		setTitleBarAction();

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override
	public void onClick(View v) {
		// The text and image on each side share one handler, so a subclass only overrides
		// doLeftAction or doRightAction, not onClick.
		switch (v.getId()) {
		case R.id.left_tv:
		case R.id.left_img:
			doLeftAction();
			break;
		case R.id.right_tv:
		case R.id.right_img:
			doRightAction();
			break;
		}
	}

	public void doLeftAction() {
		finish();
	}

	/**
	 * Empty hook; subclasses that show a right button override this to react to it.
	 */
	public void doRightAction() {
	}

	protected void initTitleBarView() {
		titlebar = (RelativeLayout) findViewById(R.id.mail_titlebar);
		// With no mail_titlebar in the layout, none of the other title views are looked up and
		// they all stay null.
		if (titlebar == null) {
			return;
		}

		left_tv = (TextView) findViewById(R.id.left_tv);
		if (left_tv != null) {
			left_tv.setOnClickListener(this);
		}

		right_tv = (TextView) findViewById(R.id.right_tv);
		if (right_tv != null) {
			right_tv.setOnClickListener(this);
		}

		loading_pt = (ProgressBarAndText) findViewById(R.id.titlebar_loading_pt);

		titlename_tv = (TextView) findViewById(R.id.titlename_tv);

		leftImg = (ImageView) findViewById(R.id.left_img);
		if (leftImg != null) {
			leftImg.setOnClickListener(this);
		}

		rightImg = (ImageView) findViewById(R.id.right_img);
		if (rightImg != null) {
			rightImg.setOnClickListener(this);
		}
	}

	public void setTitleName(String name) {
		if (titlebar == null) {
			return;
		}
		if (titlename_tv != null) {
			// A null or empty name keeps the current title.
			if (!TextUtils.isEmpty(name)) {
				titlename_tv.setText(name);
			}
		}
	}

	public void setTitleName(int name) {
		if (titlebar == null) {
			return;
		}
		if (titlename_tv != null) {
			// An id of zero or less leaves the title unchanged.
			if (name > 0) {
				titlename_tv.setText(name);
			}
		}
	}

	protected void addTextLeftAction(int nameId) {
		addTextLeftAction(getResources().getString(nameId));
	}

	public void addTextLeftAction(String name) {
		if (titlebar == null) {
			return;
		}

		if (left_tv != null) {
			// Only one of text or image shows on a side: showing the text hides the image, and
			// addImageLeftAction does the reverse.
			leftImg.setVisibility(View.GONE);
			left_tv.setVisibility(View.VISIBLE);
			left_tv.setText(name);
		}
	}

	public void addTextRightAction(int nameId) {
		addTextRightAction(getResources().getString(nameId));
	}

	public void addTextRightAction(String name) {
		if (titlebar == null) {
			return;
		}

		if (right_tv != null) {
			rightImg.setVisibility(View.GONE);
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText(name);
		}
	}

	public void addImageLeftAction(int resId) {
		if (titlebar == null) {
			return;
		}

		if (leftImg != null) {
			left_tv.setVisibility(View.GONE);
			leftImg.setVisibility(View.VISIBLE);
			leftImg.setImageResource(resId);
		}
	}

	public void addImageRightAction(int resId) {
		if (titlebar == null) {
			return;
		}

		if (rightImg != null) {
			right_tv.setVisibility(View.GONE);
			rightImg.setVisibility(View.VISIBLE);
			rightImg.setImageResource(resId);
		}
	}

	/**
	 * Removes the activity from the stack it joined in onCreate.
	 */
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();

		// 从堆栈中取出Activity
		MailApplication.appManager.removeAcitivity(this);
	}
}
