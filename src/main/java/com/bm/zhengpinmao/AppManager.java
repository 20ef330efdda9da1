/*
 * Tracks live activities on a stack so they can be finished together. BaseActivity pushes each one
 * when it is created and removes it when it is destroyed.
 */
package com.bm.zhengpinmao;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理：BaseActivity创建时入栈、销毁时出栈
 */
public class AppManager {

	private static AppManager instance;

	/**
	 * The newest activity is at the top, and every pop takes that one first.
	 */
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从栈中移除Activity(不结束它)
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束最后压入栈的Activity，栈为空时不做任何事
	 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			activity.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			// Each activity is popped before finish, so the removeActivity from its later
			// onDestroy finds nothing left to remove.
			activityStack.pop().finish();
		}
	}

	/**
	 * 退出应用程序：结束所有Activity
	 */
	public void appExit() {
		finishAllActivity();
	}
}
