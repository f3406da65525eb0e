/*
 * Each call uses a fresh Gson to map a JSON string onto the given class; a null string gives null.
 */
package asww.utils;

import com.google.gson.Gson;

/**
 * JSON to bean with Gson. Malformed JSON throws JsonSyntaxException.
 */
public class GsonUtils {
	public static <T> T json2Bean(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
