/*
 * Three selection states: no multi-select, files and folders selectable, or files only.
 */
package com.alvedex.android.clouddisk.constant;

public enum CheckMode {
    /**
     * 不是多选模式
     */
    MODE_NONE,
    /**
     * 文件夹和文件都选择
     */
    MODE_CHECK,
    /**
     * 只选择文件
     */
    MODE_CHECK_FILE
}
