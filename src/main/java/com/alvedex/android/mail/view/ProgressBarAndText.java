/*
 * A LinearLayout that inflates mail_progressbar_text into itself and exposes setters for the text
 * and color of its titlebar_loading_tv label.
 */
package com.alvedex.android.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.mail.R;

public class ProgressBarAndText extends LinearLayout {

    private TextView textView;

    /**
     * This constructor inflates nothing and leaves textView null, so the two setters work only on
     * views built through the XML constructor.
     */
    public ProgressBarAndText(Context context) {
        super(context);
    }

    public ProgressBarAndText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mail_progressbar_text, this);

        textView = (TextView)findViewById(R.id.titlebar_loading_tv);
    }

    public void setProgressText(String text){
        textView.setText(text);
    }

    public void setProgressTextColor(int textColor){
        textView.setTextColor(textColor);
    }

}
