/*
 * Holds the settings of a macro form field: a data source id, a field id, the single or multiple
 * choice flag and the department source field, all as raw strings; toString prints all four for
 * logging.
 */
package com.alvedex.android.workflow.formwidget.bean.attributs;

public class MacrosAttributs {

    /**
     * sourceId and fieldId are stored as given; nothing here checks that they name an existing
     * source or field.
     */
    private String sourceId;
    private String fieldId;

    //单选 多选判断
    private String isAll;

    //取值部门数据源字段
    private String orgtype;


    @Override
    public String toString() {
        return "MacrosAttributs{" +
                "orgtype='" + orgtype + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", fieldId='" + fieldId + '\'' +
                ", isAll='" + isAll + '\'' +
                '}';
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

    public String getOrgtype() {
        return orgtype;
    }

    public void setOrgtype(String orgtype) {
        this.orgtype = orgtype;
    }
}
