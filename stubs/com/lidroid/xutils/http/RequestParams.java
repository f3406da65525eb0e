/*
 * Small working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves:
 * the body parameters of a request; only file parts (sent as a multipart POST) are used by the app.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** The file parts in the order added (read by HttpUtils). */
	public Map<String, File> getFileParams() {
		return Collections.unmodifiableMap(fileParams);
	}
}
