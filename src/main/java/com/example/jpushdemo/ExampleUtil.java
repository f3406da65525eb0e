/*
 * Static helpers for the push setup. They read the app key from the manifest meta-data, check that
 * the active network is connected, and test a tag or alias against a fixed character set before it
 * is used.
 */
package com.example.jpushdemo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.regex.Pattern;

/**
 * Push helpers: the app key from the manifest, the network check, and the alias check.
 */
public class ExampleUtil {
	private static final String KEY_APP_KEY = "JPUSH_APPKEY";

	// 别名只能是字母、数字、中文和 _!@#$&*+=.|
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\\u4e00-\\u9fa50-9a-zA-Z_!@#$&*+=.|]+$");

	/**
	 * The application meta-data JPUSH_APPKEY, or null when it is missing.
	 */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data, so both levels are
			// checked before the key is read.
			Bundle metaData = ai == null ? null : ai.metaData;
			// getString returns null when the value exists but is not a string, for example a
			// number.
			return metaData == null ? null : metaData.getString(KEY_APP_KEY);
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn == null ? null : conn.getActiveNetworkInfo();
		// isConnected requires a connection that can carry data, which is stricter than the
		// availability test in ZwhCheckNetworkStateUtils.
		return info != null && info.isConnected();
	}

	public static boolean isValidTagAndAlias(String s) {
		// The pattern is anchored and uses +, so the empty string fails; "baby_01" passes, while
		// "a b" fails on the space.
		return s != null && TAG_ALIAS.matcher(s).matches();
	}
}
