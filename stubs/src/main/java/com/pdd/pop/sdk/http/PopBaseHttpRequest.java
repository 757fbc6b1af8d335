package com.pdd.pop.sdk.http;

import java.util.Map;
import java.util.TreeMap;

/**
 * 拼多多开放平台 SDK 的替身（stand-in）：请求的公共部分，接口类型（type）、业务参数和应答类型。
 */
public abstract class PopBaseHttpRequest<T> {

	protected final Map<String, String> paramsMap = new TreeMap<String, String>();
	private final String type;
	private final Class<T> responseClass;

	protected PopBaseHttpRequest(String type, Class<T> responseClass) {
		this.type = type;
		this.responseClass = responseClass;
	}

	public String getType() {
		return type;
	}

	public Map<String, String> getParamsMap() {
		return paramsMap;
	}

	public Class<T> getResponseClass() {
		return responseClass;
	}
}
