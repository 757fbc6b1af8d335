package com.taobao.api;

/**
 * 淘宝开放平台 SDK（com.taobao.api，无公开仓库提供）的替身（stand-in）：调用网关失败时抛出的异常。
 */
public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}

	public ApiException(Throwable cause) {
		super(cause);
	}
}
