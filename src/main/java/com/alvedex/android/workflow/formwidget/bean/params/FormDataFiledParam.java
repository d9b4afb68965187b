/*
 * Serializable bean that pairs an id and a plugins string with a FieldParam object for one row of
 * a detail table sent with a form. toString prints paramObj through its own toString and without
 * quotes, so that part of the output depends on FieldParam.
 */
package com.alvedex.android.workflow.formwidget.bean.params;

import com.alvedex.android.workflow.formwidget.bean.FieldParam;
import java.io.Serializable;

/**
 * 表单提交时的字段参数（明细表的行数据）
 */
public class FormDataFiledParam implements Serializable {
    private String id;
    private String plugins;
    private FieldParam paramObj;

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

    public FieldParam getParamObj() {
        return paramObj;
    }

    public void setParamObj(FieldParam paramObj) {
        this.paramObj = paramObj;
    }

    @Override
    public String toString() {
        return "FormDataFiledParam{" +
                "id='" + id + "'" +
                ", plugins='" + plugins + "'" +
                ", paramObj=" + paramObj +
                '}';
    }
}
