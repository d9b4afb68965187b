package com.alvedex.android.workflow.constant;

/**
 * Each constant's ordinal follows declaration order, so inserting a case shifts every later
 * ordinal.
 */
public enum ApprovalMenuType {
    //新建
    CASE_INITIATE,
    //协办待处理
    CASE_TODO,
    //已办事项
    CASE_HANDLED,
    //我的发起
    CASE_MY_INITIATE,
    //我委托的
    CASE_MY_DELEGATE,
    //委托我的
    CASE_DELEGATE,
    //抄送我的
    CASE_COPY,
    //草稿箱
    CASE_DRAFT

}
