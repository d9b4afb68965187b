/*
 * Collects the string keys for putting and reading values in Android Bundles, plus the FlowFlag
 * enum naming three flows: SPONSOR, DRAFT and TO_DO.
 */
package com.alvedex.android.workflow.constant;

public class BundleConstant {
    public static final String KEY_ROOT_ACTIVITY_CLASS = "rootActivityClass";
    public static final String KEY_FLOW_FLAG_ORDINAL = "flowFlagOrdinal";
    public static final String KEY_TO_DO_COMMIT = "toDoCommit";
    public static final String KEY_CHECKED_SPONSOR = "checkedSponsor";
    public static final String KEY_COMMON_EXECUTOR_LIST = "commonExecutorList";
    public static final String KEY_WORKFLOW = "workFlow";
    public static final String KEY_NEXT_STEP_LIST = "nextStepList";
    public static final String KEY_EXECUTOR_LIST = "executorList";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_DRAFT = "draft";
    public static final String KEY_SPONSOR_COMMIT = "sponsorCommit";
    public static final String KEY_IS_NEXT_COUNTER_SIGN_STEP = "isNextCounterSignStep";
    public static final String KEY_CASE_ID = "caseId";
    public static final String KEY_STEP_ID = "stepId";
    public static final String KEY_NEXT_STEP = "nextStep";
    public static final String KEY_IS_SINGLE_CHOICE = "isSingleChoice";
    public static final String KEY_USER_COUNT = "userCount";
    public static final String KEY_PRE_CLASS_NAME = "preClassName";
    /**
     * Unlike the other keys, the stored text carries a key_ prefix and underscores, so readers
     * must use this constant rather than rebuild the text from the field name.
     */
    public static final String KEY_IS_FROM_IM = "key_is_from_im";

    /**
     * Reordering these constants changes each one's ordinal, so any value stored or passed as an
     * ordinal would then map to a different flag.
     */
    public enum FlowFlag {
        SPONSOR, DRAFT, TO_DO
    }

}
