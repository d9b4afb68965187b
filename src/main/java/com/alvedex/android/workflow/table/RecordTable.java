/*
 * Data source for the form table widget. createTable parses the widget's attribute JSON into a
 * thead row at index 0 and, optionally, a subtotal column after the thead columns. When asked, it
 * also adds one body row per entry of the field parameter JSON. Column count is always read from
 * the thead row, so that row must be built first and every later row fills up to it. Subtotal and
 * total work is passed to a SubProxy and a TotalProxy, created lazily from the formulas in the
 * table attributes, which hold a reference back to this table.
 */
package com.alvedex.android.workflow.table;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.formwidget.bean.FieldParam;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.Thead;
import com.alvedex.android.workflow.formwidget.bean.attributs.TableAttributs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表格控件的dateSource.<br/>
 */

public class RecordTable implements ISubCalculate, ITotalCalculate, Serializable {
    /**
     * The thead row is always row 0, so data rows start at this index.
     */
    public static final int THEAD_ROW_COUNT = 1; //标题栏只占一行
    /**
     * Marks a table without a subtotal column.
     */
    public static final int INVALID_SUB_COL_INDEX = -1;

    private static final Logger logger = Logger.getLogger(RecordTable.class);

    /**
     * 数据行
     */
    private List<RecordRow> mRecordRows;

    /**
     * Built on the first subtotal call from the subformula as it is at that moment; later changes
     * to the attributes do not reach it.
     */
    private SubProxy mSubProxy;

    /**
     * Built lazily the same way, from the total formula.
     */
    private TotalProxy mTotalProxy;

    /**
     * 表格属性
     */
    private TableAttributs mTableAttributs;

    /**
     * 是否显示小计
     */
    private boolean isShowSub;

    /**
     * 是否显示合计
     */
    private boolean isShowTotal;

    /**
     * 总计的值
     */
    private String totalValue;

    /**
     * 小计的列索引
     */
    private int subColIndex = INVALID_SUB_COL_INDEX;

    /**
     * thead Id
     */
    private List<String> theadIdList;

    /**
     * @param isLoadFieldValue 是否加载
     */
    public static RecordTable createTable(FormWidgetBean formWidgetBean, boolean isLoadFieldValue) {
        RecordTable table = new RecordTable();

        String attributs = formWidgetBean.getAttributs();
        logger.e("attributs = " + attributs);
        // The parsed attributes must not be null, because the thead list is read from them right
        // away.
        TableAttributs tableAttributs = JSON.parseObject(attributs, TableAttributs.class);
        logger.e("tableAttributs = " + tableAttributs);
        // 给表格属性赋值
        table.setTableAttributs(tableAttributs);

        // 创建标题行
        String theadListJson = tableAttributs.getTheadobjstr();
        // Each thead becomes one cell in the thead row and its id is appended to theadIdList in
        // the same order, so getColIndex(id) equals that cell's column index.
        List<Thead> theadList = JSON.parseArray(theadListJson, Thead.class);
        RecordRow theadRow = table.createNewRow();
        for (Thead thead : theadList) {
            RecordCell cell = theadRow.createNewCell();
            cell.setCellValue(thead.getName());
            table.addTheadId(thead.getId());
        }

        // 小计列
        if (tableAttributs.getShowsubformula() == TableAttributs.SHOW_SUB) {
            // The subtotal column goes after all thead columns, so its index equals the thead
            // count (3 for three theads), and it has no thead id.
            RecordCell cell = theadRow.createNewCell();
            cell.setCellValue(tableAttributs.getSubname());
            table.setIsShowSub(true);
            table.setSubColIndex(cell.getColumnIndex());
        }

        theadRow.setIsTheadRow(true);
        // This only sets a flag; the total has no column of its own.
        if (tableAttributs.getShowtotalformula() == TableAttributs.SHOW_TOTAL) {
            table.setIsShowTotal(true);
        }

        // 创建内容
        String fieldParamJson = formWidgetBean.getFieldParam();
        logger.d("fieldParamJson = " + fieldParamJson);
        // 不需要加载fieldValue的值时跳过
        if (isLoadFieldValue && !TextUtils.isEmpty(fieldParamJson)) {

            // Body rows are read only when loading is requested and the JSON is non-empty;
            // otherwise the table holds just the thead row.
            FieldParam fieldParam = JSON.parseObject(fieldParamJson, FieldParam.class);
            logger.d("fieldParam = " + fieldParam);

            List<List<FieldParam.CellBean>> cellBeanLists = fieldParam.getInfoTBody();
            if (cellBeanLists != null) {
                for (List<FieldParam.CellBean> cellBeanList : cellBeanLists) {
                    RecordRow row = table.createNewRow();

                    // Each body row gets exactly getColumnCount cells, the subtotal column
                    // included. With four columns and a JSON row of two values, cells 2 and 3 stay
                    // empty; extra JSON values are dropped.
                    for (int colIndex = 0; colIndex < table.getColumnCount(); colIndex++) {
                        RecordCell cell = row.createNewCell();
                        if (colIndex < cellBeanList.size()) {
                            FieldParam.CellBean cellBean = cellBeanList.get(colIndex);
                            cell.setCellValue(cellBean.getVal());
                        }
                    }
                }
            }
            // 设置表格值
            table.setTotalValue(formWidgetBean.getFieldValue());
        }

        return table;
    }


    /**
     * A new table has no rows; createNewRow must be called once for the thead row before
     * getColumnCount or getTheadRow, which read row 0.
     */
    public RecordTable() {
        // 初始化行容器
        mRecordRows = new ArrayList<>();
        subColIndex = INVALID_SUB_COL_INDEX;
        totalValue = "";

        theadIdList = new ArrayList<>();
    }

