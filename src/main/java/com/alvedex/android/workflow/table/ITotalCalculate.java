/*
 * Contract for computing the table total and telling which thead ids its formula uses.
 */
package com.alvedex.android.workflow.table;

/**
 * 合计计算.<br/>
 */

public interface ITotalCalculate {

    String calculateTotalValue();

    boolean isTheadIdInTotalFormula(String theadId);

}
