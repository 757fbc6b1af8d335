/*
 * Plain holder for one organisation member row, with every field a String and direct getters and
 * setters that do no validation.
 */
package dingding.bean;

/**
 * 钉钉组织人员，存于 dd_userorg
 */
public class User {
	private String userId;
	private String userName;
	private String mobile;
	private String openId;
	/**
	 * This is a single String, not a list, so each object holds only one department id.
	 */
	private String deptId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
}
