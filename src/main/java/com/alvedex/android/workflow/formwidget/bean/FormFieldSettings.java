/*
 * Holds one field's permission settings, keyed by field ID, with its display name and plugin name.
 * The three flags start false, so a field with no settings applied is not writeable, not required
 * and not secret. The getters use a get prefix for the booleans, while FormWidgetBean uses is for
 * the same three flags.
 */
package com.alvedex.android.workflow.formwidget.bean;

/**
 * 表单权限设置
 * 1:读写
 * 2.必填
 * 3.保密
 * 没有设置时默认为false
 */

public class FormFieldSettings {
    private String id;          //字段id
    private String fieldName;   //字段中文名
    private String plugins;     //字段标签
    /**
     * All three flags start false, so only an explicit setter call grants write access, a required
     * check or secrecy.
     */
    private boolean writeable = false;      // 字段为可写权限
    private boolean required = false;       //字段为必须填写
    private boolean secrecy = false;       //字段进行保密


    @Override
    public String toString() {
        return "FormFieldSettings{" +
                "id='" + id + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", plugins='" + plugins + '\'' +
                ", writeable=" + writeable +
                ", required=" + required +
                ", secrecy=" + secrecy +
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

    public void setWriteable(boolean writeable) {
        this.writeable = writeable;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setSecrecy(boolean secrecy) {
        this.secrecy = secrecy;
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

    /**
     * Boolean getters here are named getX; FormWidgetBean names the matching getters isWriteable,
     * isRequired and isSecrecy.
     */
    public boolean getWriteable() {
        return writeable;
    }

    public boolean getRequired() {
        return required;
    }

    public boolean getSecrecy() {
        return secrecy;
    }
}
