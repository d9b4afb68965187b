/*
 * Holds the settings of a calculated form field: formula text, unit, a format value and the
 * upper-case display flag, all kept as raw strings with no parsing or checks; toString prints all
 * four for logging.
 */
package com.alvedex.android.workflow.formwidget.bean.attributs;

/**
 * 计算公式
 */
public class CalculateAttributs {

    /**
     * Stored as a String as given, while TableAttributs keeps a field of the same name as an
     * Integer.
     */
    private String formatval;
    private String unit;
    //计算公式
    private String formula;
    //是否大写显示 0或空表示不开启大写显示  1标识开启大写显示
    private String isBig;


    @Override
    public String toString() {
        return "CalculateAttributs{" +
                "unit='" + unit + '\'' +
                ", formula='" + formula + '\'' +
                ", isBig='" + isBig + '\'' +
                ", formatval='" + formatval + '\'' +
                '}';
    }

    public String getFormatval() {
        return formatval;
    }

    public void setFormatval(String formatval) {
        this.formatval = formatval;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getIsBig() {
        return isBig;
    }

    public void setIsBig(String isBig) {
        this.isBig = isBig;
    }

}
