/*
 * A two-button prompt dialog whose title, content and button labels are held in fields and copied
 * into the views in onCreate. A tap on either button calls the optional OnButtonClickListener
 * first and then dismisses.
 */
package com.alvedex.android.mail.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;

public class AlvedexPromptDialog extends Dialog implements View.OnClickListener {

    Logger log = Logger.getLogger(AlvedexPromptDialog.class);
    private Activity context;
    /**
     * Setters only change these fields, and the views read them in onCreate. Values set after the
     * dialog is first created are therefore not shown.
     */
    private String titleName, dialogContent, confirmText, cancleText;
    private TextView titlename_tv, content_tv, cancel_tv, comfirm_tv;

    OnButtonClickListener mOnButtonClick;

    /**
     * Uses the style R.style.ML_Dialog.
     * 
     * @param context
     * @param title
     * @param content
     */
    public AlvedexPromptDialog(Activity context, String title, String content) {
        super(context, R.style.ML_Dialog);

        this.context = context;
        this.titleName = title;
        this.dialogContent = content;
    }

    public void setDialogContent(String consult) {
        dialogContent = consult;
    }

    public void setCancelText(String text) {
        cancleText = text;
    }

    public void setConfrimText(String text) {
        confirmText = text;
    }

    public void setCancelText(int txtId) {
        // Resolves the resource text right away through the dialog's context.
        cancleText = getContext().getResources().getText(txtId).toString();
    }

    public void setConfrimText(int txtId) {
        confirmText = getContext().getResources().getText(txtId).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alvedex_dialog_prompt);
        titlename_tv = (TextView) findViewById(R.id.titlename_tv);
        content_tv = (TextView) findViewById(R.id.content_tv);

        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        comfirm_tv = (TextView) findViewById(R.id.comfirm_tv);

        cancel_tv.setOnClickListener(this);
        comfirm_tv.setOnClickListener(this);
        comfirm_tv.setSelected(true);

        // An empty or null title, cancel text or confirm text leaves the layout's own text in
        // place. Empty content instead falls back to a fixed placeholder message.
        if (!TextUtils.isEmpty(titleName)) {
            titlename_tv.setText(titleName);
        }

        if (!TextUtils.isEmpty(dialogContent)) {
            content_tv.setText(dialogContent);
        } else {
            content_tv.setText("暂无提示内容");
        }

        if (!TextUtils.isEmpty(cancleText)) {
            cancel_tv.setText(cancleText);
        }

        if (!TextUtils.isEmpty(confirmText)) {
            comfirm_tv.setText(confirmText);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.cancel_tv) {
            // The listener is optional, and with none set both buttons only dismiss.
            if (mOnButtonClick != null) {
                mOnButtonClick.onCancel();
            }
            dismiss();
        } else if (viewId == R.id.comfirm_tv) {
            // onConfirm runs while the dialog is still showing, before dismiss.
            if (mOnButtonClick != null) {
                mOnButtonClick.onConfirm();
            }
            dismiss();
        }
    }

    public interface OnButtonClickListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * Passing null removes the listener.
     */
    public void setOnButtonClickListener(OnButtonClickListener l) {
        mOnButtonClick = l;
    }
}
