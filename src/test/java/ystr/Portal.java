/*
 * Wraps one java.net.http client that keeps cookies and follows redirects, so a single Portal
 * instance acts as one browser session across calls. page sends a GET with the pairs in the query
 * string, while post sends them as a URL-encoded form body. Both target
 * /formservice?service=ystr.<method>, resolved through Program.url.
 */
package ystr;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import support.Program;

/**
 * 测试用：像微信里的浏览器那样访问门户（保留会话 cookie，跟随跳转），/formservice?service=ystr.方法
 */
final class Portal {

	/**
	 * Each instance gets its own CookieManager, so tests that need an openid in the session reuse
	 * one Portal, and new Portal() starts with none.
	 */
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	/** ystr.method 的地址，参数为名、值交替 */
	static String ystr(String method, String... params) {
		return "/formservice?service=ystr." + method + "&" + form(params);
	}

	static String form(String... params) {
		StringBuilder sb = new StringBuilder();
		// Steps by two over name, value pairs and URL-encodes only the values, so an odd-length
		// array throws at params[i + 1]. With no params it returns "", and ystr then ends in a
		// bare '&'.
		for (int i = 0; i < params.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/** GET，headers 为名、值交替 */
	HttpResponse<String> get(String path, String... headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(Program.url(path)));
		for (int i = 0; i < headers.length; i += 2) {
			b.header(headers[i], headers[i + 1]);
		}
		return client.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	/** GET 应答文本 */
	String page(String method, String... params) throws Exception {
		return get(ystr(method, params)).body();
	}

	/** POST 表单（名、值交替）到 ystr.method，返回应答文本 */
	String post(String method, String... params) throws Exception {
		// Only the method goes into the URL here; the form pairs travel in the request body.
		return client.send(HttpRequest.newBuilder(URI.create(Program.url(ystr(method))))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form(params))).build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
				.body();
	}
}
