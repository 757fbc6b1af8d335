/*
 * Sends one request per call with its own HTTP client and response, both closed in finally blocks.
 * HTTP and I/O errors propagate to the caller as exceptions.
 */
package com.briretec.gskclient.net;

import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;
import com.briretec.gskclient.main.GskClient;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 调用药品追溯平台：POST json 到 gsk.serverUrl + 接口名，请求头 ukeyPwd 带上识别key密码
 */
public class NetUtil {

	public static String callServer(String method, JSONObject obj) throws Exception {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			HttpPost post = new HttpPost(Configuration.getProperty("gsk.serverUrl") + method);
			// The value is whatever GskClient.init stored, so init must run first; before that the
			// stored password is null.
			post.setHeader("ukeyPwd", GskClient.getInstance().getUkeyPwd());
			// The body is encoded as UTF-8, and the content type is set separately on the next
			// line.
			StringEntity entity = new StringEntity(obj.toJSONString(), "UTF-8");
			entity.setContentType("application/json");
			post.setEntity(entity);
			CloseableHttpResponse response = httpClient.execute(post);
			// The body is read whatever the status. The inner finally closes the response even if
			// reading fails, and the outer one then closes the client.
			try {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			} finally {
				response.close();
			}
		} finally {
			httpClient.close();
		}
	}
}
