/*
 * One column of a detail table header: an id matching the column's field and a display name. It is
 * Serializable with the table's attributes.
 */
package com.alvedex.android.workflow.formwidget.bean;

import java.io.Serializable;

/**
 * 明细表表头列（TableAttributs.theadobjstr 的元素）
 */
public class Thead implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Thead{" +
                "id='" + id + "'" +
                ", name='" + name + "'" +
                '}';
    }
}
