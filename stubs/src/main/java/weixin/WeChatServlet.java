/*
 * Imitates the WeChat servers in memory, logging every request except received so a test can read
 * it back later. Each credential this servlet hands out goes into the grants map under its kind
 * plus its value, together with an appid and an expiry. Later calls are checked against those
 * entries. A test must therefore register an app, then obtain tokens from this servlet before it
 * calls the endpoints that need them.
 */
package weixin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 微信服务器（公众平台 api.weixin.qq.com、网页授权 open.weixin.qq.com、mp.weixin.qq.com、开放平台第三方平台）的替身（stand-in），
 * /stub/wechat/*，路径同微信接口。凭据都由它签发，之后的调用按它记下的核对：
 * cgi-bin/token（appid+secret 换 access_token）、cgi-bin/ticket/getticket（jsapi / wx_card 票据）、
 * connect/oauth2/authorize（跳回 redirect_uri?code=&state=，code 对应浏览器 cookie openid 所指用户，没有时新建一个 openid）、
 * sns/oauth2/access_token（code 换 openid，一次有效）、cgi-bin/qrcode/create 与 cgi-bin/showqrcode（PNG 二维码）、
 * cgi-bin/message/template/send、card/create；第三方平台：cgi-bin/component/api_component_token（须为推送过的 verify_ticket）、
 * api_create_preauthcode、cgi-bin/componentloginpage（公众号 biz_appid 授权，跳回 redirect_uri?auth_code=&expires_in=）、
 * api_query_auth、api_authorizer_token（授权方 token 也可用于 cgi-bin 接口）。
 * 替身自用：POST app?appid=&secret= 登记公众号或第三方平台及其密钥；
 * POST push?url=&appid= 向 url 推送加密消息（请求体为消息 xml，空时签发并推送 component_verify_ticket），
 * 按设置 wx.token、wx.encodingAESKey 签名、加密，应答 {ComponentVerifyTicket, status, reply}；
 * GET received 取回收到的每个请求 {path, params, body, reply}。
 */
public class WeChatServlet extends HttpServlet {

	private static final long TOKEN_SECONDS = 7200;
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";

	/** 签发的凭据：种类 + 凭据 → {appid, 到期时间, ...} */
	private final Map<String, JSONObject> grants = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, String> secrets = new ConcurrentHashMap<String, String>();
	private final JSONArray received = new JSONArray();
	private final SecureRandom random = new SecureRandom();

