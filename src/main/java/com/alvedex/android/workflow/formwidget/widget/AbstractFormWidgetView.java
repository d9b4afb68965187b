/*
 * Base FrameLayout for form widgets that holds the FormWidgetBean and supplies empty defaults for
 * the FormWidgetManager getters. Subclasses override getValueText, getValueView and the request
 * getters. isWidgetComplete is built on getValueText, so its answer depends on what the subclass
 * returns.
 */
package com.alvedex.android.workflow.formwidget.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledParam;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;
import com.alvedex.android.workflow.formwidget.interfaces.FormWidgetManager;

public abstract class AbstractFormWidgetView extends FrameLayout implements FormWidgetManager {


    private Context mContext;
    private FormWidgetBean mFormWidgetBean;

    /**
     * Only this constructor stores the bean; the AttributeSet constructors leave it null, so
     * getFormWidgetBean returns null until setFormWidgetBean is called.
     */
    public AbstractFormWidgetView(Context context, FormWidgetBean formWidgetBean) {
        super(context);
        this.mFormWidgetBean = formWidgetBean;
    }

    public AbstractFormWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractFormWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void setFormWidgetBean(FormWidgetBean bean) {
        mFormWidgetBean = bean;
    }

    @Override
    public FormWidgetBean getFormWidgetBean() {
        return mFormWidgetBean;
    }

    @Override
    public FormDataFiledReq getFormDataFiledReq(){
        return null;
    }

    @Override
    public FormDataFiledParam getFormDataFiledParam(){
        return null;
    }

    @Override
    public CharSequence getValueText(){
        return null;
    }

    @Override
    public TextView getValueView(){
        return null;
    }

    @Override
    public boolean isWidgetComplete() {
        // A field that is not required is always complete, and a required one needs non-empty
        // value text. TextUtils.isEmpty treats null as empty, so a required field whose subclass
        // keeps the null getValueText default never counts as complete.
        return !mFormWidgetBean.isRequired() || !TextUtils.isEmpty(getValueText());
    }
}
