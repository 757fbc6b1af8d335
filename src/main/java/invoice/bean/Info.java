/*
 * Flat data carrier used for both invoice header rows and invoice line rows, so any single object
 * fills only part of its fields. Every value, including quantities, prices, amounts and tax rates,
 * is a String with no parsing, rounding or checks. Numeric formatting is therefore whatever the
 * source supplies, and callers convert values themselves. Getters and setters are plain
 * pass-throughs with no side effects.
 */
package invoice.bean;

/**
 * 发票头（存储过程 invoice_pro 的 HZ 结果）与发票明细（MX 结果）的一行
 */
public class Info {
	/**
	 * Line-item fields run from here down to the tax amount; buyer and header fields follow.
	 */
	private String fphxz;//发票行性质
	private String spmc;//商品名称
	/**
	 * spgg and ggxh, like unit and dw, are separate fields with near-identical meanings, and each
	 * is read and written independently.
	 */
	private String spgg;//商品规格
	private String unit;//计量单位
	private String spsl;//商品数量
	private String ggxh;//规格型号
	private String dw;//单位
	/**
	 * Unit price, amount, rate and tax stay as text, so a caller computing je from spsl and dj
	 * must parse both first.
	 */
	private String dj;//单价
	private String je;//金额
	private String spbm;//商品编码
	private String zxbm;//自行编码
	private String yhzcbs;//优惠政策标识
	private String lslbs;//零税率标识
	private String zzstsgl;//增值税特殊管理
	private String sl;//税率
	private String se;//税额
	/**
	 * Buyer data appears twice, as gmf fields and as ghdw fields, and setting one group leaves the
	 * other untouched.
	 */
	private String gmfnsrsbh;//购买方纳税人识别号
	private String gmfdzdh;//购买方地址电话
	private String gmfyhzh;//购买方银行账号
	/**
	 * The deadline is kept as text, and no date format is enforced.
	 */
	private String kpjzsj;//开票截止时间
	private String ghdwsbh;//购货单位识别号
	private String ghdwdzdh;//购货单位地址电话
	private String ghdwyhzh;//购货单位银行账号
	private String bz;//备注
	private String skr;//收款人
	private String fhr;//复核人
	private String yfpdm;//原发票代码
	private String yfphm;//原发票号码
	/**
	 * The request serial number is kept as given, and no uniqueness is enforced here.
	 */
	private String fpqqlsh;//发票请求流水号
	private String jsbh;//金税设备编号
	/**
	 * Holds "0" or "1" as text, and nothing here rejects other values.
	 */
	private String kplx;//开票类型 0开票 1红冲
	private String yhlx;//用户类型
	private String ghdwmc;//购货单位名称
	private String kpr;//开票人
	/**
	 * The phone number is stored as given, with no format check.
	 */
	private String sprsjh;//收票人手机号
	/**
	 * The type code is plain text, not an enum.
	 */
	private String fplxdm;//发票类型代码
	
