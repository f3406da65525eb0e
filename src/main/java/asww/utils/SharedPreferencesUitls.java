/*
 * Thin static wrappers over one private SharedPreferences file. Each getter returns the stored
 * value or the given default, and each saver writes one key synchronously. No instance or cache is
 * held here; the file is looked up again on every call.
 */
package asww.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All app settings live in one preferences file. Saves use commit(), so a value is on disk
 * when the call returns.
 */
public class SharedPreferencesUitls {
	private static final String NAME = "xuxubao_config";

	/**
	 * Android caches the SharedPreferences instance per file name within a process, so repeating
	 * this lookup on every call stays cheap.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		// commit() blocks the calling thread until the write reaches disk, and its boolean result
		// is ignored.
		sp(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		// Reading a key that was stored with a different type throws ClassCastException, so each
		// key must always be saved with one type.
		return sp(context).getInt(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return sp(context).getLong(key, defValue);
	}

	public static void saveLong(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).commit();
	}

	public static float getfloat(Context context, String key, float defValue) {
		return sp(context).getFloat(key, defValue);
	}

	public static void savefloat(Context context, String key, float value) {
		sp(context).edit().putFloat(key, value).commit();
	}
}
