/*
 * Wraps an inflated search edit box and a cancel label into one search bar with two modes. When
 * the edit gains focus, the bar enters search mode: the cancel label appears, the text is cleared
 * and the mode listener hears true. Tapping cancel, or calling performCancle, reverses all of this
 * and reports false. The mode flag itself lives in the SearchEdit, and the bar passes text, hint,
 * error and selection calls straight to it.
 */
package com.alvedex.android.libs.widget;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义搜索栏控件
 */
public class CustomSearchView extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private InputMethodManager imm;
    private TextView tvCancle;
    private SearchEdit seSearch;

    /**
     * Told of each mode switch; while null, switches happen silently.
     */
    private OnSearchModeChangeListener mOnSearchModeChangeListener;
    /**
     * The caller's editor listener is kept here rather than set on the edit, because the edit's
     * own editor listener is this bar, which handles the search key first and then forwards.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the layout to this bar so initView can find the cancel label and the edit among
        // its children; if either is missing, initListener fails on null.
        LayoutInflater.from(context).inflate(R.layout.lib_widget_custom_search_view, this, true);

        imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        initView();
        initListener();
    }

    private void initView() {
        tvCancle = (TextView) findViewById(R.id.tv_custom_search_view_widget_cancle);
        seSearch = (SearchEdit) findViewById(R.id.se_custom_search_view_widget_edit);
    }

    private void initListener() {
        tvCancle.setOnClickListener(this);
        seSearch.setOnFocusChangeListener(this);
        seSearch.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_custom_search_view_widget_cancle) {
            cancleSearch();
        }
    }

    /**
     * Cancle search反应的具体动作
     */
    private void cancleSearch() {
        // Focusability is switched off before text and focus are cleared, so the edit cannot take
        // focus back meanwhile, which would run onFocusChange and re-enter search mode; it is
        // restored at the end so a later tap can start a new search.
        seSearch.setFocusable(false);
        seSearch.setFocusableInTouchMode(false);
        seSearch.setText(null);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
        seSearch.clearFocus();
        tvCancle.setVisibility(View.GONE);
        invalidate();
        seSearch.setIsInSearchMode(false);

        if (mOnSearchModeChangeListener != null) {
            mOnSearchModeChangeListener.onSearchModeChange(false);
        }
        seSearch.setFocusable(true);
        seSearch.setFocusableInTouchMode(true);
    }

    /**
     * The isShown check means focus returning while the cancel label is already visible does not
     * wipe the typed text again.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && !tvCancle.isShown()) {
            tvCancle.setVisibility(View.VISIBLE);
            invalidate();
            seSearch.setIsInSearchMode(true);
            seSearch.setText(null);
            if (mOnSearchModeChangeListener != null) {
                mOnSearchModeChangeListener.onSearchModeChange(true);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // The search key only hides the keyboard and drops focus; search mode stays on, so the
        // cancel label remains until cancelled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
            seSearch.clearFocus();
        }
        if (mOnEditorActionListener != null) {
            result = mOnEditorActionListener.onEditorAction(v, actionId, event);
        }
        // False when no listener is set, so the edit's default handling of the action goes on.
        return result;
    }

    /**
     * 搜索编辑框获取焦点改变事件
     */
    public interface OnSearchModeChangeListener {
        void onSearchModeChange(boolean inSearchMode);
    }


    public void setOnSearchModeChangeListener(OnSearchModeChangeListener listener) {
        this.mOnSearchModeChangeListener = listener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        this.mOnEditorActionListener = listener;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        seSearch.addTextChangedListener(watcher);
    }

    public Editable getSearchText() {
        return seSearch.getText();
    }

    public int length() {
        return seSearch.length();
    }

    public boolean isInSearchMode() {
        return seSearch.isInSearchMode();
    }

    public void setError(CharSequence error) {
        seSearch.setError(error);
    }

    public final void setHint(CharSequence hint) {
        seSearch.setHint(hint);
    }

    public final void setHint(int resid) {
        seSearch.setHint(resid);
    }

    public final void setText(CharSequence text) {
        seSearch.setText(text);
    }

    public final void setText(int resid) {
        seSearch.setText(resid);
    }

    public void setSelection(int index) {
        seSearch.setSelection(index);
    }

    /**
     * Runs the same cancel path as a tap, through onClick, even while the label is gone.
     */
    public void performCancle() {
        tvCancle.performClick();
    }
}
