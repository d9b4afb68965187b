/*
 * Serializable model of one form item. It combines the field's ID, name, value, parameter and
 * attribute strings with the writeable, required and secrecy flags. setPlugins stores the raw
 * plugin name and also derives pluginsEnum from it, so getPluginsEnum stays null until setPlugins
 * has been called.
 */
package com.alvedex.android.workflow.formwidget.bean;

import com.alvedex.android.libs.util.Logger;

import java.io.Serializable;
import java.util.Locale;

/**
 * 表单项
 */
public class FormWidgetBean implements Serializable {
    /**
     * Static, so the logger is not part of the serialized state.
     */
    private static Logger logger = Logger.getLogger(FormWidgetBean.class);
    private String id;             //字段ID
    private String fieldName;      //字段名称
    private String plugins;        //插件类型
    private String fieldValue;     //字段值
    private String fieldParam;   //字段参数
    /**
     * Only setPlugins can change this through the private setter; it stays null until setPlugins
     * runs.
     */
    private PluginsEnum pluginsEnum;
    private String attributs;      //字段属性
    private boolean writeable = false;      // 字段为可写权限
    private boolean required = false;       //字段为必须填写
    private boolean secrecy = false;       //字段进行保密


    @Override
    public String toString() {
        return "FormWidgetBean{" +
                "pluginsEnum=" + pluginsEnum +
                ", id='" + id + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", plugins='" + plugins + '\'' +
                ", fieldValue='" + fieldValue + '\'' +
                ", fieldParam='" + fieldParam + '\'' +
                ", attributs='" + attributs + '\'' +
                ", writeable=" + writeable +
                ", required=" + required +
                ", secrecy=" + secrecy +
                '}';
    }

    public String getFieldParam() {
        return fieldParam;
    }

    public void setFieldParam(String fieldParam) {
        this.fieldParam = fieldParam;
    }

    public PluginsEnum getPluginsEnum() {
        return pluginsEnum;
    }

    /**
     * Private so pluginsEnum can only come from setPlugins and cannot disagree with plugins.
     */
    private void setPluginsEnum(PluginsEnum pluginsEnum) {
        this.pluginsEnum = pluginsEnum;
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getPlugins() {
        return plugins;
    }

    /**
     * The raw name is stored before the enum is looked up. A null name throws NullPointerException
     * from toUpperCase, which is not caught, and plugins is then null while pluginsEnum keeps its
     * previous value.
     */
    public void setPlugins(String plugins) {
        this.plugins = plugins;
        try {
            // Locale.ROOT makes the upper-casing the same on every device locale, so for example
            // "countersign" always maps to COUNTERSIGN.
            PluginsEnum pluginsEnum = Enum.valueOf(PluginsEnum.class, plugins.toUpperCase(Locale.ROOT));
            setPluginsEnum(pluginsEnum);
        } catch (IllegalArgumentException e) {
            // The log line does not include the plugin name that failed.
            logger.e("unknown plugin");
            // A name with no matching constant, such as "image", falls back to UNKNOWN, so
            // getPluginsEnum never returns null after a non-null name is set.
            setPluginsEnum(PluginsEnum.UNKNOWN);
        }
    }

    public String getAttributs() {
        return attributs;
    }

    public void setAttributs(String attributs) {
        this.attributs = attributs;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public boolean isWriteable() {
        return writeable;
    }

    public void setWriteable(boolean writeable) {
        this.writeable = writeable;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isSecrecy() {
        return secrecy;
    }

    public void setSecrecy(boolean secrecy) {
        this.secrecy = secrecy;
    }

    /**
     * Constant names must equal the upper-cased plugin strings exactly; renaming a constant
     * changes which input strings map to it.
     */
    public enum PluginsEnum {
        TEXT,//文本
        TEXTAREA,//文本区域
        SELECT,//下拉
        RADIOS,//单选
        CHECKBOXS,//多选
        MACROS,//宏控件
        TIME,//时间
        CALCULATE,//计算
        COUNTERSIGN,//签署意见
        TABLES,//明细tables
        /**
         * Fallback for names that match no other constant; the string "unknown" also maps here
         * directly.
         */
        UNKNOWN //未知类型
    }
}
