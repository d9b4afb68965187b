/*
 * Holds the settings of a detail table field: row count, a format value, the subtotal and total
 * labels and formulas, two show flags and the table header as one string. It implements
 * Serializable, so any field added here must be serializable too; the present ones are String,
 * Integer or int.
 */
package com.alvedex.android.workflow.formwidget.bean.attributs;

import java.io.Serializable;

public class TableAttributs implements Serializable {

    //设置添加行按钮是否显示
    public static final int SHOW_SUB = 1;
    //设置合计行是否显示
    public static final int SHOW_TOTAL = 1 ;

    //表格行数
    private Integer rows;

    /**
     * formatval and rows are boxed Integer, so either may be null when never set, and code that
     * unboxes them needs a null check.
     */
    private Integer formatval;

    //计算小计的字段名称
    private String subname;
    //小计公式（sum）
    private String subformula;

    //合计栏名称
    private String totalname;
    //合计公式（sum）
    private String totalformula;

    //设置添加行按钮默认隐藏与开启（0和空：默认关闭,1：默认开启）
    private int showsubformula;
    //设置合计行默认隐藏与开启（0和空：默认关闭,1：默认开启）
    private int showtotalformula;

    //设置明细表的表头
    private  String  theadobjstr;

    @Override
    public String toString() {
        return "TableAttributs{" +
                "rows='" + rows + '\'' +
                ", formatval='" + formatval + '\'' +
                ", subname='" + subname + '\'' +
                ", subformula='" + subformula + '\'' +
                ", totalname='" + totalname + '\'' +
                ", totalformula='" + totalformula + '\'' +
                ", showsubformula='" + showsubformula + '\'' +
                ", showtotalformula='" + showtotalformula + '\'' +
                ", theadobjstr=" + theadobjstr +
                '}';
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public Integer getFormatval() {
        return formatval;
    }

    public void setFormatval(Integer formatval) {
        this.formatval = formatval;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getSubformula() {
        return subformula;
    }

    public void setSubformula(String subformula) {
        this.subformula = subformula;
    }

    public String getTotalname() {
        return totalname;
    }

    public void setTotalname(String totalname) {
        this.totalname = totalname;
    }

    public String getTotalformula() {
        return totalformula;
    }

    public void setTotalformula(String totalformula) {
        this.totalformula = totalformula;
    }

    /**
     * showsubformula and showtotalformula are primitive ints, so an unset value reads 0, which the
     * field comments treat as off. A value equal to SHOW_SUB or SHOW_TOTAL means on, and both
     * constants are 1, so either constant matches either flag.
     */
    public int getShowsubformula() {
        return showsubformula;
    }

    public void setShowsubformula(int showsubformula) {
        this.showsubformula = showsubformula;
    }

    public int getShowtotalformula() {
        return showtotalformula;
    }

    public void setShowtotalformula(int showtotalformula) {
        this.showtotalformula = showtotalformula;
    }

    /**
     * The header is kept as one string, and toString prints it without quotes, unlike the other
     * fields.
     */
    public String getTheadobjstr() {
        return theadobjstr;
    }

    public void setTheadobjstr(String theadobjstr) {
        this.theadobjstr = theadobjstr;
    }
}
