/*
 * Base for screens that share one layout: a top bar with title, left and right buttons and texts,
 * and an online status, all hidden until a setter fills one in. onCreateBase builds that layout,
 * and subclasses must call it before inflating their own content into topContentView. Every touch
 * passes through a check that hides the soft keyboard when a tap ends outside the focused
 * EditText. disableActivity makes the activity swallow all touch and key events. Request handles
 * that subclasses or fragments register go into a map, and onDestroy cancels every one of them.
 */
package com.alvedex.android.libs.widget.base;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IHandleCanceller;
import com.alvedex.android.libs.util.Logger;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

public abstract class BaseActivity extends BaseFragmentActivity implements IHandleCanceller
{
	public static final long DELAY_MILLIS = 1000;
	protected Logger logger;

	public BaseActivity()
	{
		super();
		// The logger is tagged with the concrete subclass, not BaseActivity.
		logger = Logger.getLogger(this.getClass());
	}

	/**
	 * When false, dispatchTouchEvent and dispatchKeyEvent consume every event without passing it
	 * on.
	 */
	boolean		isActivityEnable	= true;

	protected TextView		topTitleTxt, leftTitleTxt, rightTitleTxt, topOnlineStatus;
	protected ImageView topLeftBtn, topRightBtn;

	protected LinearLayout baseRoot;

	protected Context mContext;

	protected ViewGroup topContentView;
	protected ViewGroup topBar;

	protected float	y2	= 0;

	protected float x1, y1;

	protected float x2;

	@Override
	protected void onCreateBase(Bundle savedInstanceState)
	{

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;

		topContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.lib_activity_base, null);
		topBar = (ViewGroup) topContentView.findViewById(R.id.topbar);
		topTitleTxt = (TextView) topContentView.findViewById(R.id.base_activity_title);
		topLeftBtn = (ImageView) topContentView.findViewById(R.id.left_btn);
		topRightBtn = (ImageView) topContentView.findViewById(R.id.right_btn);
		leftTitleTxt = (TextView)topContentView.findViewById(R.id.left_txt);
		rightTitleTxt = (TextView)topContentView.findViewById(R.id.right_txt);
		baseRoot = (LinearLayout)topContentView.findViewById(R.id.act_base_root);
		topOnlineStatus = (TextView)topContentView.findViewById(R.id.user_online_status);
		// Every top-bar element starts hidden; each setter makes its element visible only when it
		// receives a usable value.
		topTitleTxt.setVisibility(View.GONE);
		topRightBtn.setVisibility(View.GONE);
		leftTitleTxt.setVisibility(View.GONE);
		rightTitleTxt.setVisibility(View.GONE);
		topLeftBtn.setVisibility(View.GONE);
		topOnlineStatus.setVisibility(View.GONE);
		setContentView(topContentView);
	}

	/**
	 * 设置沉浸状态栏
	 */
	private void setTranslucentStatus() {
		// FLAG_TRANSLUCENT_STATUS exists only from API level 19, hence the version check.
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}
		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource(0);
	}

	protected void setLeftText(String title)
	{
		// A null title leaves the text unchanged and hidden.
		if (title != null)
		{

			leftTitleTxt.setText(title);
			leftTitleTxt.setVisibility(View.VISIBLE);
		}
	}

	public TextView getLeftText() {
		return leftTitleTxt;
	}

	protected void setRightText(String title)
	{
		if (title != null)
		{

			rightTitleTxt.setText(title);
			rightTitleTxt.setVisibility(View.VISIBLE);
		}
	}

	public TextView getRightText() {
		return rightTitleTxt;
	}

	protected void setTitle(final String title)
	{
		if (title != null)
		{
			String s = title;
			// Example: a 12-character title becomes its first 9 characters plus "...", 12
			// characters in all; a 10-character title is kept whole.
			if (s.length() > 10)
			{
				s = s.substring(0, 9) + "...";
			}
			topTitleTxt.setText(s);
			topTitleTxt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the resource and routes it through the String overload, so the same truncation
		// applies.
		String strTitle = getResources().getString(titleId);
		setTitle(strTitle);
	}

	protected void setLeftButton(int res)
	{
		// An id of zero or less is ignored and the button stays hidden.
		if (res > 0)
		{
			topLeftBtn.setImageResource(res);
			topLeftBtn.setVisibility(View.VISIBLE);
		}
	}

	public ImageView getLeftButton() {
		return topLeftBtn;
	}

	protected void setRightButton(int res)
	{
		if (res > 0)
		{
			topRightBtn.setImageResource(res);
			topRightBtn.setVisibility(View.VISIBLE);
		}
	}

	public ImageView getRightButton() {
		return topRightBtn;
	}

	protected void setTopBar(int res)
	{
		if (res > 0)
			topBar.setBackgroundResource(res);
	}

	protected void setTopUserStatus(int userStatus) {
		// 1 shows the online string, 3 the leave string, and any other value the offline string.
		switch (userStatus){
			case 1:
				topOnlineStatus.setText(R.string.user_status_online);
				break;
			case 3:
				topOnlineStatus.setText(R.string.user_status_leave);
				break;
			default:
				topOnlineStatus.setText(R.string.user_status_offline);
				break;
		}
		topOnlineStatus.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		// Runs before the enabled check, so the keyboard is hidden even while input is disabled.
		if (isShouldHideKeyboard(v, ev)) {
			hideKeyboard(v.getWindowToken());
		}
		if (!isActivityEnable)
		{
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		boolean isShouldHide = false;

		// Only a finished tap (ACTION_UP) counts, and only while the focused view is an EditText.
		if (event.getAction() == MotionEvent.ACTION_UP && v != null && v instanceof EditText) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight()
					, right = left + v.getWidth();
			// The bounds are strict: with left 0 and width 100, a tap at x = 100 counts as outside
			// and hides the keyboard.
			isShouldHide = !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
		}
		return isShouldHide;
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard(IBinder token) {
		if (null != token) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (!isActivityEnable)
			return true;
		else
			return super.dispatchKeyEvent(event);
	}

	public void disableActivity()
	{
		isActivityEnable = false;
	}

	public void enableActiivty()
	{
		isActivityEnable = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any request still pending for this screen is cancelled as it is destroyed.
		cancelHandle();
	}

	/**
	 * Created on first use; putting a second handle under an existing key replaces the first
	 * without cancelling it.
	 */
	private HashMap<String, IDataRequestHandle> mHandleMap;

	@Override
	public void putHandleToMap(String result, IDataRequestHandle handle) {
		if (mHandleMap == null) mHandleMap = new HashMap<>();

		if (handle != null) mHandleMap.put(result, handle);
	}

	@Override
	public void cancelHandle() {
		if (mHandleMap != null){
			// Handles are cancelled but stay in the map, so a later call cancels them again.
			for (IDataRequestHandle handle : mHandleMap.values())
				handle.cancel();
		}
	}
}
