package com.alvedex.android.workflow.constant;

/**
 * Ordinals follow declaration order. Adding an action in the middle shifts every later one.
 */
public enum ToDoAction {
    SUBMIT_COLLABORATIVE,  //提交-协同
    AGREE,  //同意
    BACK,  //打回
    DELEGATE,  //委托
    COLLABORATIVE,  //协同
    COPY,  //抄送
    SAVE,  //保存
    STOP,  //终止
    DELETE //删除
}
