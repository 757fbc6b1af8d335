package com.taobao.api;

/**
 * 淘宝开放平台 SDK（com.taobao.api，无公开仓库提供）的替身（stand-in）：调用网关的客户端。
 */
public interface TaobaoClient {

	<T extends TaobaoResponse> T execute(TaobaoRequest<T> request, String session) throws ApiException;
}
