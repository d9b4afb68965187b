/*
 * Maps a PriorityType value to the drawable shown for it in lists. GENERAL, IMPORTANT and URGENT
 * each have their own icon, and any other value gets the same icon as GENERAL.
 */
package com.alvedex.android.workflow.helper;

import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.annotation.PriorityType;

public class PriorityHelper {
    public static int getResId(int priority) {
        int resId;
        switch (priority) {
            case PriorityType.GENERAL:
                resId = R.drawable.list_ordinary;
                break;
            case PriorityType.IMPORTANT:
                resId = R.drawable.list_significance;
                break;
            case PriorityType.URGENT:
                resId = R.drawable.list_urgency;
                break;
            default:
                resId = R.drawable.list_ordinary;
        }
        return resId;
    }
}
