/*
 * One cell of a RecordTable: it remembers its table, row and column index, holds a display value,
 * and looks up its thead id through the table.
 */
package com.alvedex.android.workflow.table;

import java.io.Serializable;

/**
 * 单元格.<br/>
 */

public class RecordCell implements Serializable {
    /**
     * 所属表
     */
    private RecordTable mTable;

    /**
     * 所属行
     */
    private RecordRow mRow;

    /**
     * 列索引
     */
    private int mColIndex;

    /**
     * 列值
     */
    private CharSequence mValue = "";

    public RecordCell(RecordTable recordTable, RecordRow recordRow, int columnIndex) {
        mTable = recordTable;
        mRow = recordRow;
        mColIndex = columnIndex;
    }

    public int getColumnIndex() {
        return mColIndex;
    }

    /**
     * Null is stored as an empty string, so getCellValue never returns null.
     */
    public void setCellValue(CharSequence value) {
        if (value == null) {
            mValue = "";
        } else {
            mValue = value;
        }
    }

    public CharSequence getCellValue() {
        return mValue;
    }

    /**
     * Returns null for the subtotal column, whose index lies past the thead ids recorded by the
     * table.
     */
    public String getTheadId() {
        return mTable.getTheadId(mColIndex);
    }

    public RecordRow getRow() {
        return mRow;
    }
}
