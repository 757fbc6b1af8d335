/*
 * Mutable holder for a JS-SDK ticket with its lifetime and last-set time, filled by
 * WXUtil.getJsApiTicket.
 */
package veltadex.bean;

/**
 * 网页 JS-SDK 的 jsapi_ticket，对应 wechatdoc 的 jsapiticket、expirse、lastmodify_js（毫秒）
 */
public class JsApiTicket {
	private String ticket;
	private long expires_in;
	private String lastModifytime;

	public String getTicket() {
		return ticket;
	}

	/**
	 * The setter name does not match getTicket, so JavaBeans introspection sees no writable ticket
	 * property.
	 */
	public void setJsapiticket(String ticket) {
		this.ticket = ticket;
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
