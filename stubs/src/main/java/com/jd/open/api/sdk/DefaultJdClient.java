package com.jd.open.api.sdk;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import carrier.Http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.jd.open.api.sdk.request.JdRequest;
import com.jd.open.api.sdk.response.AbstractResponse;

/**
 * 京东开放平台 SDK 的替身（stand-in）：把请求（method、access_token、app_key、timestamp、v、
 * 360buy_param_json 及签名 sign）以表单 POST 到 serverUrl；应答中 <方法名>_responce 的内容填入应答对象，原文为 msg。
 */
public class DefaultJdClient implements JdClient {

	private final String serverUrl;
	private final String accessToken;
	private final String appKey;
	private final String appSecret;

	public DefaultJdClient(String serverUrl, String accessToken, String appKey, String appSecret) {
		this.serverUrl = serverUrl;
		this.accessToken = accessToken;
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	@Override
	public <T extends AbstractResponse> T execute(JdRequest<T> request) throws IOException {
		Map<String, String> form = new TreeMap<String, String>();
		form.put("method", request.getApiMethod());
		form.put("access_token", accessToken);
		form.put("app_key", appKey);
		form.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		form.put("v", "2.0");
		form.put("360buy_param_json", request.getAppJsonParams());
		form.put("sign", Http.sign(appSecret, form));
		String msg = Http.post(serverUrl, form);
		JSONObject reply = JSON.parseObject(msg);
		String key = request.getApiMethod().replace('.', '_') + "_responce";
		try {
			T response = reply != null && reply.containsKey(key)
					? JSON.parseObject(reply.getString(key), request.getResponseClass(), Feature.SupportNonPublicField)
					: request.getResponseClass().getDeclaredConstructor().newInstance();
			response.setMsg(msg);
			return response;
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}
}
