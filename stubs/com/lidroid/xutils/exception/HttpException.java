/*
 * Small working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves:
 * the error handed to RequestCallBack.onFailure when a request fails (network error or non-2xx status).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
