package com.dramevik.truck.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens of the app, so the app can close them all at once.
 */
public class MyActivityManager {

	private static MyActivityManager instance;

	private final List<Activity> mActivityList = new ArrayList<Activity>();

	/**
	 * Built lazily once; synchronized so two threads cannot each create an instance.
	 */
	public static synchronized MyActivityManager create() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * 退出应用: finishes every open screen.
	 */
	public void AppExit(Context context) {
		// Loops over a copy, so a removeActivity call during finishing cannot break the loop.
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			activity.finish();
		}
		mActivityList.clear();
	}
}
