/*
 * Checks three calculations: row and total formulas in a table built from a form widget's column
 * and value strings, arithmetic expression evaluation, and amounts written out as Chinese money
 * text. The table test also traces the ids in a formula back to the row cells that have those ids.
 */
package com.alvedex.android.workflow.formwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.table.RecordTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Table sub/total formulas and the calculate widget's evaluator and money text. */
@RunWith(RobolectricTestRunner.class)
public class OperatorTest {

    @Test
    public void tableSubAndTotalAreComputed() {
        FormWidgetBean bean = new FormWidgetBean();
        // The formulas name columns by id, so "10" must be read as one id and not as "1" then "0".
        // With formatval 2, every result is shown with two decimals.
        bean.setAttributs("{formatval:2,subname:'小计',subformula:'1*2-10',showsubformula:1,"
                + "totalname:'总计',totalformula:'1*2+10',showtotalformula:1,"
                + "theadobjstr:\"[{id:'1',name:'单价'},{id:'2',name:'数量'},{id:'10',name:'折扣'}]\"}");
        bean.setFieldParam("{infoTBody:[[{id:'1',val:'2.5'},{id:'2',val:'4'},{id:'10',val:'1'}],"
                + "[{id:'1',val:'-3'},{id:'2',val:'2'},{id:'10',val:'0.5'}]]}");
        RecordTable table = RecordTable.createTable(bean, true);

        // Rows are numbered from 1. Row 1 gives 2.5*4-1 = 9 and row 2 gives (-3)*2-0.5 = -6.5.
        assertEquals("9.00", table.calculateSubValue(1));
        assertEquals("-6.50", table.calculateSubValue(2));
        // (2.5*4 + 1) + ((-3)*2 + 0.5)
        assertEquals("5.50", table.calculateTotalValue());
    }

    @Test
    public void evaluatesExpressions() {
        Operator operator = Operator.getInstance();
        assertEquals(-2.25, operator.caculate("((1+2)*3)/(-4)"), 1e-9);
        assertEquals(7.0, operator.caculate("1+2*3"), 1e-9);
        assertEquals(0.5, operator.caculate("(2-(-1))/6"), 1e-9);
        // Division by zero is expected to come back as infinity rather than as an exception. An
        // unknown token such as "a" comes back as NaN.
        assertTrue(operator.caculate("1/0").isInfinite());
        assertTrue(operator.caculate("(1+a)").isNaN());
    }

    @Test
    public void writesChineseMoneyText() {
        assertEquals("壹仟贰佰叁拾肆元伍角陆分", Operator.digitUpperCase(1234.56));
        // The run of zeros between the hundred-million digit and the units is written as a single
        // 零.
        assertEquals("壹亿零壹元整", Operator.digitUpperCase(100000001));
        assertEquals("壹拾万零壹佰元零伍分", Operator.digitUpperCase(100100.05));
        assertEquals("零元整", Operator.digitUpperCase(0));
        // A negative amount gets the 负 prefix. With no yuan part, only the 角 is written.
        assertEquals("负伍角", Operator.digitUpperCase(-0.5));
    }
}
