/*
 * Plain holder for the data of one non-table field: its ID, plugin name, display name, value and
 * parameter string, with getters, setters and a toString for logging. It does not implement
 * Serializable, unlike FieldData and FieldParam.
 */
package com.alvedex.android.workflow.formwidget.bean;

/**
 * 非表格提交数据
 */
public class FieldValue {
    private String id;          //字段id
    private String plugins;     //插件
    private String fieldName;   //字段中文名
    private String fieldValue;   //字段值
    /**
     * Kept as a raw string separate from fieldValue; nothing in this class parses it.
     */
    private String fieldParam;   //字段参数

    @Override
    public String toString() {
        return "FieldValue{" +
                "id='" + id + '\'' +
                ", plugins='" + plugins + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", fieldValue='" + fieldValue + '\'' +
                ", fieldParam='" + fieldParam + '\'' +
                '}';
    }

    public String getFieldParam() {
        return fieldParam;
    }

    public void setFieldParam(String fieldParam) {
        this.fieldParam = fieldParam;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores the plugin name unchecked; no PluginsEnum is derived here, unlike FormWidgetBean.
     */
    public void setPlugins(String plugins) {
        this.plugins = plugins;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getId() {
        return id;
    }

    public String getPlugins() {
        return plugins;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
