/*
 * Two HTTP helpers: one reads an incoming request body, the other posts JSON text and returns the
 * reply body.
 */
package zfb.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import zenrerel.WorkflowUtil;

/**
 * 接口间的 http 调用：读取请求体，POST json 并取回应答
 */
public class HttpUtil {

	/**
	 * 读取POST请求体（与 zenrerel.WorkflowUtil.readStreamParameter 相同）
	 */
	public static String readRequest(HttpServletRequest request) {
		try {
			// An IOException is printed and turned into an empty string, so callers cannot tell a
			// failed read from an empty body.
			return WorkflowUtil.readStreamParameter(request.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * POST json 到 url，返回应答文本
	 */
	public static String httpPost(String url, String body) throws IOException {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			HttpPost post = new HttpPost(url);
			StringEntity entity = new StringEntity(body, "UTF-8");
			// Needed because this StringEntity constructor labels the body text/plain.
			entity.setContentType("application/json;charset=UTF-8");
			post.setEntity(entity);
			// There is no status check: an error page comes back like any reply, and IO failures
			// propagate after both the response and the client are closed.
			CloseableHttpResponse response = httpClient.execute(post);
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
