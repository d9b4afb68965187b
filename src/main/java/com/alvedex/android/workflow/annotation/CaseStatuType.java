/*
 * Integer codes for a case's state: 1 in progress, 2 frozen, 3 finished, 4 stopped.
 */
package com.alvedex.android.workflow.annotation;

public class CaseStatuType {
    /**
     * 进行中
     */
    public static final int IN_PROGRESS = 1;
    /**
     * 冻结
     */
    public static final int FROZEN = 2;
    /**
     * 结束
     */
    public static final int FINISH = 3;
    /**
     * 终止
     */
    public static final int STOP = 4;
}
