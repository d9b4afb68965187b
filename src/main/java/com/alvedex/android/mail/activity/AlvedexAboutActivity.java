/*
 * About screen that registers itself with the base activity's list when its view is built and
 * removes itself on destroy. It shows the app version name on its own and appended to the
 * description text.
 */
package com.alvedex.android.mail.activity;

import android.widget.TextView;

import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.torrivia.android.basic.util.AppViewUtil;

public class AlvedexAboutActivity extends AlvedexBaseActivity{

	private TextView about_appdesc_tv;
	private TextView about_version_tv;
	@Override
	public void initView() {
		addActivity(this);
		setContentView(R.layout.alvedex_activity_about);

		about_appdesc_tv=(TextView) findViewById(R.id.about_appdesc_tv);
		about_version_tv=(TextView) findViewById(R.id.about_version_tv);
		about_appdesc_tv.setText(getString(R.string.mail_version_desc)+AppViewUtil.GetVersionName(context));
		about_version_tv.setText(AppViewUtil.GetVersionName(context));
	}

	@Override
	public void setTitleBarAction() {
		addImageLeftAction(R.drawable.ml_icon_left);
		setTitleName(R.string.mail_about);

	}
	@Override
	protected void onDestroy() {
		// Paired with addActivity in initView, so the activity does not stay in the tracked list
		// after it is destroyed.
		removeActivity(this);
		super.onDestroy();
	}
}
