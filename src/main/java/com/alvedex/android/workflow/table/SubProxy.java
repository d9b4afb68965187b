/*
 * Computes a row's subtotal from a formula over thead ids. The constructor splits the formula on +
 * - * / ( ) into thead ids and prefixes every digit run with "sub". calculateSubValue then
 * replaces each prefixed id with the row's cell value and evaluates the text with Operator. It
 * rounds the result to the table's formatval and writes it into the row's subtotal cell.
 * setRecordTable must be called before calculating.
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

/**
 * 小计计算代理.<br/>
 */

public class SubProxy implements ISubCalculate, Serializable {
    private static final Logger logger = Logger.getLogger(SubProxy.class);
    /**
     * After an id is replaced by a plain number, that number no longer carries this prefix, so
     * later replacements cannot match it.
     */
    public static final String SUB_CELL_PRE = "sub";

    /**
     * theadId列表
     */
    private List<String> theadIdList;

    /**
     * 加了前缀之后的小计公式. eg:sub1+sub10...
     */
    private String subFormula;

    private RecordTable mRecordTable;

    public RecordTable getRecordTable() {
        return mRecordTable;
    }

    public void setRecordTable(RecordTable recordTable) {
        this.mRecordTable = recordTable;
    }

    public SubProxy(String subFormula) {
        transform(subFormula);
    }

    private void transform(String original) {
        // 分割成theadId列表
        String regex = "[\\+\\-\\*/\\(\\)]";
        // For example, "1+10*(2)" gives the tokens 1, 10 and 2; empty tokens from adjacent
        // operators or a leading "(" are dropped.
        String[] theadIds = original.split(regex);
        theadIdList = new ArrayList<>();

        for (String theadId : theadIds) {
            if (!TextUtils.isEmpty(theadId)) {
                theadIdList.add(theadId);
            }
        }

        // For example, "1+10" becomes "sub1+sub10".
        subFormula = original.replaceAll("\\d+", SUB_CELL_PRE + "$0");
    }

    @Override
    public String calculateSubValue(int rowIndex) {
        String subValue;

        RecordCell subCell;
        // An empty formula leaves the subtotal cell blank.
        if (TextUtils.isEmpty(subFormula)) {
            subValue = "";
        } else {
            String subFormulaForCaculate = parseSubFormula(rowIndex);

            logger.d("subFormula = " + subFormula);
            logger.d("subFormulaForCaculate = " + subFormulaForCaculate);
            // 计算公式
            Operator operator = Operator.getInstance();
            Double result;
            result = operator.caculate(subFormulaForCaculate);

            // Infinite or NaN results are stored as 0.
            if (result.isInfinite() || result.isNaN()) {
                result = 0.0;
            }
            logger.d("result = " + result);
            int scale = 0;
            // Without formatval, the subtotal is rounded to 0 decimal places.
            if (mRecordTable.getFormatval() != null) {
                scale = mRecordTable.getFormatval();
            }

            subValue = MathHelper.roundOff(result, scale);
        }
        // The row must have a subtotal cell, because getSubCell returns null when the table has
        // none.
        subCell = mRecordTable.getRow(rowIndex).getSubCell();
        subCell.setCellValue(subValue);

        return subValue;
    }

    /**
     * 将theadId替换为内容<br/>
     */
    private String parseSubFormula(int rowIndex) {
        String subFormulaForCaculate = subFormula;

        RecordRow recordRow = mRecordTable.getRow(rowIndex);
        // 将theadId替换为内容
        for (String theadId : theadIdList) {
            int colIndex = mRecordTable.getColIndex(theadId);

            RecordCell recordCell = recordRow.getCell(colIndex);
            String value = recordCell.getCellValue().toString();// value可能为非数字

            // Empty cells count as 0.
            if (TextUtils.isEmpty(value)) {
                value = "0";
            } else {
                try {
                    BigDecimal bigDecimal = new BigDecimal(value);
                    // Normalises forms such as "1e2" to "100" before substitution.
                    value = bigDecimal.toPlainString();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // 出现转换问题，直接返回"0"
                    return "0";
                }
            }
            logger.d("value = " + value);
            // Negative values are bracketed; with 5 in column 1 and -3 in column 10, "sub1-sub10"
            // becomes "5-(-3)" rather than "5--3".
            if (Double.parseDouble(value) < 0) {
                value = "(" + value + ")";
            }
            // 只替换完整的id, 避免sub1误匹配sub10的前缀
            subFormulaForCaculate = subFormulaForCaculate.replaceAll(SUB_CELL_PRE + theadId + "(?!\\d)", value);
        }
        return subFormulaForCaculate;
    }

    @Override
    public boolean isTheadIdInSubFormula(String theadId) {
        // Compares the raw ids, without the sub prefix.
        return this.theadIdList.contains(theadId);
    }
}
