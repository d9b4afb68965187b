/*
 * Shows an upgrade prompt dialog with a negative and a positive button and forwards clicks on them
 * to a caller-supplied listener. The constructor stores the force-update flag and then builds the
 * views, so the flag is already set when the negative button's label is chosen. The positive
 * button is always labelled for upgrading. The caller must register a listener before either
 * button is clicked. The title, version and description setters fill views in the inflated content
 * view and make them visible.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.brivazo.tt.R;

public class CustomerUpdateDetetionDialog extends CustomerDialog implements View.OnClickListener {
    /**
     * Receives the button callbacks; onClick reads it with no null check, so it must be set before
     * the dialog's buttons can be clicked.
     */
    private OnButtonClickListener mOnButtonClickListener;
    /**
     * Picks which of two labels the negative button shows.
     */
    private boolean isForceUpdate;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    /**
     * The flag is assigned before setupViews, because setupViews reads it to label the negative
     * button.
     */
    public CustomerUpdateDetetionDialog(Context context, int theme, boolean isForceUpdate) {
        super(context, theme);
        this.isForceUpdate = isForceUpdate;
        setupViews();
    }

    public CustomerUpdateDetetionDialog(Context context, boolean isForceUpdate) {
        super(context);
        this.isForceUpdate = isForceUpdate;
        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Replaces the inherited content view with the upgrade layout; every setter below looks up
        // views inside this one.
        mDialogContentView = mInflater.inflate(R.layout.dialog_update_detetion,null);

        TextView cancelButton = (TextView) mDialogContentView.findViewById(R.id.imNegativeButton);
        cancelButton.setTextColor(Color.parseColor("#999999"));
        // On a forced update the negative button gets a different label from the one used for an
        // optional update, though both report through onCancelButtonClick.
        if(isForceUpdate){
            cancelButton.setText("退出");
        }else {
            cancelButton.setText("取消");
        }
        cancelButton.setOnClickListener(this);

        TextView okButton = (TextView) mDialogContentView.findViewById(R.id.imPositiveButton);
        okButton.setText("升级");
        okButton.setOnClickListener(this);
    }

    public void setTitleText(String text){
        super.setTitleText(text);
        // Writes the title into the same version_name view that setVersionName uses, so whichever
        // of the two runs last decides what is shown.
        TextView title = (TextView) mDialogContentView.findViewById(R.id.version_name);
        title.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    public void setVersionName(String versionName){
        TextView title = (TextView) mDialogContentView.findViewById(R.id.version_name);
        title.setVisibility(View.VISIBLE);
        title.setText(versionName);
    }

    public void setDese(String text){
        super.setTitleText(text);
        TextView title = (TextView) mDialogContentView.findViewById(R.id.version_desc);
        title.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    @Override
    public void onClick(View v) {
        // The dialog registers itself for both buttons, so the clicked view's id decides which
        // callback runs; other ids do nothing.
        switch (v.getId()) {
            case R.id.imNegativeButton:
                mOnButtonClickListener.onCancelButtonClick();
                break;
            case R.id.imPositiveButton:
                mOnButtonClickListener.onOKButtonClick();
                break;
        }
    }

    public interface OnButtonClickListener {
        public void onOKButtonClick();

        public void onCancelButtonClick();
    }
}
