/*
 * Shows a text tip in a caller-supplied view and hides it again three seconds after the latest
 * show call; setContent must run before show or hide.
 */
package com.brivazo.tt.ui.widget;

import android.view.View;
import android.widget.TextView;

import com.brivazo.tt.R;

public class SpeekerToast {
    View mView;

    public void setContent(View view) {
        this.mView = view;
    }

    public void show(CharSequence text) {
        TextView tips = (TextView) mView.findViewById(R.id.top_tip);
        tips.setText(text);
        mView.setVisibility(View.VISIBLE);
        // Cancels any pending hide so that showing again restarts the full 3000 ms instead of
        // hiding on the earlier timer.
        mView.removeCallbacks(hideTask);
        mView.postDelayed(hideTask, 3000);
    }

    public void hide() {
        mView.setVisibility(View.GONE);
    }

    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
}
