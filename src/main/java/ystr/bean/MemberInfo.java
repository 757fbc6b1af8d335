/*
 * Plain mutable holder for one member or family-member row. Counts, amounts and flags are all kept
 * as strings, and the setters do no checking or derivation.
 */
package ystr.bean;

/**
 * 我的会员：会员本人（homeconid 为 00000000000）及其家庭成员，由 DMLUtil.findMyMembers、findMyMembersByKey 查出
 */
public class MemberInfo {
	private String mobile;//手机号
	private String contactid;//会员id
	private String homeconid;//家庭成员id
	private String contact;//姓名
	private String birthday;//年龄
	private String gender;//性别
	private String logogram;//助记码
	private String yhf;//已回访/未回访
	private String ygh;//已挂号/未挂号
	/**
	 * Text, so sorting on it compares strings: "10" sorts before "9".
	 */
	private String yxf;//消费次数
	/**
	 * Also text; parse it before summing or comparing amounts.
	 */
	private String xfje;//消费金额
	/**
	 * Nothing here keeps this in step with yhf, ygh and yxf; whoever fills the bean must set it.
	 */
	private String bs;//有回访、挂号或消费时为 ＊

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getHomeconid() {
		return homeconid;
	}

	public void setHomeconid(String homeconid) {
		this.homeconid = homeconid;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLogogram() {
		return logogram;
	}

	public void setLogogram(String logogram) {
		this.logogram = logogram;
	}

	public String getYhf() {
		return yhf;
	}

	public void setYhf(String yhf) {
		this.yhf = yhf;
	}

	public String getYgh() {
		return ygh;
	}

	public void setYgh(String ygh) {
		this.ygh = ygh;
	}

	public String getYxf() {
		return yxf;
	}

	public void setYxf(String yxf) {
		this.yxf = yxf;
	}

	public String getXfje() {
		return xfje;
	}

	public void setXfje(String xfje) {
		this.xfje = xfje;
	}

	public String getBs() {
		return bs;
	}

	public void setBs(String bs) {
		this.bs = bs;
	}
}
