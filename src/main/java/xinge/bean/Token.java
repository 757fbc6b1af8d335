/*
 * Plain data holder for a device token: the user it belongs to, the device type and the token's
 * unique code. It has a getter and setter for each field and a toString that lists all three.
 */
package xinge.bean;

/**
 * 这个类是用来存放token所对应的字段的。
 */
public class Token {
	/**
	 * 用户id
	 */
	private String oauthid;

	/**
	 * 设备类型
	 */
	private String devicetype;

	/**
	 * token唯一识别码
	 * 
	 */
	private String rfid;

	public String getOauthid() {
		return oauthid;
	}

	public void setOauthid(String oauthid) {
		this.oauthid = oauthid;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getRfid() {
		return rfid;
	}

	public void setRfid(String rfid) {
		this.rfid = rfid;
	}

	@Override
	public String toString() {
		return "Token [oauthid=" + oauthid + ", devicetype=" + devicetype + ", rfid=" + rfid + "]";
	}

}
