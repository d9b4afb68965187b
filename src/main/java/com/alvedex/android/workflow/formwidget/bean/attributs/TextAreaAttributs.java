/*
 * Carries the single default-text attribute of a multi-line text widget, with a getter, a setter
 * and a toString that quotes it.
 */
package com.alvedex.android.workflow.formwidget.bean.attributs;

/**
 * 多行文本组件属性：value 为默认文本
 */
public class TextAreaAttributs {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "TextAreaAttributs{" +
                "value='" + value + "'" +
                '}';
    }
}
