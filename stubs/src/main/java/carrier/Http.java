package carrier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * 承运商 SDK 替身（京东、淘宝/菜鸟、拼多多、顺丰）与承运商接口替身共用：表单 POST、签名与摘要。
 */
public final class Http {

	private Http() {
	}

	/** 以 application/x-www-form-urlencoded（UTF-8）POST 表单，返回应答文本 */
	public static String post(String url, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (e.getValue() != null) {
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** 开放平台签名：MD5(密钥 + 按参数名排序的 名值… + 密钥)，大写十六进制；不含 sign 本身 */
	public static String sign(String secret, Map<String, String> params) {
		StringBuilder text = new StringBuilder(secret);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!"sign".equals(e.getKey()) && e.getValue() != null) {
				text.append(e.getKey()).append(e.getValue());
			}
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : md5(text.append(secret).toString())) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	/** 报文摘要：Base64(MD5(报文 + 密钥))（圆通 data_digest、顺丰 verifyCode） */
	public static String digest(String text, String key) {
		return Base64.getEncoder().encodeToString(md5(text + key));
	}

	private static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
