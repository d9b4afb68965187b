/*
 * Gives activities a shared title bar. onCreate inflates a base layout, looks up the bar's views
 * and sets that layout as the content. Subclasses must call super.onCreate before touching the
 * protected fields, and put their own views into topContentView.
 */
package com.brivazo.tt.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.tt.R;

/**
 * 带顶部标题栏的Activity基类，子类把页面内容inflate进topContentView
 */
public abstract class TTBaseActivity extends Activity {
    protected ViewGroup topContentView;
    protected ViewGroup topBar;
    protected ImageView topLeftBtn;
    protected TextView letTitleTxt;
    protected TextView topTitleTxt;
    protected TextView topRightTitleTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, then made the content view below.
        topContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.tt_activity_base, null);
        topBar = (ViewGroup) topContentView.findViewById(R.id.base_activity_topbar);
        topLeftBtn = (ImageView) topContentView.findViewById(R.id.left_btn);
        letTitleTxt = (TextView) topContentView.findViewById(R.id.left_txt);
        topTitleTxt = (TextView) topContentView.findViewById(R.id.base_activity_title);
        topRightTitleTxt = (TextView) topContentView.findViewById(R.id.right_txt);
        setContentView(topContentView);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets both the activity's own title and the bar text, keeping them in step.
        super.setTitle(title);
        topTitleTxt.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        // Goes through the CharSequence overload so the bar text is updated too.
        setTitle(getText(titleId));
    }

    public void setLeftButton(int resID) {
        // Setting an icon also makes the button visible.
        topLeftBtn.setImageResource(resID);
        topLeftBtn.setVisibility(View.VISIBLE);
    }

    public void setLeftText(String text) {
        letTitleTxt.setText(text);
        letTitleTxt.setVisibility(View.VISIBLE);
    }
}
