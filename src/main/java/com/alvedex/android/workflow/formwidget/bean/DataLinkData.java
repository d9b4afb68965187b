/*
 * The result of one data link: the id of the field it applies to and the ResultData that feeds it.
 * Both classes are Serializable so results can be passed between screens.
 */
package com.alvedex.android.workflow.formwidget.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 数据联动结果（handleLinks 的返回元素）
 */
public class DataLinkData implements Serializable {
    /**
     * The id of the field this result belongs to.
     */
    private String id;
    private ResultData resultData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ResultData getResultData() {
        return resultData;
    }

    public void setResultData(ResultData resultData) {
        this.resultData = resultData;
    }

    @Override
    public String toString() {
        return "DataLinkData{" +
                "id='" + id + "'" +
                ", resultData=" + resultData +
                '}';
    }

    /**
     * 联动结果：header 为 true 时忽略；fieldList 为选项，valueList 的第一项为选中值
     */
    public static class ResultData implements Serializable {
        /**
         * Marks a header row, which users of these results skip.
         */
        private boolean header;
        private List<String> fieldList;
        private List<String> valueList;

        public boolean isHeader() {
            return header;
        }

        public void setHeader(boolean header) {
            this.header = header;
        }

        public List<String> getFieldList() {
            return fieldList;
        }

        public void setFieldList(List<String> fieldList) {
            this.fieldList = fieldList;
        }

        public List<String> getValueList() {
            return valueList;
        }

        public void setValueList(List<String> valueList) {
            this.valueList = valueList;
        }

        @Override
        public String toString() {
            return "ResultData{" +
                    "header=" + header +
                    ", fieldList=" + fieldList +
                    ", valueList=" + valueList +
                    '}';
        }
    }
}
