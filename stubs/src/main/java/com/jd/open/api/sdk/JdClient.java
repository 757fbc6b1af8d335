package com.jd.open.api.sdk;

import java.io.IOException;

import com.jd.open.api.sdk.request.JdRequest;
import com.jd.open.api.sdk.response.AbstractResponse;

/**
 * 京东开放平台 SDK（com.jd.open.api.sdk，无公开仓库提供）的替身（stand-in）：调用接口的客户端。
 */
public interface JdClient {

	<T extends AbstractResponse> T execute(JdRequest<T> request) throws IOException;
}
