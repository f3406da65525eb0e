/*
 * Small working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves:
 * the answer of a successful request; callers read the public field result (the body).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
