/*
 * Holds one shared integer result code, RESULT_DATA_CHANGED, for callers to compare against.
 */
package com.alvedex.android.workflow.constant;

public class ResultCode {

    public static final int RESULT_DATA_CHANGED = 33;

}
