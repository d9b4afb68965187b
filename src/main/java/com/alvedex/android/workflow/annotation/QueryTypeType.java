package com.alvedex.android.workflow.annotation;

/**
 * 查询类型
 */
public class QueryTypeType {
    /**
     * 待办流程
     */
    public static final int TYPE_TODO = 0;
    /**
     * 已办流程
     */
    public static final int TYPE_HANDLED = 1;
    /**
     * 我发起的流程
     */
    public static final int TYPE_MY_INITIATE = 2;
}
