package dordanex;

import com.artery.Configuration;
import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.SQLException;

import org.json.JSONObject;

import veltadex.util.CacheUtil;
import veltadex.util.DMLUtil;
import veltadex.util.RequestUtil;

/**
 * 会员的公众号信息：本公众号（wx.appid）的 appkey、ghcode，公众号的 access_token，发送请求
 */
public class Member {
	private JSONObject wxinfo;

	public void initWxinfo() {
		// Must run before getWxinfo, which returns null until then.
		wxinfo = DMLUtil.findAppKeyAndGhcode(Configuration.getProperty("wx.appid", ""));
	}

	public JSONObject getWxinfo() {
		return wxinfo;
	}

	/**
	 * 公众号（原始id）的 access_token，经 veltadex 的缓存取得
	 */
	public static AccessToken getToken(String ghcode) {
		Database dbc = null;
		AccessToken token = null;
		try {
			dbc = new Database();
			String sql = "select appid,appkey,ghcode from wechatdoc where ghcode = ?";
			token = DBUtil.queryOne(dbc, sql, AccessToken.class, ghcode);
		} catch (SQLException e) {
			// A query failure is only printed. token then stays null and null is returned.
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		if (token != null) {
			// The access_token comes from the cache by appid, not from the row. A ghcode with no
			// wechatdoc row gives null.
			token.setToken(CacheUtil.getToken(token.getAppid()));
		}
		return token;
	}

	public static String sendPost(String url, String body) {
		return RequestUtil.sendPost(url, body);
	}
}
