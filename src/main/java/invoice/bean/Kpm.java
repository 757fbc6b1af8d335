/*
 * Plain data holder for a code value, its last-modified time, its format and its validity length,
 * all kept as unparsed strings with getters, setters and a toString for logging.
 */
package invoice.bean;

public class Kpm {
	private String kpm;//开票码
	private String lastModify;//上次修改时间
	private String format;//开票码格式
	private String expires;//有效时长
	
	
	public String getExpires() {
		return expires;
	}
	public void setExpires(String expires) {
		this.expires = expires;
	}
	public String getKpm() {
		return kpm;
	}
	public void setKpm(String kpm) {
		this.kpm = kpm;
	}
	public String getLastModify() {
		return lastModify;
	}
	public void setLastModify(String lastModify) {
		this.lastModify = lastModify;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	@Override
	public String toString() {
		return "Kpm [kpm=" + kpm + ", lastModify=" + lastModify + ", format="
				+ format + ", expires=" + expires + "]";
	}
	
}
