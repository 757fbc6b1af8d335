package ystr.bean;

/**
 * 医馆（orgdoc 中 isclinic = 'Y' 的机构）
 */
public class Yiguan {
	private String orgid;
	private String orgname;

	public String getOrgid() {
		return orgid;
	}

	/**
	 * Stored as given; nothing here checks that the org is a clinic.
	 */
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
}
