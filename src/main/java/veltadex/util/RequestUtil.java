/*
 * Sends GET or JSON POST requests through Apache HttpClient and returns the response body as text.
 * Both public methods funnel into send, which opens and closes a fresh client per call and yields
 * an empty string when the exchange fails with an IOException.
 */
package veltadex.util;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 请求微信服务器接口
 */
public class RequestUtil {

	/**
	 * GET 请求，返回应答文本
	 */
	public static String sendGet(String url) {
		return send(new HttpGet(url));
	}

	/**
	 * POST json，返回应答文本
	 */
	public static String sendPost(String url, String json) {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		return send(httpPost);
	}

	private static String send(HttpUriRequest request) {
		String result = "";
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			CloseableHttpResponse response = httpClient.execute(request);
			try {
				// The body is returned whatever the status code; utf-8 applies only when the
				// response names no charset.
				result = EntityUtils.toString(response.getEntity(), "utf-8");
			} finally {
				response.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				httpClient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
