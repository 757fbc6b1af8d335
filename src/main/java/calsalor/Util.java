/*
 * Sends JSON bodies by HTTP POST to the peer services used in prescription sync and returns the
 * reply text; reading servlet input is handed to zenrerel.WorkflowUtil. Both public senders go
 * through post, which closes the client it is given, so every call opens and closes its own
 * client.
 */
package calsalor;

import java.io.IOException;

import javax.servlet.ServletInputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import zenrerel.WorkflowUtil;

/**
 * 处方同步（ERP、云端、平台）之间的请求工具
 */
public class Util {

	// 流数据转字符串（与 zenrerel.WorkflowUtil 中的相同）
	public static String readStreamParameter(ServletInputStream in) {
		return WorkflowUtil.readStreamParameter(in);
	}

	/**
	 * 调用对端（云端或平台）的服务：POST 到 地址/formservice?service=服务名
	 * @param param 请求体
	 * @param url 对端地址，如 cloud.url、plat.url
	 * @param service 服务名，如 pres.returnPres
	 * @return 应答文本，出错时为空串
	 */
	public static String httpPost(String param, String url, String service) {
		return post(HttpClients.createDefault(), url + "/formservice?service=" + service, param);
	}

	/**
	 * 以 HTTPS 提交 json（校验证书与主机名；对端为自签名证书时，须将其证书加入 JVM 的信任库，如 -Djavax.net.ssl.trustStore=...）
	 */
	public static String httpsPOST(String url, JSONObject param) {
		try {
			// createSystem takes TLS and proxy settings from JVM system properties, so a trust
			// store given with -Djavax.net.ssl.trustStore reaches this call.
			return post(HttpClients.createSystem(), url, param.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String post(CloseableHttpClient client, String url, String body) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(body, ContentType.create("application/json", "UTF-8")));
			// Any IOException, including a failed connect or read, is printed and turned into an
			// empty string.
			return EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
