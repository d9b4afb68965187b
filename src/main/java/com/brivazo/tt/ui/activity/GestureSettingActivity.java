/*
 * Shows the gesture settings screen; onCreate runs the base class setup and then sets the
 * tt_fragment_activity_gesture_setting layout as its content.
 */
package com.brivazo.tt.ui.activity;

import android.os.Bundle;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.base.TTBaseFragmentActivity;
import com.alvedex.android.libs.util.Logger;

public class GestureSettingActivity extends TTBaseFragmentActivity {
	private Logger logger = Logger.getLogger(GestureSettingActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_fragment_activity_gesture_setting);
	}

}
