/*
 * Lets a widget expose its field request and take back the raw result string.
 */
package com.alvedex.android.workflow.formwidget.interfaces;

import com.alvedex.android.workflow.formwidget.bean.params.FieldReq;

public interface IFormWidgetReq {
    public FieldReq getFieldReq();

    public void setFieldResultData(String resultData);
}
