/*
 * Lazily created, process-wide singleton that holds the activities passed to addActivity in
 * insertion order. getInstance is synchronized so that concurrent first calls share one instance.
 */
package com.xj.Util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开过的界面，每个界面在 onCreate 中把自己加进来
 */
public class MyApplication {
	private List<Activity> activityList = new LinkedList<Activity>();
	private static MyApplication instance;

	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
