/*
 * Base activity with a fixed title bar. onCreate sets mail_base_activity and connects the left and
 * right title texts to onClick. onClick dispatches to doLeftAction, which finishes by default, or
 * to doRightAction, which does nothing. A subclass adds its own layout through baseSetContentView,
 * which fills the content area below the title bar; calling setContentView instead would replace
 * the whole base layout.
 */
package com.alvedex.android.mail.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.mail.R;

public class BaseActivity extends Activity implements View.OnClickListener {

    protected TextView mLeftText;
    protected TextView mTitleTxt;
    protected TextView mRightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_base_activity);
        init();
    }

    private void init() {

        mLeftText = (TextView) findViewById(R.id.left_text);
        mTitleTxt = (TextView) findViewById(R.id.title_text);
        mRightText = (TextView) findViewById(R.id.right_text);
        mLeftText.setOnClickListener(this);
        mRightText.setOnClickListener(this);
    }

    /**
     * Inflates with no parent and appends the result to content_layout. The inflated root's layout
     * parameters are therefore not applied, and each call adds another view instead of replacing
     * the previous one.
     */
    public View baseSetContentView(int layoutResID) {
        LinearLayout llContent = (LinearLayout) findViewById(R.id.content_layout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layoutResID, null);
        llContent.addView(v);
        return v;
    }

    protected void doLeftAction() {
        finish();
    }

    protected void doRightAction() {

    }

    /**
     * Ids other than the two title texts are ignored here, so a subclass that overrides this must
     * call super to keep the title actions working.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_text) {
            doLeftAction();
        } else if (id == R.id.right_text) {
            doRightAction();
        }

    }

}
