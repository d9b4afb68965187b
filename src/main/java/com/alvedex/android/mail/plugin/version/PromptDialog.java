/*
 * Shows a two-button prompt dialog with a title and a message, styled with ML_Dialog. Each setter
 * stores its text in a field and also pushes it to the view once the view exists. onCreate
 * inflates the layout and initView copies the stored values in, so texts can be set before or
 * after show. A tap on the left view goes to onLeftClick and any other tap to onRightClick; both
 * only dismiss unless a subclass overrides them.
 */
package com.alvedex.android.mail.plugin.version;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvedex.android.mail.R;

public class PromptDialog extends Dialog implements View.OnClickListener {
    private TextView titleTv;

    private TextView contentTv;

    private TextView leftTv;

    private TextView rightTv;

    private String promptTitle;

    private String promptContent;

    private String leftText;

    private String rightText;

    public void setLeftText(String text) {
        leftText = text;
        if (leftTv != null) leftTv.setText(text);
    }

    public void setRightText(String text) {
        rightText = text;
        if (rightTv != null) rightTv.setText(text);
    }

    public void setLeftText(int text) {
        setLeftText(getContext().getString(text));
    }

    public void setRightText(int text) {
        setRightText(getContext().getString(text));
    }

    /**
     * Overloads Dialog's CharSequence setTitle: it writes to the layout's title view, not to the
     * window title.
     */
    public void setTitle(String text) {
        promptTitle = text;
        if (titleTv != null) titleTv.setText(text);
    }

    @Override
    public void setTitle(int resid) {
        setTitle(getContext().getString(resid));
    }

    public void setContent(String text) {
        promptContent = text;
        if (contentTv != null) contentTv.setText(text);
    }

    public void setContent(int resid) {
        setContent(getContext().getString(resid));
    }

    public PromptDialog(Context context) {
        super(context, R.style.ML_Dialog);
    }

    public PromptDialog(Context context, String promptTitle, String promptContent) {
        super(context, R.style.ML_Dialog);
        this.promptTitle = promptTitle;
        this.promptContent = promptContent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_dialog_prompt);
        initView();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        contentTv = (TextView) findViewById(R.id.content_tv);
        leftTv = (TextView) findViewById(R.id.left_tv);
        rightTv = (TextView) findViewById(R.id.right_tv);
        // Title and content are set even when null, which leaves those views empty. Button texts
        // are applied only when they were set, so otherwise the layout's own labels stay.
        titleTv.setText(promptTitle);
        contentTv.setText(promptContent);
        if (leftText != null) leftTv.setText(leftText);
        if (rightText != null) rightTv.setText(rightText);
        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
    }

    /**
     * Only the two button views register this listener, so any view other than leftTv here is
     * rightTv.
     */
    @Override public void onClick(View v) {
        if (v == leftTv) {
            onLeftClick(v);
        } else {
            onRightClick(v);
        }
    }

    protected void onLeftClick(View v) {
        dismiss();
    }

    protected void onRightClick(View v) {
        dismiss();
    }
}
