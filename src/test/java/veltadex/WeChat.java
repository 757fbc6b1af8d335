/*
 * Drives the WeChat server stub from tests: it registers apps and secrets with the stub, adds
 * matching wechatdoc rows, asks the stub to push encrypted messages to this program and reads back
 * the requests the stub received. account must run before code under test asks the stub for
 * tokens, since the stub only knows registered appids. The HTTP helpers send requests to this
 * program itself through Program.url and follow redirects.
 */
package veltadex;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import com.artery.Configuration;

import support.Program;

/**
 * 测试用：微信服务器替身（/stub/wechat/）的登记、推送与请求记录；本程序设置中的公众号 wx.appid
 */
public final class WeChat {

	/**
	 * Secret, account code and enterprise id that official registers for the configured wx.appid.
	 */
	public static final String SECRET = "mpSecret5e1a";
	public static final String GHCODE = "gh_5e1a0c3f0d2b";
	public static final String ENTID = "WX-ENT";

	/**
	 * One shared client that follows normal redirects, so get and postForm return the page after
	 * any redirect.
	 */
	private static final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

	private WeChat() {
	}

	/** 设置中的公众号（wx.appid）：在替身登记密钥，wechatdoc 中没有时加一行；返回 appid */
	public static String official() throws Exception {
		return account(Configuration.getProperty("wx.appid"), SECRET, GHCODE, ENTID);
	}

	/** 在替身登记公众号或第三方平台及其密钥，wechatdoc 中没有这个 appid 时加一行 */
	public static String account(String appid, String secret, String ghcode, String entid) throws Exception {
		register(appid, secret);
		// The insert only runs when no row has this appid, so a second call leaves the first row,
		// with its secret, in place.
		Program.sql("insert into wechatdoc(appid,appkey,ghcode,entid) select '" + appid + "','" + secret + "','" + ghcode + "','"
				+ entid + "' where not exists (select 1 from wechatdoc where appid = '" + appid + "')");
		return appid;
	}

	/** 在替身登记公众号或第三方平台及其密钥 */
	public static void register(String appid, String secret) throws Exception {
		Program.post("/stub/wechat/app?appid=" + appid + "&secret=" + secret, "");
	}

	/** 替身向 url 推送加密消息（xml 为空时为新签发的 component_verify_ticket），返回 {ComponentVerifyTicket, status, reply} */
	public static JSONObject push(String path, String appid, String xml) throws Exception {
		// The target url is a full address of this program, URL-encoded because it is itself sent
		// as a query parameter.
		return new JSONObject(Program.post("/stub/wechat/push?appid=" + appid + "&url=" + encode(Program.url(path)), xml));
	}

	/** 替身收到的 path 接口请求 {path, params, body, reply}，按先后 */
	public static JSONArray received(String path) throws Exception {
		// Keeps the stub's arrival order and matches path exactly, so "cgi-bin/token" does not
		// also match longer paths.
		JSONArray all = new JSONArray(get("/stub/wechat/received").body());
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("path").equals(path)) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
	}

	/** 替身最近一次收到的 path 接口请求 */
	public static JSONObject last(String path) throws Exception {
		JSONArray found = received(path);
		// With no matching request the index is -1 and org.json's getJSONObject throws a
		// JSONException.
		return found.getJSONObject(found.length() - 1);
	}

	/** GET 本程序的路径（或完整地址），跟随跳转 */
	public static HttpResponse<String> get(String path) throws Exception {
		// A path already starting with http is used as is; any other path is resolved against this
		// program's address.
		URI uri = URI.create(path.startsWith("http") ? path : Program.url(path));
		return client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	/** POST 表单，跟随跳转 */
	public static HttpResponse<String> postForm(String path, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(Program.url(path))).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8)).build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	public static String encode(String text) throws Exception {
		// Encodes form and query values as UTF-8.
		return URLEncoder.encode(text, "UTF-8");
	}
}
