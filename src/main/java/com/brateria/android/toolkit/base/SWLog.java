/*
 * Thin static wrappers over android.util.Log that send info, error and debug messages under one
 * shared tag.
 */
package com.brateria.android.toolkit.base;

import android.util.Log;

/**
 * 框架日志工具类，所有日志使用同一个TAG
 */
public class SWLog {

	private static final String TAG = "SWLog";

	public static void LogI(String msg) {
		Log.i(TAG, msg);
	}

	public static void LogE(String msg) {
		Log.e(TAG, msg);
	}

	public static void LogD(String msg) {
		Log.d(TAG, msg);
	}
}
