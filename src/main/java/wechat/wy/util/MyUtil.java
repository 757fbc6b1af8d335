package wechat.wy.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.security.SecureRandom;
import java.sql.SQLException;

import org.json.JSONObject;

import veltadex.util.CacheUtil;

/**
 * 发放卡券页面用：公众号原始id、JS-SDK 与卡券票据、签名、随机串、卡券类型
 */
public class MyUtil {
	/**
	 * 62 characters, drawn uniformly by nextInt.
	 */
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom random = new SecureRandom();

	public static String findGhcodeByEntid(String entid) {
		return newer.wechat.util.DMLUtil.findGhcodeByEntid(entid);
	}

	public static String findGhcodeByAppid(String appid) {
		// Throws JSONException when the returned object has no ghcode.
		return veltadex.util.DMLUtil.findAppKeyAndGhcode(appid).getString("ghcode");
	}

	/**
	 * SHA-1 签名
	 */
	public static String sha1Hex(String str) {
		return veltadex.util.MyUtil.sha1Hex(str);
	}

	/**
	 * 公众号（原始id）的 jsapi_ticket
	 */
	public static String getJsTicket(String ghcode) {
		// An unknown ghcode yields a null appid, which is passed on as is.
		return CacheUtil.getJsApiTicket(findAppid(ghcode));
	}

	/**
	 * 公众号（原始id）的卡券 api_ticket
	 */
	public static String getApiTicket(String ghcode) {
		return CacheUtil.getApiTicket(findAppid(ghcode));
	}

	/**
	 * 指定长度的随机字母数字串
	 */
	public static String getRandomString(int length) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// A length of zero or less gives "".
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 会员卡对应的微信卡券类型（miccardtype）及所属单位 entid
	 */
	public static JSONObject findCardType(String cardid) {
		Database dbc = null;
		JSONObject result = null;
		try {
			dbc = new Database();
			String sql = "select b.miccardtype,a.entid from carddoc a join cardlevdoc b on a.cardlevid = b.cardlevid where a.cardid = ?";
			result = DBUtil.queryJSONObject(dbc, sql, cardid);
		} catch (SQLException e) {
			// A query failure is only printed and null is returned.
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return result;
	}

	private static String findAppid(String ghcode) {
		Database dbc = null;
		String appid = null;
		try {
			dbc = new Database();
			appid = DBUtil.queryOne(dbc, "select appid from wechatdoc where ghcode = ?", String.class, ghcode);
		} catch (SQLException e) {
			// On a query failure the appid stays null.
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return appid;
	}
}
