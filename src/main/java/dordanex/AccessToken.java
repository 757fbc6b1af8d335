/*
 * Mutable record of one token entry: six String fields, each read and set through its own getter
 * and setter, and a toString that prints every field by name.
 */
package dordanex;

/**
 * 
 * access_token
 *
 */
public class AccessToken {
	
	private String	appid;
	
	private String	appkey;
	
	private String	token;
	
	/**
	 * Kept as text; no date format is checked or parsed here.
	 */
	private String	lastModifyTime;
	
	/**
	 * Also text, so a caller that needs a number must parse it itself.
	 */
	private String	expiresIn;
	
	/**
	 * Account code; SendMsgThread looks tokens up by this value through Member.getToken.
	 */
	private String	ghcode;
	
	
	
	
	
	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getGhcode() {
		return ghcode;
	}

	public void setGhcode(String ghcode) {
		this.ghcode = ghcode;
	}

	@Override
	public String toString() {
		return "AccessToken [appid=" + appid + ", appkey=" + appkey + ", token=" + token + ", lastModifyTime="
				+ lastModifyTime + ", expiresIn=" + expiresIn + ", ghcode=" + ghcode + "]";
	}

}
