/*
 * Shows a bare activity holding one full-screen text label. It registers itself with the
 * application's activity manager in onCreate and removes itself in onDestroy, so the manager's
 * record follows the activity's lifetime.
 */
package com.alvedex.android.mail.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvedex.android.mail.common.MailApplication;

/**
 * 该类实现用户自定义打开指定activity(用户自定义)
 */
public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MailApplication.appManager.addAcitivity(this);
		TextView tv = new TextView(this);
		tv.setText("用户自定义打开的Activity");
		Intent intent = this.getIntent();
		if (null != intent) {
			Bundle bundle = getIntent().getExtras();
		}
		// addContentView adds the label on top of any existing content rather than replacing it,
		// and FILL_PARENT in both directions makes it fill the window.
		addContentView(tv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	protected void onDestroy() {
		// Unregistering comes before super.onDestroy, so the manager drops this activity before
		// the framework finishes tearing it down.
		MailApplication.appManager.removeAcitivity(this);
		super.onDestroy();

	}

}
