package com.alvedex.android.libs.constant;

/**
 * 业务状态
 *
 */
public enum CheckState {
    /**
     * 非可多选模式
     */
    STATE_NO_CHECK_MODE,
    /**
     * 可多选模式但有部分未选中状态
     */
    STATE_NOT_ALL_CHECKED,
    /**
     * 可多选模式且全选状态
     */
    STATE_ALL_CHECKED
}
