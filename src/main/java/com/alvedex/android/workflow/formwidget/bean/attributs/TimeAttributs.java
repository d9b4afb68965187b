/*
 * Holds the time type and year type strings of a time field; TAG is built from the runtime class
 * name, and no member here reads it.
 */
package com.alvedex.android.workflow.formwidget.bean.attributs;

public class TimeAttributs {

    private final String TAG =  this.getClass().getSimpleName();

    //时间类型
    private String timeType;

    /**
     * 年代类型
     */
    private String yearType;


    public String getYearType() {
        return yearType;
    }

    public void setYearType(String yearType) {
        this.yearType = yearType;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

}
