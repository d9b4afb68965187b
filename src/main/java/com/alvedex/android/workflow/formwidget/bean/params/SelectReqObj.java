/*
 * Serializable request object for a dropdown's data source that also implements IReqObj and
 * carries only a sourceId and a fieldId string. It adds no behaviour beyond accessors and a
 * toString that quotes both values.
 */
package com.alvedex.android.workflow.formwidget.bean.params;

import com.alvedex.android.workflow.formwidget.interfaces.IReqObj;
import java.io.Serializable;

/**
 * 下拉框组件的数据源请求对象
 */
public class SelectReqObj implements Serializable, IReqObj {
    private String sourceId;
    private String fieldId;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    @Override
    public String toString() {
        return "SelectReqObj{" +
                "sourceId='" + sourceId + "'" +
                ", fieldId='" + fieldId + "'" +
                '}';
    }
}
