/*
 * Sends template SMS to one number or to many. Both public methods build the tel part and a
 * comma-joined number list, then send signs the request with appkey, random, time and the numbers
 * and POSTs the JSON body. Returns the response text, or an error JSON when an IOException occurs.
 */
package message.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.artery.Configuration;

/**
 * 腾讯云短信：按模板单发、群发（接口地址、sdkappid、appkey 取设置）
 * 参数：phone 或 phones[]、nationcode（默认 86）、tplId、params[]、sign
 */
public class TencentMessageService {

	public String SendSingleMsgService(JSONObject param) {
		JSONObject tel = new JSONObject();
		tel.put("nationcode", param.optString("nationcode", "86"));
		tel.put("mobile", param.getString("phone"));
		// The single number serves both as the tel target and as the string that goes into the
		// signature.
		return send("sendsms", tel, param.getString("phone"), param);
	}

	public String SendMutiMsgService(JSONObject param) {
		JSONArray phones = param.getJSONArray("phones");
		JSONArray tel = new JSONArray();
		StringBuilder mobiles = new StringBuilder();
		for (int i = 0; i < phones.length(); i++) {
			JSONObject one = new JSONObject();
			one.put("nationcode", param.optString("nationcode", "86"));
			one.put("mobile", phones.getString(i));
			tel.put(one);
			// Numbers are joined with commas, for example [a, b] gives a,b, to match the mobile
			// part of the signature.
			mobiles.append(i == 0 ? "" : ",").append(phones.getString(i));
		}
		return send("sendmultisms2", tel, mobiles.toString(), param);
	}

	/** 签名 sig = sha256(appkey=..&random=..&time=..&mobile=..)，POST JSON，返回短信平台的应答 */
	private String send(String api, Object tel, String mobiles, JSONObject param) {
		String appid = Configuration.getProperty("sms.tencent.appid", "");
		String appkey = Configuration.getProperty("sms.tencent.appkey", "");
		// random falls between 0 and 999998 and is used in both the signature and the URL, so both
		// must come from this one value.
		long random = new Random().nextInt(999999);
		// Unix time in seconds, sent in the body and included in the signature.
		long time = System.currentTimeMillis() / 1000;
		JSONObject body = new JSONObject();
		body.put("tel", tel);
		body.put("sign", param.optString("sign", ""));
		body.put("tpl_id", param.getInt("tplId"));
		// Missing params are sent as an empty array.
		body.put("params", param.optJSONArray("params") == null ? new JSONArray() : param.getJSONArray("params"));
		body.put("sig", DigestUtils.sha256Hex("appkey=" + appkey + "&random=" + random + "&time=" + time + "&mobile=" + mobiles));
		body.put("time", time);
		body.put("extend", "");
		body.put("ext", "");
		String url = Configuration.getProperty("sms.tencent.url", "https://yun.tim.qq.com/v5/tlssmssvr") + "/" + api
				+ "?sdkappid=" + appid + "&random=" + random;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "{\"result\":-1,\"errmsg\":\"" + e.getMessage() + "\"}";
		}
	}
}
