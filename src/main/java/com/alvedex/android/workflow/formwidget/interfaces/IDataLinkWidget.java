/*
 * Contract for data-linked widgets: a widget builds a request parameter from a delivered value,
 * accepts the matching result, and reports selection changes to a registered callback.
 */
package com.alvedex.android.workflow.formwidget.interfaces;

import com.alvedex.android.workflow.formwidget.bean.DataLinkData;
import com.alvedex.android.workflow.formwidget.bean.params.DataLinkParam;

public interface IDataLinkWidget {

    DataLinkParam getDataLinkParam(String deliverValue);

    void setDataLinkResultData(DataLinkData.ResultData dataResult);

    void setDataLinkCallback(DataLinkCallback dataLinkCallback);

    void notifySelectedDataChanged(String deliverValue);

}
