/*
 * Serializable bean with six string fields that describes one element of a data-link request,
 * offering only getters, setters and a toString that lists every field in quotes. sourceId,
 * fieldId and isAll have the same names and types as in RadiosAttributs, so those values can be
 * copied across one setter at a time. Nothing is checked: any field may stay null, and toString
 * then prints the word null inside the quotes.
 */
package com.alvedex.android.workflow.formwidget.bean.params;

import java.io.Serializable;

/**
 * 数据联动请求参数（handleLinks 的 paramStr 元素）
 */
public class DataLinkParam implements Serializable {
    private String id;
    private String plugins;
    private String sourceId;
    private String fieldId;
    private String isAll;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlugins() {
        return plugins;
    }

    public void setPlugins(String plugins) {
        this.plugins = plugins;
    }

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

    public String getIsAll() {
        return isAll;
    }

    public void setIsAll(String isAll) {
        this.isAll = isAll;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "DataLinkParam{" +
                "id='" + id + "'" +
                ", plugins='" + plugins + "'" +
                ", sourceId='" + sourceId + "'" +
                ", fieldId='" + fieldId + "'" +
                ", isAll='" + isAll + "'" +
                ", value='" + value + "'" +
                '}';
    }
}
