package com.alvedex.android.libs.widget;

import android.app.Activity;

import java.util.Stack;

/**
 * A stack of the open activities that registered themselves.
 */
public class ActivityStackManager {

    private static ActivityStackManager sInstance;

    private final Stack<Activity> mStack = new Stack<Activity>();

    private ActivityStackManager() {
    }

    public static synchronized ActivityStackManager getStackManager() {
        if (sInstance == null) {
            sInstance = new ActivityStackManager();
        }
        return sInstance;
    }

    public void pushActivity(Activity activity) {
        if (activity != null && !mStack.contains(activity)) {
            mStack.push(activity);
        }
    }

    /** Removes the activity from the stack and finishes it if it is still running. */
    public void popActivity(Activity activity) {
        if (activity != null) {
            mStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
