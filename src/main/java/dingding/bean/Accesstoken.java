/*
 * Plain holder for one stored access-token record: the token, its lifetime, the account code, the
 * corp credentials and the last-modified time. Every field is a String with no parsing or checks,
 * and corpId and corpSecret have setters only.
 */
package dingding.bean;

/**
 * 钉钉 access_token，存于 wechatdoc（ghcode = 'dingding'）；lastModifyTime 为秒
 */
public class Accesstoken {
	private String accesstoken;
	/**
	 * Lifetime is kept as text, so parse it before comparing it with lastModifyTime.
	 */
	private String expires_in;
	private String ghcode;
	private String corpId;
	private String corpSecret;
	private String lastModifyTime;

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getGhcode() {
		return ghcode;
	}

	public void setGhcode(String ghcode) {
		this.ghcode = ghcode;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public void setCorpSecret(String corpSecret) {
		this.corpSecret = corpSecret;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
}