	public String getFphxz() {
		return fphxz;
	}
	public void setFphxz(String fphxz) {
		this.fphxz = fphxz;
	}
	public String getSpmc() {
		return spmc;
	}
	public void setSpmc(String spmc) {
		this.spmc = spmc;
	}
	public String getSpgg() {
		return spgg;
	}
	public void setSpgg(String spgg) {
		this.spgg = spgg;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getSpsl() {
		return spsl;
	}
	public void setSpsl(String spsl) {
		this.spsl = spsl;
	}
	public String getGgxh() {
		return ggxh;
	}
	public void setGgxh(String ggxh) {
		this.ggxh = ggxh;
	}
	public String getDw() {
		return dw;
	}
	public void setDw(String dw) {
		this.dw = dw;
	}
	public String getDj() {
		return dj;
	}
	public void setDj(String dj) {
		this.dj = dj;
	}
	public String getJe() {
		return je;
	}
	public void setJe(String je) {
		this.je = je;
	}
	public String getSpbm() {
		return spbm;
	}
	public void setSpbm(String spbm) {
		this.spbm = spbm;
	}
	public String getZxbm() {
		return zxbm;
	}
	public void setZxbm(String zxbm) {
		this.zxbm = zxbm;
	}
	public String getYhzcbs() {
		return yhzcbs;
	}
	public void setYhzcbs(String yhzcbs) {
		this.yhzcbs = yhzcbs;
	}
	public String getLslbs() {
		return lslbs;
	}
	public void setLslbs(String lslbs) {
		this.lslbs = lslbs;
	}
	public String getZzstsgl() {
		return zzstsgl;
	}
	public void setZzstsgl(String zzstsgl) {
		this.zzstsgl = zzstsgl;
	}
	public String getSl() {
		return sl;
	}
	public void setSl(String sl) {
		this.sl = sl;
	}
	public String getSe() {
		return se;
	}
	public void setSe(String se) {
		this.se = se;
	}
	public String getGmfnsrsbh() {
		return gmfnsrsbh;
	}
	public void setGmfnsrsbh(String gmfnsrsbh) {
		this.gmfnsrsbh = gmfnsrsbh;
	}
	public String getGmfdzdh() {
		return gmfdzdh;
	}
	public void setGmfdzdh(String gmfdzdh) {
		this.gmfdzdh = gmfdzdh;
	}
	public String getGmfyhzh() {
		return gmfyhzh;
	}
	public void setGmfyhzh(String gmfyhzh) {
		this.gmfyhzh = gmfyhzh;
	}
	public String getKpjzsj() {
		return kpjzsj;
	}
	public void setKpjzsj(String kpjzsj) {
		this.kpjzsj = kpjzsj;
	}
	public String getGhdwsbh() {
		return ghdwsbh;
	}
	public void setGhdwsbh(String ghdwsbh) {
		this.ghdwsbh = ghdwsbh;
	}
	public String getGhdwdzdh() {
		return ghdwdzdh;
	}
	public void setGhdwdzdh(String ghdwdzdh) {
		this.ghdwdzdh = ghdwdzdh;
	}
	public String getGhdwyhzh() {
		return ghdwyhzh;
	}
	public void setGhdwyhzh(String ghdwyhzh) {
		this.ghdwyhzh = ghdwyhzh;
	}
	public String getBz() {
		return bz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getSkr() {
		return skr;
	}
	public void setSkr(String skr) {
		this.skr = skr;
	}
	public String getFhr() {
		return fhr;
	}
	public void setFhr(String fhr) {
		this.fhr = fhr;
	}
	public String getYfpdm() {
		return yfpdm;
	}
	public void setYfpdm(String yfpdm) {
		this.yfpdm = yfpdm;
	}
	public String getYfphm() {
		return yfphm;
	}
	public void setYfphm(String yfphm) {
		this.yfphm = yfphm;
	}
	public String getFpqqlsh() {
		return fpqqlsh;
	}
	public void setFpqqlsh(String fpqqlsh) {
		this.fpqqlsh = fpqqlsh;
	}
	public String getJsbh() {
		return jsbh;
	}
	public void setJsbh(String jsbh) {
		this.jsbh = jsbh;
	}
	public String getKplx() {
		return kplx;
	}
	public void setKplx(String kplx) {
		this.kplx = kplx;
	}
	public String getYhlx() {
		return yhlx;
	}
	public void setYhlx(String yhlx) {
		this.yhlx = yhlx;
	}
	public String getGhdwmc() {
		return ghdwmc;
	}
	public void setGhdwmc(String ghdwmc) {
		this.ghdwmc = ghdwmc;
	}
	public String getKpr() {
		return kpr;
	}
	public void setKpr(String kpr) {
		this.kpr = kpr;
	}
	public String getSprsjh() {
		return sprsjh;
	}
	public void setSprsjh(String sprsjh) {
		this.sprsjh = sprsjh;
	}
	public String getFplxdm() {
		return fplxdm;
	}
	public void setFplxdm(String fplxdm) {
		this.fplxdm = fplxdm;
	}
}
