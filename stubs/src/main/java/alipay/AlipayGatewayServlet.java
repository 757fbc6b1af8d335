/*
 * Imitates the Alipay open-platform gateway from in-memory state on one servlet instance,
 * answering by method name. Unlike Alipay, it never checks the request's sign or app_id, and its
 * tokens never expire despite the expires_in values it returns.
 */
package alipay;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 支付宝开放平台网关的替身（stand-in），/stub/alipay/*。
 * POST /stub/alipay/gateway.do：SDK（com.alipay.sdk）调用的接口，按参数 method 从替身存下的资料作答；
 * 应答 {"<method>_response":{...},"sign":"..."} 以替身自己的 RSA 私钥（SHA256withRSA）签名，其公钥即设置 zfb.alipayPublicKey。
 * alipay.open.auth.token.app 以本替身授权页发出的 app_auth_code 换应用授权令牌；alipay.system.oauth.token 以用户的
 * auth_code 换访问令牌；alipay.user.info.share 令牌所属用户的信息；alipay.offline.material.image.upload 存下图片；
 * alipay.marketing.card.template.create 以已上传的 logo、背景图建模板；alipay.marketing.card.open 给令牌所属用户开该模板的卡；
 * alipay.marketing.card.activateform.query 用户开卡时（request_id）所填的表单。
 * GET /stub/alipay/oauth2/appToAppBatchAuth.htm：商户授权页，发出 app_auth_code 并转回 redirect_uri。
 * GET /stub/alipay/image/<image_id>：上传的图片。
 * POST /stub/alipay/data/user：存入一个支付宝用户 {user_id, auth_code（用户在支付宝里授权后带回的授权码）, mobile, user_type,
 * user_status, avatar, province, city, request_id（开卡表单的提交号）, form（表单 {OPEN_FORM_FIELD_NAME: ...}）}。
 * POST /stub/alipay/received：收到的接口调用 [{method, auth_token, app_auth_token, biz_content, answer}]。
 */
public class AlipayGatewayServlet extends HttpServlet {

	/** 替身的私钥（PKCS8），与设置 zfb.alipayPublicKey 成对 */
	private static final String PRIVATE_KEY = 			"MIIEvNELVWBBHuihhpqU0u9GIQFFGYOOYDRaqcXzJuPBPvQFSBQid4+siq5v/sj2p4N93Iy8xgXmSwKZ5BfEa9oCxLLWtqULD1oF"
			+ "JZ+oA/v3dzdnKKxaiDV7lZ5rKMr1F96ED3KgU28V7w+IPmtjjMNelyLgVp2KhcBres+pAEDU+OO/ZLTG+GBp2vw38j/lvmOcsChN"
			+ "0C1UEDAQeKjvEcryhpSQ3WrEn+XU31+Jj1V2erydYsZ1f52s8e8Iq5fKJ9auifh7Cxg6rl0nt9Y0puiGNmKtZIK7YnpT3NKULTwY"
			+ "p88YMXuedUYQ4iRuTnRvJvZsBDG3Xuxiv5pS2Bv8SAkUSgpSYxkOCTTe5IH6WiLYZVcJ4jtE8nyrWSU5DzwjlPgqRPQ5QrXRBOLN"
			+ "ggEAMSP7oOyKU3QUKmuyb4xF1OUaeDXRUaCMaRKcxrYjtGGl0MsKWBT/+t1WmuVVbWoVchN7iNmHdJST4tDfENkDdAzi4G7Lyfl4"
			+ "C4tP4/BYjGzCyT578/tP/THb0wQxOE2/oZYzsrKFDmxfBBMs92inNU4mYoNIKlL8I1jQcH+9aAi9kTBDcuSQs/oJoG3Z6RFVIA8A"
			+ "92lUGUtEaWMO0W9cGSfMb0RO4caFkg/U/wSq+jgWbFcToONq8aoYLtY9oR5czk9Zm2jJom9bN/mEij3YClR0N15jeCMe9DKdRJ6l"
			+ "nwvbHxu7SPi8Af1IAQh51VAD3gB74TX1xpEbIeIQo7PdCNPIeQSjaGEAe3QHlVHkHqArsmc8qvtMqbcx1alwJCH7898MBZ22+7/T"
			+ "qyzN+zGa2uLKHJmRMQrTbxC2DwMy8G0r3GYU2vcXt6dmSRNWFKGw59MvVKdTZHwEpk3Y7rrOMwzyW0Jr2hbLwMH2EtLOQ3O6phlj"
			+ "BHpou8YYp4Wye3T4ckISVhRLcDW8IQV8IVnAbEUA+eA8YohLhLtC2uBluJp1cBNokk9317IJqPx2NbFOgEACuZNCf0nuQkFufCuQ"
			+ "VhHiUrtf1ITQrypxDN87rWVZbx02GSq7fOTX8XwF2rIjvYwoW9sjtUNTLdKEKBD6QVSIdslWSD9+GNTz1XVCWh0bDPHUTMxZ+BWT"
			+ "gA/14j9ZvdoGuLs7APlUkK22jB/PDyII24p4doe9XzOYqbL5isoST/nMF0QFyy1WTM19zyGINrIU/pl4WaMPqtS4nZHqgkXdds0M"
			+ "nXRub2wLpm7RNcvgXP490lvpxLuFbmya4Yq9xlscRw4lDKNbskQQJTfyP7M/lRorLpV58+OJJkXDF06SsNvt8HsJ2r3y+C68R2gx"
			+ "9eqaH+l+JEsh8QLstMtI14Vxja5su9tMP8OxAHHonEgRMiaA0UiO39n4NTgDdv53+kvumHYJH8JyvE0oPRQzdvnFK9VphtCMWTEd"
			+ "2fcrMaoneO4hdnvZB4p5b/OFvnuyTtutiBSTr3GL8DrD3ARSxRQugzHGhGGvUstqgRBSGVeoBMeW989ufMYwh0JOyXyZcY7d4d7b"
			+ "807Xue3nThLLhiTFu52JRJtxzbnEdVDaLazOoR1shW4o3p3g0u6MeI8z2GOqpUrP+nZ/q2NzRFmHmezVvpvJYMjlC3+yPU01x7QV"
			+ "sNxMNtDbYRS6Y/+q8f1Hbd==";

