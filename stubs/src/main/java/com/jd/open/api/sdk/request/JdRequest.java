package com.jd.open.api.sdk.request;

import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.jd.open.api.sdk.response.AbstractResponse;

/**
 * 京东开放平台 SDK 的替身（stand-in）：请求的公共部分，接口方法名、应用参数（360buy_param_json）和应答类型。
 */
public abstract class JdRequest<T extends AbstractResponse> {

	protected final Map<String, Object> params = new TreeMap<String, Object>();
	private final String apiMethod;
	private final Class<T> responseClass;

	protected JdRequest(String apiMethod, Class<T> responseClass) {
		this.apiMethod = apiMethod;
		this.responseClass = responseClass;
	}

	public String getApiMethod() {
		return apiMethod;
	}

	public Class<T> getResponseClass() {
		return responseClass;
	}

	public String getAppJsonParams() {
		return JSON.toJSONString(params);
	}
}