    /**
     * 新建一行
     */
    public RecordRow createNewRow() {
        RecordRow row = new RecordRow(this);
        addRow(row);
        return row;
    }

    /**
     * 添加行
     */
    private void addRow(RecordRow row) {
        mRecordRows.add(row);
    }


    /**
     * 移除相对应的行
     */
    public void removeRow(int rowIndex) {
        // Later rows shift down by one index; index 0 is the thead row.
        mRecordRows.remove(rowIndex);
    }

    /**
     * 获取相对应的行
     */
    public RecordRow getRow(int rowIndex) {
        return mRecordRows.get(rowIndex);
    }

    /**
     * 获取行的个数
     */
    public int getRowCount() {
        return mRecordRows.size();
    }

    /**
     * 获取列的个数
     */
    public int getColumnCount() {
        // Includes the subtotal column when there is one.
        return getTheadRow().getCellCount();
    }

    /**
     * 获取标题行
     */
    public RecordRow getTheadRow() {
        return getRow(0);
    }

    /**
     * 标题行是否为空
     */
    public boolean isTheadEmpty() {
        return getTheadRow().isEmpty();
    }

    /**
     * 返回行的索引
     */
    public int getRowIndex(RecordRow recordRow) {
        // Uses List.indexOf, so it returns -1 for a row not in this table.
        return mRecordRows.indexOf(recordRow);
    }

    @Override
    public String calculateSubValue(int rowIndex) {
        // Lazy creation needs mTableAttributs to be set, since the formula is read from it.
        if (mSubProxy == null) {
            initSubProxy();
        }
        return mSubProxy.calculateSubValue(rowIndex);
    }

    @Override
    public boolean isTheadIdInSubFormula(String theadId) {
        if (mSubProxy == null) {
            initSubProxy();
        }
        return mSubProxy.isTheadIdInSubFormula(theadId);
    }

    private SubProxy initSubProxy() {
        // A null formula becomes an empty string, which yields no thead ids and an empty subtotal.
        mSubProxy = new SubProxy(mTableAttributs.getSubformula() == null ? "" : mTableAttributs.getSubformula());
        mSubProxy.setRecordTable(this);
        return mSubProxy;
    }

    @Override
    public String calculateTotalValue() {
        if (mTotalProxy == null) {
            initTotalProxy();
        }
        return mTotalProxy.calculateTotalValue();
    }

    @Override
    public boolean isTheadIdInTotalFormula(String theadId) {
        if (mTotalProxy == null) {
            initTotalProxy();
        }
        return mTotalProxy.isTheadIdInTotalFormula(theadId);
    }

    private TotalProxy initTotalProxy() {
        // A null total formula is passed on as an empty string too.
        mTotalProxy = new TotalProxy(mTableAttributs.getTotalformula() == null ? "" : mTableAttributs.getTotalformula());
        mTotalProxy.setRecordTable(this);
        return mTotalProxy;
    }

    public boolean isTheadIdInFormula(String theadId) {
        // True if the column feeds either formula, so a change to it affects a subtotal or the
        // total.
        return isTheadIdInSubFormula(theadId) || isTheadIdInTotalFormula(theadId);
    }

    public TableAttributs getTableAttributs() {
        return mTableAttributs;
    }

    public void setTableAttributs(TableAttributs tableAttributs) {
        mTableAttributs = tableAttributs;
    }

    public String getTotalName() {
        return mTableAttributs.getTotalname();
    }

    @Nullable
    public Integer getMaxRowCount() {
        return mTableAttributs.getRows();
    }

    /**
     * Decimal places for subtotal rounding; SubProxy uses 0 when this is null.
     */
    @Nullable
    public Integer getFormatval() {
        return mTableAttributs.getFormatval();
    }

    public boolean isShowSub() {
        return isShowSub;
    }

    public void setIsShowSub(boolean isShowSub) {
        this.isShowSub = isShowSub;
    }

    public boolean isShowTotal() {
        return isShowTotal;
    }

    public void setIsShowTotal(boolean isShowTotal) {
        this.isShowTotal = isShowTotal;
    }

    public String getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(String totalValue) {
        // Null becomes an empty string, so getTotalValue never returns null.
        if (totalValue == null) {
            this.totalValue = "";
        } else {
            this.totalValue = totalValue;
        }
    }

    public int getSubColIndex() {
        return subColIndex;
    }

    public void setSubColIndex(int subColIndex) {
        this.subColIndex = subColIndex;
    }

    public void addTheadId(String theadId) {
        theadIdList.add(theadId);
    }

    /**
     * Returns -1 for an unknown id.
     */
    public int getColIndex(String theadId) {
        return theadIdList.indexOf(theadId);
    }

    public String getTheadId(int colIndex) {
        // Null for indexes at or past the thead count, which includes the subtotal column.
        return colIndex >= theadIdList.size() ? null : theadIdList.get(colIndex);
    }

    public boolean isAllValueEmpty() {
        // Skips the thead row but also checks subtotal cells, so a computed subtotal counts as a
        // value.
        for (int i = THEAD_ROW_COUNT; i < mRecordRows.size(); i++) {
            RecordRow recordRow = mRecordRows.get(i);
            // 只要有一个表格内有一个值为非空，就认为非空
            for (RecordCell recordCell : recordRow.getAllCells()) {
                if (!TextUtils.isEmpty(recordCell.getCellValue())) {
                    return false;
                }
            }
        }
        return true;
    }

}
