/*
 * Small working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves:
 * logging helper, writes to android.util.Log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "xUtils";

	private LogUtils() {
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
