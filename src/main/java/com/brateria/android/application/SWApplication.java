/*
 * Keeps a static reference to the running Application, set in onCreate, so getInstance returns
 * null until the framework calls onCreate.
 */
package com.brateria.android.application;

import android.app.Application;

import com.brateria.android.toolkit.base.SWLog;

/**
 * 自定义的Android基类
 */
public class SWApplication extends Application {
	
	private static SWApplication app;
	
	@Override
	public void onCreate() {	
		super.onCreate();
		SWLog.LogI("SWApplication on create");	
		app = this;
	}
	
	/**
	 * 获取当前应用
	 */
	public static SWApplication getInstance() {
		return app;
	}
		
}
