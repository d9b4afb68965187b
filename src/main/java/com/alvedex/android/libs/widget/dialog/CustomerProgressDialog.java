/*
 * Shows a progress indicator dialog using CustomerDialog's deferred content view. Each constructor
 * calls setupViews, which inflates the progress layout and turns off the bar's text. show starts
 * the bar after the base class has installed the view. hideProgress simply dismisses.
 */
package com.alvedex.android.libs.widget.dialog;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvedex.android.libs.widget.MGProgressbar;

public class CustomerProgressDialog extends CustomerDialog {
    private MGProgressbar mgProgressbar;
    private Context context;

    public CustomerProgressDialog(Context context, int Theme) {
        super(context, Theme);
        this.context = context;
        // Runs after the super constructor, so mInflater is already set.
        setupViews();
    }

    public CustomerProgressDialog(Context context) {
        super(context);
        this.context = context;
        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        mDialogContentView = mInflater
                .inflate(R.layout.lib_dialog_progress, null);
        mgProgressbar = (MGProgressbar) mDialogContentView.findViewById(R.id.dialog_progress);
        mgProgressbar.setShowText(false);
    }

    @Override
    public void setTitleText(String text) {
        super.setTitleText(text);
        // The message view is made visible only when a title is set.
        TextView title = (TextView) mDialogContentView.findViewById(R.id.dialog_message);
        title.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    @Override
    public void show() {
        super.show();
        mgProgressbar.showProgress();
    }

    public void hideProgress() {
        dismiss();
    }

}
