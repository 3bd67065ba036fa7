package com.zt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the open screens so that exit() can end them all, and the base URL of
 * the server the user logged in to.
 */
public class App extends Application {

	private static App instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	private String baseUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static App getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Takes the newest screen off the list; the caller finishes it.
	 */
	public void popActivity() {
		if (!activityList.isEmpty()) {
			activityList.remove(activityList.size() - 1);
		}
	}

	/**
	 * Finishes every screen on the list.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
