/*
 * Mutable holder for the platform's component token, its lifetime, last-set time and appid, all
 * stored as strings with no validation.
 */
package newer.wechat.bean;

/**
 * 第三方平台的 component_access_token，对应 wechatthirddoc 的 component_access_token、expires_in、lastmodify_token（毫秒）
 */
public class Ctoken {
	private String token;
	private String expires_in;
	/**
	 * Milliseconds as text; compare only after parsing, since string order differs from numeric
	 * order once digit counts differ.
	 */
	private String lastModifyTime;
	private String appid;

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

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
