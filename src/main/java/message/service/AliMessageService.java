/*
 * Builds a signed SendSms GET request. All parameters go into a sorted map, are encoded and
 * joined, and are signed with HMAC-SHA1, and the signature is placed first in the query string.
 * Returns the response body, or on any failure an error JSON built from the exception message.
 */
package message.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import com.artery.Configuration;

/**
 * 阿里云短信（SendSms）：接口地址、AccessKey 取设置
 * 参数：phone（多个以逗号分隔）、signName、templateCode、templateParam（JSON）
 */
public class AliMessageService {

	public String sendMsg(JSONObject param) {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		// The timestamp must be in UTC, hence the GMT zone on the formatter.
		iso.setTimeZone(new SimpleTimeZone(0, "GMT"));
		// TreeMap keeps the keys in sorted order, which the string to sign relies on.
		Map<String, String> query = new TreeMap<String, String>();
		query.put("AccessKeyId", Configuration.getProperty("sms.ali.accessKeyId", ""));
		query.put("Action", "SendSms");
		query.put("Format", "JSON");
		query.put("PhoneNumbers", param.getString("phone"));
		query.put("RegionId", "cn-hangzhou");
		query.put("SignName", param.getString("signName"));
		query.put("SignatureMethod", "HMAC-SHA1");
		query.put("SignatureNonce", UUID.randomUUID().toString());
		query.put("SignatureVersion", "1.0");
		query.put("TemplateCode", param.getString("templateCode"));
		query.put("TemplateParam", param.optJSONObject("templateParam") == null ? "{}" : param.getJSONObject("templateParam").toString());
		query.put("Timestamp", iso.format(new Date()));
		query.put("Version", "2017-05-25");
		try {
			StringBuilder sorted = new StringBuilder();
			for (Map.Entry<String, String> e : query.entrySet()) {
				// Each pair starts with &, so sorted is later reused as the query tail after the
				// signature.
				sorted.append("&").append(encode(e.getKey())).append("=").append(encode(e.getValue()));
			}
			// The string to sign is the method, the encoded slash and the encoded sorted query,
			// joined by &.
			String toSign = "GET&" + encode("/") + "&" + encode(sorted.substring(1));
			Mac mac = Mac.getInstance("HmacSHA1");
			// The HMAC key is the secret followed by &.
			mac.init(new SecretKeySpec((Configuration.getProperty("sms.ali.accessKeySecret", "") + "&").getBytes("UTF-8"), "HmacSHA1"));
			String signature = Base64.encodeBase64String(mac.doFinal(toSign.getBytes("UTF-8")));
			String url = Configuration.getProperty("sms.ali.url", "https://dysmsapi.aliyuncs.com/") + "?Signature=" + encode(signature) + sorted;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures return a JSON string shaped like the service's reply, with Code set to
			// ERROR.
			return "{\"Code\":\"ERROR\",\"Message\":\"" + e.getMessage() + "\"}";
		}
	}

	/** 阿里云 POP 签名所用的 URL 编码 */
	private static String encode(String value) throws IOException {
		// Standard form encoding is adjusted so that + becomes %20, * becomes %2A and %7E goes
		// back to ~; for example "a b*" gives a%20b%2A.
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
