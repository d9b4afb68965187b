/*
 * Serializable holder for a fieldParam value made of a nested list of cells, each cell carrying an
 * ID and a value string.
 */
package com.alvedex.android.workflow.formwidget.bean;

import java.io.Serializable;
import java.util.List;

/**
 * fieldParam解析对象
 */
public class FieldParam implements Serializable {
    /**
     * Outer list of inner lists, each inner list holding CellBean entries in order; null until
     * set.
     */
    private List<List<CellBean>> infoTBody;

    @Override
    public String toString() {
        return "FieldParam{" +
                "infoTBody=" + infoTBody +
                '}';
    }

    public List<List<CellBean>> getInfoTBody() {
        return infoTBody;
    }

    public void setInfoTBody(List<List<CellBean>> infoTBody) {
        this.infoTBody = infoTBody;
    }



    /**
     * Implements Serializable so the lists of cells inside FieldParam can be serialized along with
     * it.
     */
    public static class CellBean implements Serializable {
        private String id;
        private String val;

        @Override
        public String toString() {
            return "CellBean{" +
                    "id='" + id + '\'' +
                    ", val='" + val + '\'' +
                    '}';
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }
    }

}
