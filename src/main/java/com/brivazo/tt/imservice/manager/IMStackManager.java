package com.brivazo.tt.imservice.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The app's open screens, newest last (held weakly, so a finished screen drops out).
 */
public class IMStackManager {
    private static IMStackManager stackManager = new IMStackManager();
    private final LinkedList<WeakReference<Activity>> activityStack = new LinkedList<WeakReference<Activity>>();

    public static IMStackManager getStackManager() {
        return stackManager;
    }

    private IMStackManager() {
    }

    public synchronized void pushActivity(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activityStack.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
        activityStack.add(new WeakReference<Activity>(activity));
    }
}
