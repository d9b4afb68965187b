/*
 * Serializable record of one form field's submitted data: its field ID, plugin name and result
 * string, with getters, setters and a toString for logging.
 */
package com.alvedex.android.workflow.formwidget.bean;

import java.io.Serializable;

/**
 * 表单数据解析对象
 */
public class FieldData implements Serializable {
    private String id;//字段ID
    private String plugins;//对应插件
    /**
     * Stored exactly as given; nothing here parses or checks it.
     */
    private String resultData;//数据

    @Override
    public String toString() {
        return "FieldData{" +
                "id='" + id + '\'' +
                ", plugins='" + plugins + '\'' +
                ", resultData='" + resultData + '\'' +
                '}';
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores the plugin name unchecked, unlike FormWidgetBean.setPlugins, which also maps the name
     * to a PluginsEnum.
     */
    public void setPlugins(String plugins) {
        this.plugins = plugins;
    }

    public String getId() {

        return id;
    }

    public String getPlugins() {
        return plugins;
    }
}
