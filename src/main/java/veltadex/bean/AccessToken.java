/*
 * Mutable holder for an account's access token, its lifetime as a long, and its last-set time as
 * text.
 */
package veltadex.bean;

/**
 * 公众号 access_token，对应 wechatdoc 的 token、expirse、lastmodify（毫秒）
 */
public class AccessToken {
	private String token;
	private long expires_in;
	/**
	 * Set by WXUtil.getToken to the fetch time in milliseconds.
	 */
	private String lastModifyTime;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
}
