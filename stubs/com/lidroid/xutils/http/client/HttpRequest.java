/*
 * Small working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves:
 * holds the HTTP method names used with HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	private HttpRequest() {
	}
}
