package com.taobao.api;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import carrier.Http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 淘宝开放平台 SDK 的替身（stand-in）：把请求（method、app_key、session、timestamp、format=json、v=2.0、
 * sign_method=md5、应用参数及签名 sign）以表单 POST 到网关 serverUrl；应答原文为 body，error_response 中的错误填入应答对象。
 */
public class DefaultTaobaoClient implements TaobaoClient {

	private final String serverUrl;
	private final String appKey;
	private final String appSecret;

	public DefaultTaobaoClient(String serverUrl, String appKey, String appSecret) {
		this.serverUrl = serverUrl;
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	@Override
	public <T extends TaobaoResponse> T execute(TaobaoRequest<T> request, String session) throws ApiException {
		Map<String, String> form = new TreeMap<String, String>(request.getTextParams());
		form.put("method", request.getApiMethodName());
		form.put("app_key", appKey);
		form.put("session", session);
		form.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		form.put("format", "json");
		form.put("v", "2.0");
		form.put("sign_method", "md5");
		form.put("sign", Http.sign(appSecret, form));
		try {
			T response = request.getResponseClass().getDeclaredConstructor().newInstance();
			response.setBody(Http.post(serverUrl, form));
			JSONObject reply = JSON.parseObject(response.getBody());
			JSONObject error = reply == null ? null : reply.getJSONObject("error_response");
			if (error != null) {
				// Only code, sub_code and sub_msg are kept. No other reply field is parsed into
				// the response, so callers read getBody(). The SDK also keeps msg and fills the
				// typed response fields.
				response.setError(error.getString("code"), error.getString("sub_code"), error.getString("sub_msg"));
			}
			return response;
		} catch (IOException | ReflectiveOperationException e) {
			throw new ApiException(e);
		}
	}
}
