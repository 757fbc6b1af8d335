/*
 * Calls the Alipay open platform for merchants: each public method builds a biz_content JSON, runs
 * it through a new SDK client from client(), and maps the response to a JSONObject or string.
 * authCode stores a merchant's app_auth_token per entid through DMLUtil, and the token, user and
 * card calls read it back with findTokenByEntid, so authCode has to have run for that entid first.
 * getAuthAccessToken yields the user token that userInfoShare, openCard and activeFormQuery take.
 * Depending on the method, failures either throw AlipayApiException with Alipay's sub code and
 * message or come back as code -1.
 */
package zfb.util;

import cloud.calnovan.DMLUtil;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.FileItem;
import com.alipay.api.request.AlipayMarketingCardActivateformQueryRequest;
import com.alipay.api.request.AlipayMarketingCardOpenRequest;
import com.alipay.api.request.AlipayMarketingCardTemplateCreateRequest;
import com.alipay.api.request.AlipayOfflineMaterialImageUploadRequest;
import com.alipay.api.request.AlipayOpenAuthTokenAppRequest;
import com.alipay.api.request.AlipaySystemOauthTokenRequest;
import com.alipay.api.request.AlipayUserInfoShareRequest;
import com.alipay.api.response.AlipayMarketingCardActivateformQueryResponse;
import com.alipay.api.response.AlipayMarketingCardOpenResponse;
import com.alipay.api.response.AlipayMarketingCardTemplateCreateResponse;
import com.alipay.api.response.AlipayOfflineMaterialImageUploadResponse;
import com.alipay.api.response.AlipayOpenAuthTokenAppResponse;
import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.alipay.api.response.AlipayUserInfoShareResponse;
import com.artery.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付宝开放平台接口（第三方应用代商户调用，商户的 app_auth_token 存于 entdoc.EntZfbAuthCode）
 */
public class ZfbUtil {

	/**
	 * 按配置 zfb.* 建立SDK客户端
	 */
	private static AlipayClient client() {
		// A new client is built on every call from the zfb.* settings; gateway, format, charset
		// and sign type have defaults, while appid and both keys fall back to an empty string.
		return new DefaultAlipayClient(Configuration.getProperty("zfb.serverUrl", "https://openapi.alipay.com/gateway.do"),
				Configuration.getProperty("zfb.appid", ""), Configuration.getProperty("zfb.privateKey", ""),
				Configuration.getProperty("zfb.format", "json"), Configuration.getProperty("zfb.charset", "GBK"),
				Configuration.getProperty("zfb.alipayPublicKey", ""), Configuration.getProperty("zfb.signType", "RSA2"));
	}

	/**
	 * 商户授权回调：用 app_auth_code 换取应用授权令牌，保存到帐套
	 * @param code app_auth_code
	 * @param entid 帐套
	 */
	public static void authCode(String code, String entid) throws AlipayApiException {
		AlipayOpenAuthTokenAppRequest request = new AlipayOpenAuthTokenAppRequest();
		JSONObject bizContent = new JSONObject();
		bizContent.put("grant_type", "authorization_code");
		bizContent.put("code", code);
		request.setBizContent(bizContent.toString());
		AlipayOpenAuthTokenAppResponse response = client().execute(request);
		// A rejected code throws before anything is saved, so whatever token entid already had is
		// left in place.
		if (!response.isSuccess()) {
			throw new AlipayApiException(response.getSubCode(), response.getSubMsg());
		}
		DMLUtil.saveZfbAuthCode(entid, response.getAppAuthToken());
	}

	/**
	 * 用户授权码换取访问令牌
	 * @return {code:0成功/-1失败, userId, authToken}
	 */
	public static JSONObject getAuthAccessToken(String code, String entid) throws AlipayApiException {
		AlipaySystemOauthTokenRequest request = new AlipaySystemOauthTokenRequest();
		request.setGrantType("authorization_code");
		request.setCode(code);
		// The SDK's execute(request, accessToken, appAuthToken) form: there is no user token yet,
		// only the merchant's app token for entid.
		AlipaySystemOauthTokenResponse response = client().execute(request, null, DMLUtil.findTokenByEntid(entid));
		JSONObject result = new JSONObject();
		// No exception on failure; org.json's put removes a key whose value is null, so a failed
		// result may hold only code -1.
		result.put("code", response.isSuccess() ? 0 : -1);
		result.put("userId", response.getUserId());
		result.put("authToken", response.getAccessToken());
		return result;
	}