	/** 不加锁：推送时被推送方会回调本替身 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (path.equals("received")) {
			synchronized (received) {
				write(response, received);
			}
			return;
		}
		JSONObject params = new JSONObject();
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			params.put(e.getKey(), e.getValue()[0]);
		}
		JSONObject record = new JSONObject(true);
		record.put("path", path);
		record.put("params", params);
		record.put("body", body);
		synchronized (received) {
			received.add(record);
		}
		JSONObject in = body.trim().startsWith("{") ? JSON.parseObject(body) : new JSONObject();
		JSONObject reply;
		switch (path) {
		case "app":
			secrets.put(params.getString("appid"), params.getString("secret"));
			reply = params;
			break;
		case "push":
			reply = push(params.getString("url"), params.getString("appid"), body);
			break;
		case "cgi-bin/token":
			// The grant_type parameter is ignored here, while WeChat rejects a token request
			// without grant_type=client_credential.
			reply = !secretOk(params.getString("appid"), params.getString("secret")) ? error(40125, "invalid appsecret")
					: token("access_token", "access", params.getString("appid"), null);
			break;
		case "cgi-bin/ticket/getticket":
			JSONObject access = grant("access", params.getString("access_token"));
			if (access == null) {
				reply = error(40001, "invalid credential, access_token is invalid or not latest");
			} else if (!"jsapi".equals(params.getString("type")) && !"wx_card".equals(params.getString("type"))) {
				reply = error(40097, "invalid args");
			} else {
				reply = error(0, "ok");
				reply.putAll(token("ticket", params.getString("type"), access.getString("appid"), null));
			}
			break;
		case "connect/oauth2/authorize":
			// The redirect happens at once, with no consent page, and redirect_uri is only checked
			// for presence rather than against a configured domain as WeChat does.
			authorize(request, response, params, record);
			return;
		case "sns/oauth2/access_token":
			JSONObject code = grant("code", params.getString("code"));
			// The grant_type parameter is ignored here, while WeChat requires
			// grant_type=authorization_code.
			if (!secretOk(params.getString("appid"), params.getString("secret"))) {
				reply = error(40125, "invalid appsecret");
			} else if (code == null || !code.getString("appid").equals(params.getString("appid"))) {
				reply = error(40029, "invalid code");
			} else {
				grants.remove("code" + params.getString("code"));
				reply = token("access_token", "sns", params.getString("appid"), null);
				// The refresh_token is random and never stored in grants, so no endpoint here
				// accepts it back.
				reply.put("refresh_token", newId(""));
				reply.put("openid", code.getString("openid"));
				reply.put("scope", code.getString("scope"));
			}
			break;
		case "cgi-bin/showqrcode":
			JSONObject qrcode = grant("qrcode", params.getString("ticket"));
			if (qrcode == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			record.put("reply", qrcode.getString("url"));
			response.setContentType("image/png");
			try {
				MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(qrcode.getString("url"), BarcodeFormat.QR_CODE, 258, 258),
						"png", response.getOutputStream());
			} catch (WriterException e) {
				throw new IOException(e);
			}
			return;
		case "cgi-bin/componentloginpage":
			componentLogin(response, params, record);
			return;
		default:
			reply = withToken(path, params, in);
			if (reply == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "无此接口 " + path);
				return;
			}
		}
		record.put("reply", reply);
		write(response, reply);
	}

	/** 须带有效 access_token（或第三方平台的 component_access_token）的接口 */
	private JSONObject withToken(String path, JSONObject params, JSONObject in) {
		boolean component = path.startsWith("cgi-bin/component/");
		if (path.equals("cgi-bin/component/api_component_token")) {
			String appid = in.getString("component_appid");
			JSONObject ticket = grant("verify_ticket", in.getString("component_verify_ticket"));
			if (!secretOk(appid, in.getString("component_appsecret"))) {
				return error(40125, "invalid appsecret");
			}
			return ticket == null || !ticket.getString("appid").equals(appid) ? error(61006, "component ticket is invalid")
					: token("component_access_token", "component", appid, null);
		}
		JSONObject access = grant(component ? "component" : "access",
				params.getString(component ? "component_access_token" : "access_token"));
		if (access == null) {
			return error(component ? 42001 : 40001, "access_token is invalid or expired");
		}
		String appid = access.getString("appid");
		JSONObject reply;
		switch (path) {
		case "cgi-bin/component/api_create_preauthcode":
			return token("pre_auth_code", "pre_auth_code", appid, null);
		case "cgi-bin/component/api_query_auth":
			JSONObject auth = grant("auth_code", in.getString("authorization_code"));
			if (auth == null || !auth.getString("appid").equals(appid)) {
				return error(61010, "invalid authorization code");
			}
			grants.remove("auth_code" + in.getString("authorization_code"));
			JSONObject info = authorizerToken(appid, auth.getString("authorizer_appid"));
			info.put("authorizer_appid", auth.getString("authorizer_appid"));
			info.put("func_info", new JSONArray());
			reply = new JSONObject();
			reply.put("authorization_info", info);
			return reply;
		case "cgi-bin/component/api_authorizer_token":
			String authorizer = in.getString("authorizer_appid");
			JSONObject refresh = grant("refresh_token", in.getString("authorizer_refresh_token"));
			if (refresh == null || !refresh.getString("appid").equals(authorizer)
					|| !refresh.getString("component_appid").equals(appid)) {
				return error(61023, "refresh_token is invalid");
			}
			reply = token("authorizer_access_token", "access", authorizer, null);
			reply.put("authorizer_refresh_token", in.getString("authorizer_refresh_token"));
			return reply;
		case "cgi-bin/qrcode/create":
			JSONObject scene = in.getJSONObject("action_info") == null ? null : in.getJSONObject("action_info").getJSONObject("scene");
			if (in.getString("action_name") == null || scene == null) {
				return error(40053, "invalid action info");
			}
			int seconds = in.containsKey("expire_seconds") ? in.getIntValue("expire_seconds") : 2592000;
			JSONObject extra = new JSONObject();
			extra.put("url", "http://weixin.qq.com/q/" + newId(""));
			extra.put("scene", scene);
			extra.put("expires", System.currentTimeMillis() + seconds * 1000L);
			reply = token("ticket", "qrcode", appid, extra);
			reply.remove("expires_in");
			reply.put("expire_seconds", seconds);
			reply.put("url", extra.getString("url"));
			return reply;
		case "cgi-bin/message/template/send":
			// Only the presence of touser and template_id is checked, whereas WeChat rejects an
			// unknown openid or template.
			if (in.getString("touser") == null || in.getString("template_id") == null) {
				return error(40003, "invalid openid or template_id");
			}
			reply = error(0, "ok");
			reply.put("msgid", Math.abs(random.nextLong()));
			return reply;
		case "card/create":
			if (in.getJSONObject("card") == null || in.getJSONObject("card").getString("card_type") == null) {
				return error(47001, "data format error");
			}
			reply = error(0, "ok");
			reply.put("card_id", "p" + newId(""));
			return reply;
		default:
			return null;
		}
	}

