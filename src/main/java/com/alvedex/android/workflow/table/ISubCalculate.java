/*
 * Contract for computing a row's subtotal and telling which thead ids its formula uses.
 */
package com.alvedex.android.workflow.table;

/**
 * 小计计算.<br/>
 */

public interface ISubCalculate {

    String calculateSubValue(int rowIndex);

    boolean isTheadIdInSubFormula(String theadId);
}
