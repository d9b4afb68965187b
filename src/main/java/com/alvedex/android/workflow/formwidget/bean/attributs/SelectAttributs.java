/*
 * Holds the settings of a selection field: the list of selectable macro values, the default index
 * into it, the single or multiple flag, the data source table name, and source and field ids.
 * Every field is plain storage, and toString prints each one for logging.
 */
package com.alvedex.android.workflow.formwidget.bean.attributs;

import java.util.List;

public class SelectAttributs {

    //宏控件 选择的宏数据
    private List<String> value;
    //宏控件默认的宏数据下标
    private int selectIndex;
    
    //单选 多选判断
    private String isAll;
    //数据源表名
    private String datalink;
    private String sourceId;
    private String fieldId;

    @Override
    public String toString() {
        return "SelectAttributs{" +
                "value=" + value +
                ", selectIndex=" + selectIndex +
                ", sourceId='" + sourceId + '\'' +
                ", fieldId='" + fieldId + '\'' +
                ", datalink='" + datalink + '\'' +
                ", isAll='" + isAll + '\'' +
                '}';
    }

    public String getIsAll() {
        return isAll;
    }

    public void setIsAll(String isAll) {
        this.isAll = isAll;
    }

    public String getDatalink() {
        return datalink;
    }

    public void setDatalink(String datalink) {
        this.datalink = datalink;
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

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    /**
     * selectIndex is a primitive int, so it reads 0 until set. Nothing here checks it against the
     * size of value, so index 0 with an empty or null list is accepted.
     */
    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
