/*
 * Plain holder for one parsed form field definition: its ID, display name, plugin name and
 * attribute string, with getters, setters and a toString for logging. Unlike FieldData, it does
 * not implement Serializable.
 */
package com.alvedex.android.workflow.formwidget.bean;

/**
 * 表单解析对象
 */
public class FieldInfo {
    private String id;//字段ID
    private String fieldName;//字段名称
    private String plugins;//对应插件
    /**
     * Held as an unparsed string; this class does no conversion of it.
     */
    private String attributs; //字段属性

    @Override
    public String toString() {
        return "FieldInfo{" +
                "id='" + id + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", plugins='" + plugins + '\'' +
                ", attributs='" + attributs + '\'' +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setPlugins(String plugins) {
        this.plugins = plugins;
    }

    public void setAttributs(String attributs) {
        this.attributs = attributs;
    }

    public String getId() {
        return id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getPlugins() {
        return plugins;
    }

    public String getAttributs() {
        return attributs;
    }

    /**
     * Declares no fields or methods, and nothing else in this class refers to it.
     */
    public static class AttributsEntity {
    }
}
