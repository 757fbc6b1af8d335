/*
 * Fetches WeChat credentials. The token and openid calls read the app secret through DMLUtil,
 * while the two ticket calls share getTicket and use a token from CacheUtil. Each successful reply
 * is copied into a bean stamped with the current time, and a null return marks a reply without the
 * expected field.
 */
package veltadex.util;

import com.artery.Configuration;

import org.json.JSONObject;

import veltadex.bean.AccessToken;
import veltadex.bean.ApiTicket;
import veltadex.bean.JsApiTicket;

/**
 * 向微信服务器获取 access_token、jsapi_ticket、卡券 api_ticket 及网页授权用户的 openid，
 * 公众号的 appsecret 取自 wechatdoc.appkey
 */
public class WXUtil {
	private static String api() {
		return Configuration.getProperty("wx.apiUrl", "https://api.weixin.qq.com");
	}

	/**
	 * 获取 access_token，失败时返回 null
	 */
	public static AccessToken getToken(String appid) {
		// The lookup must yield an appkey entry; getString throws JSONException otherwise.
		String secret = DMLUtil.findAppKeyAndGhcode(appid).getString("appkey");
		// An empty reply from RequestUtil after an IO error makes new JSONObject throw
		// JSONException instead of returning null.
		JSONObject result = new JSONObject(RequestUtil.sendGet(api() + "/cgi-bin/token?grant_type=client_credential&appid="
				+ appid + "&secret=" + secret));
		if (!result.has("access_token")) {
			System.out.println("获取access_token失败" + result);
			return null;
		}
		AccessToken token = new AccessToken();
		token.setToken(result.getString("access_token"));
		token.setExpires_in(result.getLong("expires_in"));
		// Fetch time in milliseconds; callers pair it with expires_in to judge expiry.
		token.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
		return token;
	}

	/**
	 * 获取 jsapi_ticket，失败时返回 null
	 */
	public static JsApiTicket getJsApiTicket(String appid) {
		JSONObject result = getTicket(appid, "jsapi");
		if (!result.has("ticket")) {
			return null;
		}
		JsApiTicket ticket = new JsApiTicket();
		ticket.setJsapiticket(result.getString("ticket"));
		ticket.setExpires_in(result.getLong("expires_in"));
		ticket.setLastModifytime(String.valueOf(System.currentTimeMillis()));
		return ticket;
	}

	/**
	 * 获取卡券 api_ticket，失败时返回 null
	 */
	public static ApiTicket getApiTicket(String appid) {
		JSONObject result = getTicket(appid, "wx_card");
		if (!result.has("ticket")) {
			return null;
		}
		ApiTicket ticket = new ApiTicket();
		ticket.setApiticket(result.getString("ticket"));
		ticket.setExpires_in(result.getLong("expires_in"));
		ticket.setLastModifytime(String.valueOf(System.currentTimeMillis()));
		return ticket;
	}

	/**
	 * Logs a reply that lacks a ticket but still returns it, leaving the null decision to the
	 * public callers; type selects the ticket kind.
	 */
	private static JSONObject getTicket(String appid, String type) {
		JSONObject result = new JSONObject(RequestUtil.sendGet(api() + "/cgi-bin/ticket/getticket?access_token="
				+ CacheUtil.getToken(appid) + "&type=" + type));
		if (!result.has("ticket")) {
			System.out.println("获取" + type + "票据失败" + result);
		}
		return result;
	}

	/**
	 * 网页授权：用 code 换取用户的 openid，返回微信的应答（含 openid，出错时含 errcode）
	 */
	public static JSONObject getOpenid(String code, String appid, String ghcode) {
		String secret = DMLUtil.findAppKeyAndGhcode(appid).getString("appkey");
		return new JSONObject(RequestUtil.sendGet(api() + "/sns/oauth2/access_token?appid=" + appid + "&secret=" + secret
				+ "&code=" + code + "&grant_type=authorization_code"));
	}
}