	/** 网页授权：签发 code，跳回 redirect_uri */
	private void authorize(HttpServletRequest request, HttpServletResponse response, JSONObject params, JSONObject record)
			throws IOException {
		String appid = params.getString("appid");
		String redirect = params.getString("redirect_uri");
		if (appid == null || !secrets.containsKey(appid) || redirect == null) {
			record.put("reply", error(10003, "redirect_uri or appid invalid"));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "appid 或 redirect_uri 无效");
			return;
		}
		String openid = null;
		for (Cookie cookie : request.getCookies() == null ? new Cookie[0] : request.getCookies()) {
			if (cookie.getName().equals("openid")) {
				openid = cookie.getValue();
			}
		}
		JSONObject extra = new JSONObject();
		// Without an openid cookie, each authorization makes a fresh random openid that is not
		// kept. WeChat instead gives one user a stable openid per app.
		extra.put("openid", openid == null ? "o" + newId("").substring(0, 27) : openid);
		extra.put("scope", params.getString("scope"));
		// The code lasts TOKEN_SECONDS (7200 s) here, while WeChat codes expire after five
		// minutes. Both are single-use.
		JSONObject code = token("code", "code", appid, extra);
		code.put("openid", extra.getString("openid"));
		record.put("reply", code);
		response.sendRedirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code.getString("code") + "&state="
				+ URLEncoder.encode(String.valueOf(params.getString("state")), "UTF-8"));
	}

	/** 公众号管理员在授权页授权第三方平台：签发授权码，跳回 redirect_uri */
	private void componentLogin(HttpServletResponse response, JSONObject params, JSONObject record) throws IOException {
		JSONObject pre = grant("pre_auth_code", params.getString("pre_auth_code"));
		String authorizer = params.getString("biz_appid");
		if (pre == null || !pre.getString("appid").equals(params.getString("component_appid")) || authorizer == null) {
			record.put("reply", error(61004, "pre_auth_code invalid"));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "预授权码无效");
			return;
		}
		JSONObject extra = new JSONObject();
		extra.put("authorizer_appid", authorizer);
		String authCode = token("auth_code", "auth_code", pre.getString("appid"), extra).getString("auth_code");
		record.put("reply", authCode);
		String redirect = params.getString("redirect_uri");
		response.sendRedirect(redirect + (redirect.contains("?") ? "&" : "?") + "auth_code=" + authCode + "&expires_in=3600");
	}

	/** 授权时签发授权方的 authorizer_access_token（可用于该公众号的 cgi-bin 接口）与刷新令牌（此后刷新时不变） */
	private JSONObject authorizerToken(String componentAppid, String authorizer) {
		JSONObject reply = token("authorizer_access_token", "access", authorizer, null);
		JSONObject extra = new JSONObject();
		extra.put("component_appid", componentAppid);
		extra.put("expires", Long.MAX_VALUE);
		reply.put("authorizer_refresh_token", token("authorizer_refresh_token", "refresh_token", authorizer, extra)
				.getString("authorizer_refresh_token"));
		return reply;
	}

	private boolean secretOk(String appid, String secret) {
		return appid != null && secret != null && secret.equals(secrets.get(appid));
	}

	/** 签发一个凭据，应答 {name: 凭据, expires_in} */
	private JSONObject token(String name, String kind, String appid, JSONObject extra) {
		String value = newId(kind.equals("pre_auth_code") ? "preauthcode@@@" : kind.equals("auth_code") ? "queryauthcode@@@" : "");
		JSONObject grant = extra == null ? new JSONObject() : extra;
		grant.put("appid", appid);
		grant.putIfAbsent("expires", System.currentTimeMillis() + TOKEN_SECONDS * 1000);
		grants.put(kind + value, grant);
		JSONObject reply = new JSONObject(true);
		reply.put(name, value);
		reply.put("expires_in", TOKEN_SECONDS);
		return reply;
	}

	/** 签发过且未过期的凭据 */
	private JSONObject grant(String kind, String value) {
		JSONObject grant = grants.get(kind + value);
		return grant != null && grant.getLongValue("expires") > System.currentTimeMillis() ? grant : null;
	}

	/** 向 url 推送加密消息（消息签名与加密同微信） */
	private JSONObject push(String url, String appid, String xml) throws IOException {
		JSONObject reply = new JSONObject(true);
		// A component_verify_ticket is issued only when a push with an empty body is requested,
		// whereas WeChat pushes one on its own every ten minutes.
		if (xml.trim().isEmpty()) {
			String ticket = newId("ticket@@@");
			JSONObject grant = new JSONObject();
			grant.put("appid", appid);
			grant.put("expires", System.currentTimeMillis() + 12 * 3600 * 1000L);
			grants.put("verify_ticket" + ticket, grant);
			reply.put("ComponentVerifyTicket", ticket);
			xml = "<xml><AppId><![CDATA[" + appid + "]]></AppId><CreateTime>" + System.currentTimeMillis() / 1000
					+ "</CreateTime><InfoType><![CDATA[component_verify_ticket]]></InfoType><ComponentVerifyTicket><![CDATA["
					+ ticket + "]]></ComponentVerifyTicket></xml>";
		}
		String encrypt = encrypt(xml, appid);
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String nonce = String.valueOf(Math.abs(random.nextInt()));
		String[] parts = { Configuration.getProperty("wx.token"), timestamp, nonce, encrypt };
		Arrays.sort(parts);
		String target = url + (url.contains("?") ? "&" : "?") + "timestamp=" + timestamp + "&nonce=" + nonce
				+ "&encrypt_type=aes&msg_signature=" + sha1(String.join("", parts));
		String message = "<xml><AppId><![CDATA[" + appid + "]]></AppId><Encrypt><![CDATA[" + encrypt + "]]></Encrypt></xml>";
		try {
			HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(target))
					.header("Content-Type", "text/xml;charset=UTF-8").POST(HttpRequest.BodyPublishers.ofString(message, StandardCharsets.UTF_8))
					.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			reply.put("status", answer.statusCode());
			reply.put("reply", answer.body());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		return reply;
	}

	/** AES-256-CBC：16 字节随机串 + 4 字节长度 + 消息 + appid，PKCS7 补位到 32 字节的倍数 */
	private String encrypt(String xml, String appid) throws IOException {
		byte[] key = Base64.getDecoder().decode(Configuration.getProperty("wx.encodingAESKey") + "=");
		byte[] msg = xml.getBytes(StandardCharsets.UTF_8);
		byte[] id = appid.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		byte[] head = new byte[16];
		random.nextBytes(head);
		plain.write(head);
		plain.write(ByteBuffer.allocate(4).putInt(msg.length).array());
		plain.write(msg);
		plain.write(id);
		int pad = 32 - plain.size() % 32;
		for (int i = 0; i < pad; i++) {
			plain.write(pad);
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.toByteArray()));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static String sha1(String text) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private String newId(String prefix) {
		StringBuilder id = new StringBuilder(prefix);
		for (int i = 0; i < 40; i++) {
			id.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return id.toString();
	}

	private static JSONObject error(int errcode, String errmsg) {
		JSONObject error = new JSONObject(true);
		error.put("errcode", errcode);
		error.put("errmsg", errmsg);
		return error;
	}

	private static void write(HttpServletResponse response, Object reply) throws IOException {
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSONString(reply));
	}
}
