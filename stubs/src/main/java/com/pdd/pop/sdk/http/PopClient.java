package com.pdd.pop.sdk.http;

/**
 * 拼多多开放平台 SDK 的替身（stand-in）：调用网关的客户端。
 */
public interface PopClient {

	<T> T syncInvoke(PopBaseHttpRequest<T> request, String accessToken) throws Exception;
}
