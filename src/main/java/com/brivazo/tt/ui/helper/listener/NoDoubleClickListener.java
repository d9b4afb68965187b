/*
 * Drops repeat clicks: onNoDoubleClick runs only when more than MIN_CLICK_DELAY_TIME ms have
 * passed since the last accepted click on a view with the same id.
 */
package com.brivazo.tt.ui.helper.listener;

import android.util.SparseArray;
import android.view.View;

import java.util.Calendar;

public abstract class NoDoubleClickListener implements View.OnClickListener {
	public static final int MIN_CLICK_DELAY_TIME = 500;

	SparseArray<Long> mIdArray = new SparseArray<Long>();

	@Override
	public void onClick(View v) {
		Long lastClickTime = mIdArray.get(v.getId());
		if (lastClickTime == null) {
			lastClickTime = 0L;
		}
		long currentTime = Calendar.getInstance().getTimeInMillis();
        // A click at 1000 ms passes and one at 1400 is dropped. Dropped clicks don't reset the
        // timer, so a click at 1501 passes.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			mIdArray.put(v.getId(), lastClickTime);
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
