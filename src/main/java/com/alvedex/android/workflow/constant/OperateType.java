package com.alvedex.android.workflow.constant;

/**
 * The trailing comma after DELEGATE is legal Java. Ordinals follow declaration order.
 */
public enum OperateType {
    COMMIT,  //提交-协同
    COLLABORATIVE,  //同意-协同
    COPY,  //抄送-协同
    DELEGATE,  //委托-协同

}
