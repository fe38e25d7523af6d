/*
 * Keeps one shared list of live activities. BaseActivity adds each one in onCreate and removes it
 * in onDestroy. finishActivity finishes every listed activity whose class matches exactly. The
 * single instance is created on the first getAppManager call.
 */
package com.gallanor.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有打开的Activity
 */
public class AppManager {

	private static AppManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束该类的所有Activity; 它们在onDestroy中移出
	 */
	public void finishActivity(Class<?> cls) {
		// Loops over a copy, so removals through removeActivity during the loop cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// getClass().equals matches the exact class only, so subclasses of cls are not
			// finished.
			if (activity.getClass().equals(cls)) {
				activity.finish();
			}
		}
	}
}
