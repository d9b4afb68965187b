package com.alvedex.android.workflow.formwidget.interfaces;

/**
 * 服务器返回的数据没有，但是创建单据的时候需要提交到服务器的实体
 */
public interface IReqObj {
    // TODO Override equals and hashCode method if needed.
}
