/*
 * Sends log lines to android.util.Log under the single tag QTPay, which the tests search through
 * ShadowLog.
 */
package com.cyrabex.sdk.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class T {

	private static final String TAG = "QTPay";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(Exception e) {
		Log.e(TAG, e.getMessage(), e);
	}
}
