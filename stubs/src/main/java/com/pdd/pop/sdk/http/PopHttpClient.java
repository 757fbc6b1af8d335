package com.pdd.pop.sdk.http;

import java.util.Map;
import java.util.TreeMap;

import carrier.Http;

import com.pdd.pop.sdk.common.util.JsonUtil;

/**
 * 拼多多开放平台 SDK 的替身（stand-in）：把请求（type、client_id、access_token、timestamp、data_type=JSON、
 * 业务参数及签名 sign）以表单 POST 到网关 serverUrl，应答 JSON 按下划线命名填入应答对象。
 */
public class PopHttpClient implements PopClient {

	private final String serverUrl;
	private final String clientId;
	private final String clientSecret;

	public PopHttpClient(String serverUrl, String clientId, String clientSecret) {
		this.serverUrl = serverUrl;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	@Override
	public <T> T syncInvoke(PopBaseHttpRequest<T> request, String accessToken) throws Exception {
		Map<String, String> form = new TreeMap<String, String>(request.getParamsMap());
		form.put("type", request.getType());
		form.put("client_id", clientId);
		form.put("access_token", accessToken);
		form.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		form.put("data_type", "JSON");
		form.put("sign", Http.sign(clientSecret, form));
		return JsonUtil.transferToObj(Http.post(serverUrl, form), request.getResponseClass());
	}
}
