/*
 * Mutable holder for an authorized account's access token with its lifetime, last-set time and
 * refresh token, every value kept as a string.
 */
package newer.wechat.bean;

/**
 * 授权公众号的 authorizer_access_token，对应 wechatdoc 的 token、expires_in、lastmodifytime（毫秒）、refresh_token
 */
public class Atoken {
	private String token;
	/**
	 * Kept as text, unlike the long used by veltadex.bean.AccessToken, so it must be parsed before
	 * any arithmetic.
	 */
	private String expires_in;
	private String lastModifyTime;
	private String appid;
	private String refreshToken;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
