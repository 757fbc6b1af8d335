/*
 * Wraps calls to the WeChat open platform. Message reading and decryption only delegate to
 * veltadex.util.MyUtil. The other methods build a JSON body, post it through RequestUtil with a
 * token in the query string and pick one field from the reply. Tokens come from CacheUtil or the
 * caller, and the API base comes from configuration.
 */
package newer.wechat.util;

import com.artery.Configuration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import veltadex.util.MyUtil;

/**
 * 第三方平台：推送消息的读取与解密（即 veltadex.util.MyUtil 的），换取授权信息、预授权码，创建会员卡
 */
public class MostUtil {

	/**
	 * Read on every call, so a changed wx.apiUrl applies to the next request.
	 */
	private static String api() {
		return Configuration.getProperty("wx.apiUrl", "https://api.weixin.qq.com");
	}

	public static String xml2String(HttpServletRequest request) {
		return MyUtil.xml2String(request);
	}

	public static String decryptMsg(HttpServletRequest request, String baseXml, String fromWho) {
		return MyUtil.decryptMsg(request, baseXml, fromWho);
	}

	public static String getXmlNode(String xml, String key) {
		return MyUtil.getDecContent(xml, key);
	}

	/**
	 * 用授权码换取授权公众号的授权信息 {authorization_info:{authorizer_appid, authorizer_access_token, ...}}
	 */
	public static JSONObject getAccessToken(String authCode, String appid) {
		JSONObject param = new JSONObject();
		param.put("component_appid", appid);
		param.put("authorization_code", authCode);
		String url = api() + "/cgi-bin/component/api_query_auth?component_access_token=" + CacheUtil.getCtoken().getToken();
		return new JSONObject(RequestUtil.sendPost(url, param.toString()));
	}

	/**
	 * 用第三方 token 获取预授权码，失败时为空串
	 */
	public static String getPreAuthCode(String token) {
		JSONObject param = new JSONObject();
		// The component appid comes from the appid setting and is empty when that setting is
		// unset.
		param.put("component_appid", Configuration.getProperty("appid", ""));
		String url = api() + "/cgi-bin/component/api_create_preauthcode?component_access_token=" + token;
		JSONObject result = new JSONObject(RequestUtil.sendPost(url, param.toString()));
		System.out.println(result);
		return result.optString("pre_auth_code");
	}

	/**
	 * 以授权公众号的 token 创建会员卡，params.card 为卡券内容；返回 card_id，失败时为空串
	 */
	public static String createCard(HttpServletRequest request, HttpServletResponse response, JSONObject params) {
		JSONObject card = new JSONObject();
		// getJSONObject throws JSONException when params has no card object, before any request is
		// sent.
		card.put("card", params.getJSONObject("card"));
		String url = api() + "/card/create?access_token=" + CacheUtil.getAtoken().getToken();
		JSONObject result = new JSONObject(RequestUtil.sendPost(url, card.toString()));
		System.out.println(result);
		return result.optString("card_id");
	}
}
