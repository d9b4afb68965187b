/*
 * Computes a table's total from a column formula by evaluating it once per data row and summing
 * the results. The constructor splits the formula into referenced header ids and turns each number
 * into a placeholder. calculateTotalValue needs setRecordTable to have been called first. It fills
 * the placeholders with each data row's cell values, joins the per-row expressions with plus
 * signs, evaluates the sum through Operator, rounds it and writes it back to the table.
 */
package com.alvedex.android.workflow.table;

import android.text.TextUtils;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.formwidget.Operator;
import com.alvedex.android.workflow.formwidget.helper.MathHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TotalProxy implements ITotalCalculate, Serializable {

    public static final String TOTAL_CELL_PRE = "total";
    private static final Logger logger = Logger.getLogger(TotalProxy.class);
    private List<String> theadIdList;
    private String totalFormula;
    private RecordTable mRecordTable;

    public RecordTable getRecordTable() {
        return mRecordTable;
    }

    public void setRecordTable(RecordTable recordTable) {
        this.mRecordTable = recordTable;
    }

    public TotalProxy(String totalFormula) {
        // After this, "3*(4-5)" is kept as "total3*(total4-total5)" with ids 3, 4 and 5.
        transform(totalFormula);
    }

    // 按运算符和括号拆分公式，得到公式中引用的表头 id
    private void transform(String totalFormula) {
        String splitFlag = "[\\+\\-\\*/\\(\\)]";
        // E.g. "3*(4-5)" splits into "3", "", "4" and "5"; the empty piece between two adjacent
        // symbols is skipped below.
        String[] splitRet = totalFormula.split(splitFlag);

        theadIdList = new ArrayList<>();
        for (String id : splitRet) {
            if (!TextUtils.isEmpty(id)) {
                theadIdList.add(id);
            }
        }

        // totalFormula 里面的数字前面加上 total 字符作为占位符
        this.totalFormula = totalFormula.replaceAll("\\d+", TOTAL_CELL_PRE + "$0");

    }

    @Override
    public String calculateTotalValue() {
        String ret;
        // When there are no rows beyond the header, or no formula, the total is the empty string.
        if (mRecordTable.getRowCount() != RecordTable.THEAD_ROW_COUNT && !TextUtils.isEmpty(totalFormula)) {
            String totalFormulaForCaculate = parseTotalFormula();
            logger.d("totalFormula = " + totalFormula);
            logger.d("totalFormulaForCaculate = " + totalFormulaForCaculate);
            Operator operator = Operator.getInstance();
            Double result = operator.caculate(totalFormulaForCaculate);
            // An infinite or NaN result becomes 0 before rounding.
            if (result.isInfinite() || result.isNaN()) {
                result = 0d;
            }
            logger.d("result = " + result);
            // formatval is passed as the rounding argument, or 0 when it is null.
            ret = MathHelper.roundOff(result, mRecordTable.getFormatval() != null ? mRecordTable.getFormatval().intValue()
                    : 0);
        } else {
            ret = "";
        }
        mRecordTable.setTotalValue(ret);
        return ret;
    }

    // 这里的item是表格的每一行，item的数量是 （rowCount - 1）
    private String parseTotalFormula() {
        StringBuilder ret = new StringBuilder();
        for (int i = RecordTable.THEAD_ROW_COUNT; i < mRecordTable.getRowCount(); ++i) {
            String formulaItem = parseRowTotalFormula(i);
            // One row that cannot be filled in makes the whole expression "0", not just that row's
            // term.
            if (TextUtils.isEmpty(formulaItem)) {
                return "0";
            }
            ret.append(formulaItem).append("+");
        }
        if (ret.length() != 0) {
            // Drops the trailing plus. E.g. under "total3*total4", rows holding 2 and 5, then 1
            // and -3, give "2*5+1*(-3)".
            ret.deleteCharAt(ret.length() - 1);
        }
        String retString = ret.toString();
        if (TextUtils.isEmpty(retString)) {
            retString = "0";
        }

        return retString;
    }

    // 用表格中一行的值替换总计公式中的占位符
    private String parseRowTotalFormula(int rowIndex) {
        String formulaItem = totalFormula;
        RecordRow row = mRecordTable.getRow(rowIndex);
        for (String id : theadIdList) {
            int colIndex = mRecordTable.getColIndex(id);
            RecordCell cell = row.getCell(colIndex);
            // Each id must resolve to a cell in every row; the cell's value is read as text.
            String value = cell.getCellValue().toString();
            if (TextUtils.isEmpty(value)) {
                value = "0";
            } else {
                try {
                    BigDecimal bigDecimal = new BigDecimal(value);
                    // toPlainString turns exponent forms such as 1E+2 into 100.
                    value = bigDecimal.toPlainString();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // An unparsable value aborts this row, and the empty result makes
                    // parseTotalFormula return "0".
                    return "";
                }

            }

            logger.d("value = " + value);

            if (Double.parseDouble(value) < 0) {
                // Parentheses keep a negative value apart from the operator before it, giving
                // "5-(-3)" rather than "5--3".
                value = "(" + value + ")";
            }

            // The lookahead stops id 1 from matching inside total12. Substituted values carry no
            // total prefix, so digits already filled in are never replaced again.
            formulaItem = formulaItem.replaceAll(TOTAL_CELL_PRE + id + "(?!\\d)", value);
        }
        return formulaItem;
    }

    @Override
    public boolean isTheadIdInTotalFormula(String theadId) {
        return theadIdList.contains(theadId);
    }
}
