/*
 * Mutable holder for a card api ticket with its lifetime and last-set time; WXUtil.getApiTicket
 * fills all three.
 */
package veltadex.bean;

/**
 * 卡券的 api_ticket（wx_card），对应 wechatdoc 的 apiticket、expirse、lastmodify_api（毫秒）
 */
public class ApiTicket {
	private String apiticket;
	private long expires_in;
	/**
	 * Note the lowercase t in its accessors, unlike AccessToken's getLastModifyTime.
	 */
	private String lastModifytime;

	public String getApiticket() {
		return apiticket;
	}

	public void setApiticket(String apiticket) {
		this.apiticket = apiticket;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	public String getLastModifytime() {
		return lastModifytime;
	}

	public void setLastModifytime(String lastModifytime) {
		this.lastModifytime = lastModifytime;
	}
}
