/*
 * Issues a GET with HttpURLConnection and parses the body as one JSON object; IO failures,
 * including error statuses raised by getInputStream, become a RuntimeException naming the URL.
 */
package route.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RequestUtil {

	/**
	 * 发送GET请求，返回地图服务应答的JSON
	 */
	public static JSONObject sendGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new RuntimeException("请求失败：" + url, e);
		}
	}
}
