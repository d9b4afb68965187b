package com.alvedex.android.workflow.helper;

import com.alvedex.android.workflow.R;

public class PriorityHelper {
    /**
     * Priorities 1, 2 and 3 get their own list icons; any other value falls back to the same icon
     * as 1.
     */
    public static int getResId(int priority) {
        int resId;
        switch (priority) {
            case 1:
                resId = R.drawable.list_ordinary;
                break;
            case 2:
                resId = R.drawable.list_significance;
                break;
            case 3:
                resId = R.drawable.list_urgency;
                break;
            default:
                resId = R.drawable.list_ordinary;
        }
        return resId;
    }
}
