/*
 * Combines a title TextView and an EditText from one layout into a labelled input field. The
 * constructor inflates the layout, records the children's default text sizes, then applies XML
 * attributes to the label and the value. The public setters forward straight to the two children.
 * setEnabled, setOnFocusChangeListener and isFocused are overridden to act on the EditText instead
 * of the container, so callers who enable, disable or watch focus deal with the input itself.
 */
package com.alvedex.android.workflow.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvedex.android.workflow.R;

/*******************************************************************************
 * Description:输入框 带TitleName
 *******************************************************************************/
public class OAEditText extends FrameLayout {

    private Context mContext;

    private TextView tvName;
    private EditText etValue;

    /**
     * Stays null unless the attribute is given; in that case the color from the layout is left
     * alone.
     */
    private ColorStateList mNameTextColors;
    /**
     * Pixel size; it starts as the inflated label's size, so an absent attribute keeps the
     * layout's value.
     */
    private float mNameTextSize;

    private ColorStateList mValueTextColors;
    private float mValueTextSize;

    public OAEditText(Context context) {
        this(context, null);
    }

    public OAEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OAEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
        readAttrs(attrs, defStyleAttr);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.oa_widget_text_input_view, this, true);

        tvName = (TextView) findViewById(R.id.tv_widget_text_input_view_name);
        etValue = (EditText) findViewById(R.id.et_widget_text_input_view_value);

        // Sizes are read in pixels before readAttrs runs, to serve as getDimension defaults, so
        // initView must run first.
        mNameTextSize = tvName.getTextSize();
        mValueTextSize = etValue.getTextSize();
    }

    private void readAttrs(AttributeSet attrs, int defStyleAttr) {
        // The texts start null, so when an attribute is absent, setNameText, setValueText and
        // setValueHint clear any text or hint the layout itself set.
        CharSequence nameText = null;
        CharSequence valueText = null;
        CharSequence valueHint = null;
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.OAEditText, defStyleAttr, 0);
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.OAEditText_nameText) {
                nameText = ta.getText(attr);
            } else if (attr == R.styleable.OAEditText_nameTextColor) {
                mNameTextColors = ta.getColorStateList(attr);
            } else if (attr == R.styleable.OAEditText_nameTextSize) {
                mNameTextSize = ta.getDimension(attr, mNameTextSize);
            } else if (attr == R.styleable.OAEditText_valueText) {
                valueText = ta.getText(attr);
            } else if (attr == R.styleable.OAEditText_valueHint) {
                valueHint = ta.getText(attr);
            } else if (attr == R.styleable.OAEditText_valueTextColor) {
                mValueTextColors = ta.getColorStateList(attr);
            } else if (attr == R.styleable.OAEditText_valueTextSize) {
                mValueTextSize = ta.getDimension(attr, mValueTextSize);
            }
        }
        ta.recycle();

        setNameText(nameText);
        if (mNameTextColors != null) {
            setNameTextColor(mNameTextColors);
        }
        // Sizes are reapplied in COMPLEX_UNIT_PX because both the defaults and getDimension
        // results are already in pixels; for example, a 16sp attribute at scale 2 arrives as 32
        // and is set as 32 px.
        setNameTextSize(TypedValue.COMPLEX_UNIT_PX, mNameTextSize);

        setValueText(valueText);
        setValueHint(valueHint);
        if (mValueTextColors != null) {
            setValueTextColor(mValueTextColors);
        }
        setValueTextSize(TypedValue.COMPLEX_UNIT_PX, mValueTextSize);
    }

    public void setNameText(CharSequence txt) {
        tvName.setText(txt);
    }

    public void setNameTextColor(ColorStateList colors) {
        tvName.setTextColor(colors);
    }

    public void setNameTextSize(int unit, float size) {
        tvName.setTextSize(unit, size);
    }

    public void setValueText(CharSequence txt) {
        etValue.setText(txt);
    }

    public void setValueHint(CharSequence hintTxt) {
        etValue.setHint(hintTxt);
    }

    public void setValueHint(@StringRes int resid) {
        etValue.setHint(resid);
    }

    public void setValueTextColor(ColorStateList colors) {
        etValue.setTextColor(colors);
    }

    public void setValueTextSize(int unit, float size) {
        etValue.setTextSize(unit, size);
    }

    /**
     * Returns the EditText's live Editable, so later typing changes what the caller holds.
     */
    public CharSequence getValueText() {
        return etValue.getText();
    }

    public void addValueTextChangedListener(TextWatcher watcher) {
        etValue.addTextChangedListener(watcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the EditText is enabled or disabled; the container and the label keep their own
        // state.
        etValue.setEnabled(enabled);
    }

    public void setInputType(int type) {
        etValue.setInputType(type);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // The listener is attached to the EditText, so it fires when the input gains or loses
        // focus, not the container.
        etValue.setOnFocusChangeListener(l);
    }

    @Override
    public boolean isFocused() {
        // Reports the EditText's focus, which matches where setOnFocusChangeListener attaches.
        return etValue.isFocused();
    }
}
