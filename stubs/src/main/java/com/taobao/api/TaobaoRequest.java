/*
 * Unlike the SDK's response, error code and sub code have no getters here; this stub's response
 * class has no getMsg either.
 */
package com.taobao.api;

import java.util.Map;
import java.util.TreeMap;

/**
 * 淘宝开放平台 SDK 的替身（stand-in）：请求的公共部分，接口方法名、应用参数和应答类型。
 */
public abstract class TaobaoRequest<T extends TaobaoResponse> {

	protected final Map<String, String> textParams = new TreeMap<String, String>();
	private final String apiMethodName;
	private final Class<T> responseClass;

	protected TaobaoRequest(String apiMethodName, Class<T> responseClass) {
		this.apiMethodName = apiMethodName;
		this.responseClass = responseClass;
	}

	public String getApiMethodName() {
		return apiMethodName;
	}

	public Map<String, String> getTextParams() {
		return textParams;
	}

	public Class<T> getResponseClass() {
		return responseClass;
	}
}
