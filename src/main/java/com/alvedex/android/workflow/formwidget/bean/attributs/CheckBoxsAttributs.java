/*
 * Attributes of a multi-choice widget as they arrive. selectIndex stays a single string, so users
 * must split it on commas and parse each index against the value list.
 */
package com.alvedex.android.workflow.formwidget.bean.attributs;

import java.util.List;

/**
 * 多选组件属性：value 为选项，selectIndex 为默认选中下标（以逗号分隔，如 "0,2"）
 */
public class CheckBoxsAttributs {
    private List<String> value;
    /**
     * Holds indexes into value, not option texts, for example "0,2". It may be null when nothing
     * is preselected.
     */
    private String selectIndex;

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    public String getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(String selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public String toString() {
        return "CheckBoxsAttributs{" +
                "value=" + value +
                ", selectIndex='" + selectIndex + "'" +
                '}';
    }
}
