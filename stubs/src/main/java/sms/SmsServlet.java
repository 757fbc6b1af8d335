package sms;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;

/**
 * 短信平台的替身（stand-in），/stub/sms/*，记下收到的短信，/stub/sms/received 取回。
 * POST tencent/sendsms、tencent/sendmultisms2（腾讯云短信 v5）：sdkappid 须与设置 sms.tencent.appid 相同，
 * sig 须为 sha256(appkey=..&random=..&time=..&mobile=..)，appkey 取设置 sms.tencent.appkey；应答 {result, errmsg, ...}。
 * GET ali/?Action=SendSms&...（阿里云短信）：AccessKeyId 须与设置 sms.ali.accessKeyId 相同，Signature 须为
 * 以设置 sms.ali.accessKeySecret 算出的 HMAC-SHA1 签名；应答 {Code, Message, BizId, RequestId}。
 */
public class SmsServlet extends HttpServlet {

	private final JSONArray received = new JSONArray();

	@Override
	protected synchronized void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "" : request.getPathInfo();
		Object reply;
		if (path.startsWith("/tencent/")) {
			reply = tencent(path.substring(9), request);
		} else if (path.startsWith("/ali")) {
			reply = ali(request);
		} else {
			reply = received;
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSONString(reply));
	}

	private JSONObject tencent(String api, HttpServletRequest request) throws IOException {
		JSONObject body = JSON.parseObject(new String(request.getInputStream().readAllBytes(), "UTF-8"));
		JSONArray tels = body.get("tel") instanceof JSONArray ? body.getJSONArray("tel") : new JSONArray().fluentAdd(body.getJSONObject("tel"));
		StringBuilder mobiles = new StringBuilder();
		for (int i = 0; i < tels.size(); i++) {
			mobiles.append(i == 0 ? "" : ",").append(tels.getJSONObject(i).getString("mobile"));
		}
		String sig = DigestUtils.sha256Hex("appkey=" + Configuration.getProperty("sms.tencent.appkey", "") + "&random="
				+ request.getParameter("random") + "&time=" + body.getString("time") + "&mobile=" + mobiles);
		JSONObject reply = new JSONObject();
		if (!Configuration.getProperty("sms.tencent.appid", "").equals(request.getParameter("sdkappid")) || !sig.equals(body.getString("sig"))) {
			reply.put("result", 1001);
			reply.put("errmsg", "sig校验失败");
			return reply;
		}
		JSONArray detail = new JSONArray();
		for (int i = 0; i < tels.size(); i++) {
			JSONObject message = new JSONObject();
			message.put("vendor", "tencent");
			message.put("mobile", tels.getJSONObject(i).getString("mobile"));
			message.put("nationcode", tels.getJSONObject(i).getString("nationcode"));
			// tpl_id and sign are accepted without any check, whereas Tencent Cloud refuses a
			// template or signature that is not approved.
			message.put("template", body.getString("tpl_id"));
			message.put("params", body.getJSONArray("params"));
			message.put("sign", body.getString("sign"));
			message.put("sid", UUID.randomUUID().toString());
			received.add(message);
			JSONObject one = new JSONObject();
			one.put("result", 0);
			one.put("errmsg", "OK");
			one.put("mobile", message.get("mobile"));
			one.put("nationcode", message.get("nationcode"));
			one.put("sid", message.get("sid"));
			// fee is always 1 here, unlike Tencent Cloud, where it is the number of billed
			// segments, so a long message counts more than one.
			one.put("fee", 1);
			detail.add(one);
		}
		if ("sendsms".equals(api)) {
			reply.putAll(detail.getJSONObject(0));
			reply.remove("mobile");
			reply.remove("nationcode");
		} else {
			reply.put("result", 0);
			reply.put("errmsg", "OK");
			reply.put("detail", detail);
		}
		reply.put("ext", body.getString("ext"));
		return reply;
	}

	private JSONObject ali(HttpServletRequest request) throws IOException {
		Map<String, String> query = new TreeMap<String, String>();
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			query.put(e.getKey(), e.getValue()[0]);
		}
		String signature = query.remove("Signature");
		StringBuilder sorted = new StringBuilder();
		for (Map.Entry<String, String> e : query.entrySet()) {
			sorted.append("&").append(encode(e.getKey())).append("=").append(encode(e.getValue()));
		}
		String expected;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((Configuration.getProperty("sms.ali.accessKeySecret", "") + "&").getBytes("UTF-8"), "HmacSHA1"));
			expected = Base64.encodeBase64String(mac.doFinal(("GET&%2F&" + encode(sorted.substring(1))).getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IOException(e);
		}
		JSONObject reply = new JSONObject();
		reply.put("RequestId", UUID.randomUUID().toString());
		if (!Configuration.getProperty("sms.ali.accessKeyId", "").equals(query.get("AccessKeyId")) || !expected.equals(signature)) {
			reply.put("Code", "SignatureDoesNotMatch");
			reply.put("Message", "Specified signature is not matched with our calculation.");
			return reply;
		}
		for (String phone : query.get("PhoneNumbers").split(",")) {
			JSONObject message = new JSONObject();
			message.put("vendor", "ali");
			message.put("mobile", phone);
			// TemplateCode and SignName are not checked, and SignatureNonce and Timestamp are not
			// checked for reuse or age, unlike Alibaba Cloud.
			message.put("template", query.get("TemplateCode"));
			message.put("params", JSON.parseObject(query.get("TemplateParam")));
			message.put("sign", query.get("SignName"));
			received.add(message);
		}
		reply.put("Code", "OK");
		reply.put("Message", "OK");
		reply.put("BizId", UUID.randomUUID().toString());
		return reply;
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
