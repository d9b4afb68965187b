/*
 * Serializable name/value pair of strings for one submitted field value, with plain accessors and
 * a toString that quotes both. Either field may be left null.
 */
package com.alvedex.android.workflow.formwidget.bean.params;

import java.io.Serializable;

/**
 * 表单提交时的字段值：name 为字段 id，value 为字段值
 */
public class FormDataFiledReq implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "FormDataFiledReq{" +
                "name='" + name + "'" +
                ", value='" + value + "'" +
                '}';
    }
}
