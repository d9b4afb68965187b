/*
 * Wraps a plain Dialog whose content view is set only when it is shown. Subclasses fill
 * mDialogContentView, usually in setupViews, and show installs it after the window appears. The
 * inflater is made from the constructor's context for that purpose.
 */
package com.alvedex.android.libs.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Comment:自定义的Dialog
 */
public class CustomerDialog extends Dialog {
    protected LayoutInflater mInflater;


    public CustomerDialog(Context context, int Theme) {
        super(context, Theme);
        mInflater = LayoutInflater.from(context);
    }

    public CustomerDialog(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }


    protected View mDialogContentView;

    public void setTitleText(String text) {
        if (TextUtils.isEmpty(text))
            return;
    }

    public void setSubTitleText(String text){
        if(TextUtils.isEmpty(text)) {

        }
    }

    @Override
    public void show() {
        super.show();
        // mDialogContentView must already be set here, because it becomes the content right after
        // super.show.
        setContentView(mDialogContentView);
    }

    /**
     * Only runs setupViews.
     */
    protected void build() {
        setupViews();

    }

    protected void setupViews() {

    }

}
