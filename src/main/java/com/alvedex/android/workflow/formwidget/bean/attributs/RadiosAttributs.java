/*
 * Holds the attributes of a single-choice form widget as plain getters and setters: the option
 * texts, the index of the option selected by default, and three string settings named like fields
 * of DataLinkParam. Nothing links or checks the fields, so selectIndex is not compared with the
 * size of value.
 */
package com.alvedex.android.workflow.formwidget.bean.attributs;

import java.util.List;

/**
 * 单选组件属性：value 为选项，selectIndex 为默认选中下标（-1 为未选）
 */
public class RadiosAttributs {
    private List<String> value;
    /**
     * An int field starts at 0, so when it is never set it selects the first option, not the -1
     * that means none.
     */
    private int selectIndex;
    private String sourceId;
    private String fieldId;
    private String isAll;

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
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

    @Override
    public String toString() {
        return "RadiosAttributs{" +
                "value=" + value +
                ", selectIndex=" + selectIndex +
                ", sourceId='" + sourceId + "'" +
                ", fieldId='" + fieldId + "'" +
                ", isAll='" + isAll + "'" +
                '}';
    }
}
