/*
 * Keeps the application Context in a static field once onCreate runs; getContext returns null
 * before that.
 */
package com.game.piano.tool;

import android.app.Application;
import android.content.Context;

/**
 * 应用类，保存全局Context供Constants和FileTool使用
 */

public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

}
