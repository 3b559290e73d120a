/*
 * Wraps android.util.Log in one shared instance; messages go out under the fixed tag unless the
 * two-argument debug is given its own tag.
 */
package com.talderia.tw.utils;

import android.util.Log;

/**
 * 日志，写到android.util.Log
 */
public class Logger {
	private static final String TAG = "tw";
	private static Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void debug(String msg) {
		Log.d(TAG, msg);
	}

	public void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public void error(String msg) {
		Log.e(TAG, msg);
	}
}