	/**
	 * 支付宝会员信息
	 * @return {mobile, userType, zfb_userid, userStatus, avatar, province, city}
	 */
	public static JSONObject userInfoShare(String token, String entid) throws AlipayApiException {
		// token is the user access token that getAuthAccessToken returns as authToken, sent
		// together with the merchant's app token.
		AlipayUserInfoShareResponse response = client().execute(new AlipayUserInfoShareRequest(), token,
				DMLUtil.findTokenByEntid(entid));
		if (!response.isSuccess()) {
			throw new AlipayApiException(response.getSubCode(), response.getSubMsg());
		}
		JSONObject userInfo = new JSONObject();
		userInfo.put("mobile", response.getMobile());
		userInfo.put("userType", response.getUserType());
		userInfo.put("zfb_userid", response.getUserId());
		userInfo.put("userStatus", response.getUserStatus());
		userInfo.put("avatar", response.getAvatar());
		userInfo.put("province", response.getProvince());
		userInfo.put("city", response.getCity());
		return userInfo;
	}

	/**
	 * 给会员开卡
	 * @param cardInfo 会员资料，原样返回并加上 code（0成功，-1失败）
	 */
	public static JSONObject openCard(String userId, String token, String tempId, String entid, JSONObject cardInfo)
			throws AlipayApiException {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// serialNo is a 17-digit timestamp down to milliseconds and is sent both as out_serial_no
		// and as external_card_no.
		String serialNo = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		JSONObject bizContent = new JSONObject();
		JSONObject cardUserInfo = new JSONObject();
		JSONObject cardExtInfo = new JSONObject();
		bizContent.put("out_serial_no", serialNo);
		bizContent.put("card_template_id", tempId);
		cardUserInfo.put("user_uni_id", userId);
		cardUserInfo.put("user_uni_id_type", "UID");
		cardExtInfo.put("open_date", now);
		cardExtInfo.put("valid_date", "2099-12-31 23:59:59");
		cardExtInfo.put("external_card_no", serialNo);
		bizContent.put("card_user_info", cardUserInfo);
		bizContent.put("card_ext_info", cardExtInfo);
		AlipayMarketingCardOpenRequest request = new AlipayMarketingCardOpenRequest();
		request.setBizContent(bizContent.toString());
		AlipayMarketingCardOpenResponse response = client().execute(request, token, DMLUtil.findTokenByEntid(entid));
		// The raw reply body goes to standard output and only success or failure reaches the
		// caller; cardInfo is changed in place, so the caller's object gains code too.
		System.out.println("开卡:" + response.getBody());
		cardInfo.put("code", response.isSuccess() ? 0 : -1);
		return cardInfo;
	}

	/**
	 * 查询会员开卡时填写的表单
	 * @param cardInfo 会员资料，加上 bizCardType、Mobile（手机）、contact（姓名）、isXx（除姓名、手机外还填了选填项）
	 *                 和 code（0成功，-1失败）后返回
	 */
	public static JSONObject activeFormQuery(String requestId, String tempId, String token, JSONObject cardInfo,
			String entid) throws AlipayApiException {
		JSONObject bizContent = new JSONObject();
		bizContent.put("biz_type", "MEMBER_CARD");
		bizContent.put("template_id", tempId);
		bizContent.put("request_id", requestId);
		AlipayMarketingCardActivateformQueryRequest request = new AlipayMarketingCardActivateformQueryRequest();
		request.setBizContent(bizContent.toString());
		AlipayMarketingCardActivateformQueryResponse response = client().execute(request, token,
				DMLUtil.findTokenByEntid(entid));
		if (!response.isSuccess()) {
			// Failure yields code -1 with no form fields added, instead of an exception.
			cardInfo.put("code", -1);
			return cardInfo;
		}
		// infos 形如 [{"OPEN_FORM_FIELD_MOBILE":"1380000000"},{"OPEN_FORM_FIELD_NAME":"张三"}]
		JSONObject form = new JSONObject();
		// The array's single-key objects are merged into form; a key repeated later overwrites the
		// earlier value.
		JSONArray infos = new JSONArray(response.getInfos());
		for (int i = 0; i < infos.length(); i++) {
			JSONObject info = infos.getJSONObject(i);
			for (Iterator<String> it = info.keys(); it.hasNext();) {
				String key = it.next();
				form.put(key, info.get(key));
			}
		}
		cardInfo.put("bizCardType", bizContent.getString("biz_type"));
		// optString gives an empty string for a missing field, so Mobile or contact can be blank
		// even with code 0.
		cardInfo.put("Mobile", form.optString("OPEN_FORM_FIELD_MOBILE"));
		cardInfo.put("contact", form.optString("OPEN_FORM_FIELD_NAME"));
		// Counts distinct form keys: mobile and name alone give 2 and false, and any third field
		// makes 3 and true.
		cardInfo.put("isXx", form.length() > 2);
		cardInfo.put("code", 0);
		return cardInfo;
	}

