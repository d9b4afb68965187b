/*
 * Contract for form widget views, letting a form read a widget's backing bean, build its submit
 * data, reach its value text or value view, and check whether required input is present.
 */
package com.alvedex.android.workflow.formwidget.interfaces;

import android.widget.TextView;

import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledParam;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;

public interface FormWidgetManager {

    public void setFormWidgetBean(FormWidgetBean bean);

    public FormWidgetBean getFormWidgetBean();

    public FormDataFiledReq getFormDataFiledReq();

    public FormDataFiledParam getFormDataFiledParam();

    public CharSequence getValueText();

    public TextView getValueView();

    public boolean isWidgetComplete();

}