	private final JSONArray users = new JSONArray();
	private final Set<String> appAuthCodes = new HashSet<String>();
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, JSONObject> templates = new HashMap<String, JSONObject>();
	private final JSONArray received = new JSONArray();
	private int seq;

	@Override
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = String.valueOf(request.getPathInfo());
		if (path.startsWith("/oauth2/")) {
			// The page issues a new app_auth_code and redirects at once, with no merchant login or
			// consent step, unlike Alipay's authorisation page.
			String code = "appauth" + (++seq);
			appAuthCodes.add(code);
			String redirect = request.getParameter("redirect_uri");
			response.sendRedirect(redirect + (redirect.contains("?") ? "&" : "?") + "app_id=" + request.getParameter("app_id")
					+ "&source=alipay_app_auth&app_auth_code=" + code);
		} else if (path.startsWith("/image/") && images.containsKey(path.substring(7))) {
			response.getOutputStream().write(images.get(path.substring(7)));
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = String.valueOf(request.getPathInfo());
		if (path.equals("/data/user")) {
			users.add(JSON.parseObject(new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
			return;
		}
		if (path.equals("/received")) {
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(received.toJSONString());
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		byte[] image = null;
		if (ServletFileUpload.isMultipartContent(request)) {
			try {
				for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
					if (item.isFormField()) {
						params.put(item.getFieldName(), item.getString("UTF-8"));
					} else {
						image = item.get();
					}
				}
			} catch (FileUploadException e) {
				throw new IOException(e);
			}
		}
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			params.put(e.getKey(), e.getValue()[0]);
		}
		String method = String.valueOf(params.get("method"));
		JSONObject biz = params.containsKey("biz_content") ? JSON.parseObject(params.get("biz_content")) : new JSONObject();
		String base = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath() + "/stub/alipay/image/";
		JSONObject answer = answer(method, params, biz, image, base);
		JSONObject record = new JSONObject();
		record.put("method", method);
		record.put("auth_token", params.get("auth_token"));
		record.put("app_auth_token", params.get("app_auth_token"));
		record.put("biz_content", biz);
		record.put("answer", answer);
		received.add(record);
		String charset = params.containsKey("charset") ? params.get("charset") : "UTF-8";
		String content = answer.toJSONString();
		String body = "{\"" + method.replace('.', '_') + "_response\":" + content + ",\"sign\":\"" + sign(content, charset) + "\"}";
		response.setContentType("application/json;charset=" + charset);
		response.getOutputStream().write(body.getBytes(charset));
	}

	private JSONObject answer(String method, Map<String, String> params, JSONObject biz, byte[] image, String base) {
		JSONObject user = tokens.get(params.get("auth_token"));
		JSONObject result = new JSONObject();
		switch (method) {
		case "alipay.open.auth.token.app":
			// grant_type is ignored: only a code from this stub's page is accepted, and only once.
			// A refresh_token renewal, which Alipay supports, gets isv.code-invalid here.
			if (!appAuthCodes.remove(biz.getString("code"))) {
				return error("isv.code-invalid", "授权码code无效");
			}
			result.put("app_auth_token", "apptoken" + (++seq));
			result.put("app_refresh_token", "apprefresh" + seq);
			result.put("auth_app_id", params.get("app_id"));
			result.put("user_id", "2088000000" + seq);
			result.put("expires_in", "31536000");
			result.put("re_expires_in", "32140800");
			return success(result);
		case "alipay.system.oauth.token":
			// The grant_type parameter is ignored: only a user's auth_code is exchanged, so
			// refresh_token renewal, which Alipay supports, fails here.
			for (int i = 0; i < users.size(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (params.get("code") != null && params.get("code").equals(u.getString("auth_code"))) {
					u.remove("auth_code");
					String token = "token" + (++seq);
					tokens.put(token, u);
					result.put("user_id", u.getString("user_id"));
					result.put("access_token", token);
					result.put("expires_in", "1296000");
					result.put("refresh_token", "refresh" + seq);
					result.put("re_expires_in", "2592000");
					return success(result);
				}
			}
			return error("isv.code-invalid", "授权码code无效");
		case "alipay.user.info.share":
			if (user == null) {
				return error("isv.invalid-auth-token", "无效的访问令牌");
			}
			for (String key : new String[] { "user_id", "mobile", "user_type", "user_status", "avatar", "province", "city" }) {
				result.put(key, user.getString(key));
			}
			return success(result);
		case "alipay.offline.material.image.upload":
			if (image == null) {
				return error("isv.missing-image-content", "缺少图片内容");
			}
			String imageId = "img" + (++seq);
			images.put(imageId, image);
			result.put("image_id", imageId);
			result.put("image_url", base + imageId);
			return success(result);
		case "alipay.marketing.card.template.create":
			JSONObject style = biz.getJSONObject("template_style_info");
			if (style == null || !images.containsKey(style.getString("logo_id")) || !images.containsKey(style.getString("background_id"))) {
				return error("isv.image-not-exist", "logo或背景图不存在");
			}
			String templateId = "tpl" + (++seq);
			templates.put(templateId, biz);
			result.put("template_id", templateId);
			return success(result);
		case "alipay.marketing.card.open":
			JSONObject template = templates.get(biz.getString("card_template_id"));
			if (user == null || template == null) {
				return error(user == null ? "isv.invalid-auth-token" : "isv.template-not-exist", "无效的访问令牌或会员卡模板");
			}
			if (!user.getString("user_id").equals(biz.getJSONObject("card_user_info").getString("user_uni_id"))) {
				return error("isv.user-not-match", "用户与访问令牌不符");
			}
			JSONObject ext = biz.getJSONObject("card_ext_info");
			JSONObject card = new JSONObject();
			card.put("biz_card_no", template.getString("biz_no_prefix")
					+ String.format("%0" + template.getIntValue("biz_no_suffix_len") + "d", ++seq));
			card.put("external_card_no", ext.getString("external_card_no"));
			card.put("open_date", ext.getString("open_date"));
			card.put("valid_date", ext.getString("valid_date"));
			result.put("card_info", card);
			return success(result);
		case "alipay.marketing.card.activateform.query":
			if (user == null || !templates.containsKey(biz.getString("template_id"))
					|| !String.valueOf(biz.getString("request_id")).equals(user.getString("request_id"))) {
				return error("isv.form-not-exist", "没有该用户的开卡表单");
			}
			JSONArray infos = new JSONArray();
			JSONObject form = user.getJSONObject("form");
			for (String key : form.keySet()) {
				JSONObject info = new JSONObject();
				info.put(key, form.get(key));
				infos.add(info);
			}
			result.put("infos", infos.toJSONString());
			return success(result);
		default:
			return error("isv.invalid-method", "不支持的接口 " + method);
		}
	}

	private static JSONObject success(JSONObject result) {
		result.put("code", "10000");
		result.put("msg", "Success");
		return result;
	}

	private static JSONObject error(String subCode, String subMsg) {
		JSONObject result = new JSONObject();
		result.put("code", "40004");
		result.put("msg", "Business Failed");
		result.put("sub_code", subCode);
		result.put("sub_msg", subMsg);
		return result;
	}

	private static String sign(String content, String charset) {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
			signature.update(content.getBytes(charset));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
