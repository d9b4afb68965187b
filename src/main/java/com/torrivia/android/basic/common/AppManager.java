/*
 * Keeps one process-wide stack of open Activities so that exit can finish all of them. The single
 * instance is created lazily. Add, remove and the snapshot taken by exit all lock on it.
 */
package com.torrivia.android.basic.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用的Activity栈管理
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public synchronized void addAcitivity(Activity activity) {
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 从栈中移除Activity
	 */
	public synchronized void removeAcitivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 退出应用：结束栈中所有Activity
	 */
	public void exit() {
		Activity[] activities;
		synchronized (this) {
			// The stack is copied and cleared under the lock, and the activities are finished
			// outside it, newest first. Activities that are already finishing are skipped.
			activities = activityStack.toArray(new Activity[activityStack.size()]);
			activityStack.clear();
		}
		for (int i = activities.length - 1; i >= 0; i--) {
			if (!activities[i].isFinishing()) {
				activities[i].finish();
			}
		}
	}
}
