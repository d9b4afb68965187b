/*
 * One row of a RecordTable, holding its cells in column order; row 0 of a table is the thead row.
 * Cells are created only through createNewCell, which gives each cell the next index, so a cell's
 * column index always equals its position in the list. Column count, subtotal column and row index
 * are all read from the owning table.
 */
package com.alvedex.android.workflow.table;

import com.alvedex.android.libs.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 行.<br/>
 */

public class RecordRow implements Serializable {
    private static Logger logger = Logger.getLogger(RecordRow.class);

    /**
     * 单元格
     */
    private List<RecordCell> mCells;

    /**
     * 所属表
     */
    private RecordTable mTable;

    /**
     * 是否为标题行
     */
    private boolean isTheadRow = false;

    public RecordRow(RecordTable recordTable) {
        mTable = recordTable;
        mCells = new ArrayList<>();
    }

    public RecordCell createNewCell() {
        // The new index is the current size; for example, a row with three cells gets a cell with
        // index 3.
        RecordCell cell = new RecordCell(mTable, this, mCells.size());
        addCell(cell);
        return cell;
    }

    /**
     * 填充值为空的单元格
     */
    public List<RecordCell> fillUp() {
        // Only appends, up to the thead row's cell count; a row that is already that long or
        // longer is left as it is. The returned list is the row's own list, not a copy.
        for (int i = mCells.size(); i < mTable.getColumnCount(); i++) {
            // 创建一个新的单元格对象
            this.createNewCell();
        }
        return mCells;
    }

    /**
     * 添加列
     */
    private void addCell(RecordCell cell) {
        mCells.add(cell);
    }

    /**
     * 获取相对应列
     */
    public RecordCell getCell(int colIndex) {
        // Throws IndexOutOfBoundsException for an index outside the cells created so far.
        return mCells.get(colIndex);
    }

    /**
     * 获取列的个数
     */
    public int getCellCount() {
        return mCells.size();
    }

    /**
     * 是否没有单元格
     */
    public boolean isEmpty() {
        return mCells.isEmpty();
    }

    public List<RecordCell> getAllCells() {
        return mCells;
    }

    public boolean isTheadRow() {
        return isTheadRow;
    }

    public void setIsTheadRow(boolean isTheadRow) {
        this.isTheadRow = isTheadRow;
    }

    public RecordCell getSubCell() {
        int subColIndex = mTable.getSubColIndex();
        // Null when the table has no subtotal column; otherwise returns the cell at that index,
        // which must already exist in this row.
        return subColIndex == RecordTable.INVALID_SUB_COL_INDEX ? null : getCell(subColIndex);
    }

    public int getRowIndex() {
        // Returns -1 when the row is no longer in the table's list, for example after removeRow.
        return mTable.getRowIndex(this);
    }
}