	/**
	 * 创建会员卡模板：先上传 logo 和背景图，再按前台传来的模板内容（驼峰名转为支付宝的下划线名）建模板
	 * @return {cardLevId, zfbcardtype:模板id, zfbcardurl:背景图地址}
	 */
	public static String createCardTemplate(JSONObject param) throws AlipayApiException {
		String appAuthToken = DMLUtil.findTokenByEntid(param.getString("entid"));
		// After conversion, entid, cardLevId and serviceType (now entid, card_lev_id and
		// service_type) are dropped so they are not sent; template_style_info must exist or
		// getJSONObject throws.
		JSONObject bizContent = (JSONObject) underline(param);
		bizContent.remove("entid");
		bizContent.remove("card_lev_id");
		bizContent.remove("service_type");
		JSONObject style = bizContent.getJSONObject("template_style_info");
		// logo 和背景图取调用方放入 templateStyleInfo 的本地文件（前台传来的 Logo、BACKGROUND 等键转为下划线名后也是 logo、background）
		JSONObject files = param.getJSONObject("templateStyleInfo");
		// Both images are uploaded before the template request because the template carries their
		// image ids; a failed upload throws and no template is created.
		AlipayOfflineMaterialImageUploadResponse logo = uploadImage(files.getString("logo"), appAuthToken);
		AlipayOfflineMaterialImageUploadResponse background = uploadImage(files.getString("background"), appAuthToken);
		// The style block sent to Alipay keeps only the ids returned by the uploads, not the local
		// file paths.
		style.remove("logo");
		style.remove("background");
		style.put("logo_id", logo.getImageId());
		style.put("background_id", background.getImageId());
		AlipayMarketingCardTemplateCreateRequest request = new AlipayMarketingCardTemplateCreateRequest();
		request.setBizContent(bizContent.toString());
		AlipayMarketingCardTemplateCreateResponse response = client().execute(request, null, appAuthToken);
		if (!response.isSuccess()) {
			throw new AlipayApiException(response.getSubCode(), response.getSubMsg());
		}
		JSONObject result = new JSONObject();
		// cardLevId is echoed, or an empty string if param lacks it, next to the new template id
		// and the background image URL.
		result.put("cardLevId", param.optString("cardLevId"));
		result.put("zfbcardtype", response.getTemplateId());
		result.put("zfbcardurl", background.getImageUrl());
		return result.toString();
	}

	private static AlipayOfflineMaterialImageUploadResponse uploadImage(String path, String appAuthToken)
			throws AlipayApiException {
		File file = new File(path);
		AlipayOfflineMaterialImageUploadRequest request = new AlipayOfflineMaterialImageUploadRequest();
		// The type is the text after the last dot, so /tmp/bg.png gives png; a path with no dot
		// passes the whole path.
		request.setImageType(path.substring(path.lastIndexOf('.') + 1));
		request.setImageName(file.getName());
		request.setImageContent(new FileItem(file));
		// The whole response is returned so the caller can read both the image id and the image
		// URL.
		AlipayOfflineMaterialImageUploadResponse response = client().execute(request, null, appAuthToken);
		if (!response.isSuccess()) {
			throw new AlipayApiException(response.getSubCode(), response.getSubMsg());
		}
		return response;
	}

	/**
	 * 键名由驼峰转为下划线（bgColor -> bg_color），逐层转换
	 */
	private static Object underline(Object value) {
		if (value instanceof JSONObject) {
			JSONObject in = (JSONObject) value;
			JSONObject out = new JSONObject();
			for (Iterator<String> it = in.keys(); it.hasNext();) {
				String key = it.next();
				// A lowercase letter or digit followed by a capital gets an underscore between
				// them, then the key is lowercased: bgColor becomes bg_color, logoURL becomes
				// logo_url, and URL just becomes url.
				out.put(key.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(), underline(in.get(key)));
			}
			return out;
		}
		if (value instanceof JSONArray) {
			JSONArray in = (JSONArray) value;
			JSONArray out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				// Arrays keep their order, and objects nested inside them get their keys converted
				// as well.
				out.put(underline(in.get(i)));
			}
			return out;
		}
		// Strings, numbers and other leaf values come back unchanged; only keys are rewritten.
		return value;
	}

	/**
	 * 下载图片到本地文件（图片地址须为 http、https 地址）
	 */
	public static void downloadPicture(String url, String path) throws IOException {
		URL source = new URL(url);
		// new URL already throws MalformedURLException, an IOException, on unparsable text; this
		// check also refuses schemes such as file or ftp before anything is opened.
		if (!"http".equals(source.getProtocol()) && !"https".equals(source.getProtocol())) {
			throw new IOException("图片地址须为 http、https 地址：" + url);
		}
		File file = new File(path);
		// getAbsoluteFile gives a bare file name a real parent directory, and mkdirs creates any
		// missing parents.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (InputStream in = source.openStream()) {
			// REPLACE_EXISTING overwrites a file already at path; try-with-resources closes the
			// stream even if the copy fails.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
