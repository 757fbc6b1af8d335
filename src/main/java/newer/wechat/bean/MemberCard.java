/*
 * Holds the member-card part of a card definition as a plain bean that Jackson 1.x binds to and
 * from JSON. @JsonProperty maps each snake_case key onto a camelCase field. Nested parts, such as
 * base info, advanced info, the bonus rule, the custom field and the custom cell, are separate
 * bean types held by reference, so one card serializes as a nested JSON object. No method
 * validates or derives anything; every accessor reads or writes its field directly.
 */
package newer.wechat.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class MemberCard {
	
	@JsonProperty("background_pic_url")
	private String backgroundPicUrl;
	
	@JsonProperty("base_info")
	private BaseInfo baseInfo;
	
	@JsonProperty("advanced_info")
	private AdvancedInfo advancedInfo;
	
	/**
	 * Primitive booleans start as false, so a new card carries false for this and the other
	 * boolean flags until their setters run.
	 */
	@JsonProperty("supply_bonus")
	private boolean supplyBonus;
	
	@JsonProperty("supply_balance")
	private boolean supplyBalance;
	
	/**
	 * This field has no annotation, so its JSON key is the bean name prerogative, which already
	 * matches the field.
	 */
	private String prerogative;
	
	@JsonProperty("auto_activate")
	private boolean autoActivate;
	
	@JsonProperty("custom_field1")
	private CustomField1 customField1;
	
	@JsonProperty("activate_url")
	private String activateUrl;
	
	@JsonProperty("custom_cell1")
	private CustomCell1 customCell1;
	
	@JsonProperty("bonus_rule")
	private BonusRule bonusRule;
	
	/**
	 * This int is unannotated, so its key is discount. It starts at 0, which looks the same as an
	 * explicitly set zero discount.
	 */
	private int discount;
	
	@JsonProperty("bonus_cleared")
	private String bonusCleared;
	
	@JsonProperty("wx_activate")
	private boolean wxActivate;

	public void setBackgroundPicUrl(String backgroundPicUrl){
		this.backgroundPicUrl = backgroundPicUrl;
	}
	public String getBackgroundPicUrl(){
		return this.backgroundPicUrl;
	}
	public void setBaseInfo(BaseInfo baseInfo){
		this.baseInfo = baseInfo;
	}
	public BaseInfo getBaseInfo(){
		return this.baseInfo;
	}
	public void setAdvancedInfo(AdvancedInfo advancedInfo){
		this.advancedInfo = advancedInfo;
	}
	public AdvancedInfo getAdvancedInfo(){
		return this.advancedInfo;
	}
	public void setSupplyBonus(boolean supplyBonus){
		this.supplyBonus = supplyBonus;
	}
	public boolean getSupplyBonus(){
		return this.supplyBonus;
	}
	public void setSupplyBalance(boolean supplyBalance){
		this.supplyBalance = supplyBalance;
	}
	public boolean getSupplyBalance(){
		return this.supplyBalance;
	}
	public void setPrerogative(String prerogative){
		this.prerogative = prerogative;
	}
	public String getPrerogative(){
		return this.prerogative;
	}
	public void setAutoActivate(boolean autoActivate){
		this.autoActivate = autoActivate;
	}
	public boolean getAutoActivate(){
		return this.autoActivate;
	}
	public void setCustomField1(CustomField1 customField1){
		this.customField1 = customField1;
	}
	public CustomField1 getCustomField1(){
		return this.customField1;
	}
	public void setActivateUrl(String activateUrl){
		this.activateUrl = activateUrl;
	}
	public String getActivateUrl(){
		return this.activateUrl;
	}
	public void setCustomCell1(CustomCell1 customCell1){
		this.customCell1 = customCell1;
	}
	public CustomCell1 getCustomCell1(){
		return this.customCell1;
	}
	public void setBonusRule(BonusRule bonusRule){
		this.bonusRule = bonusRule;
	}
	public BonusRule getBonusRule(){
		return this.bonusRule;
	}
	public void setDiscount(int discount){
		this.discount = discount;
	}
	public int getDiscount(){
		return this.discount;
	}
	public String getBonusCleared() {
		return bonusCleared;
	}
	public void setBonusCleared(String bonusCleared) {
		this.bonusCleared = bonusCleared;
	}
	/**
	 * This getter uses the is- prefix, unlike the other boolean getters here; Jackson accepts
	 * either prefix for a boolean property.
	 */
	public boolean isWxActivate() {
		return wxActivate;
	}
	public void setWxActivate(boolean wxActivate) {
		this.wxActivate = wxActivate;
	}
	
	/**
	 * Builds a one-line dump by string concatenation. Nested beans print through their own
	 * toString, and unset references print as null.
	 */
	@Override
	public String toString() {
		return "MemberCard [backgroundPicUrl=" + backgroundPicUrl + ", baseInfo=" + baseInfo + ", advancedInfo=" + advancedInfo
				+ ", supplyBonus=" + supplyBonus + ", supplyBalance=" + supplyBalance + ", prerogative=" + prerogative + ", autoActivate="
				+ autoActivate + ", customField1=" + customField1 + ", activateUrl=" + activateUrl + ", customCell1=" + customCell1
				+ ", bonusRule=" + bonusRule + ", discount=" + discount + ", bonusCleared=" + bonusCleared + ", wxActivate=" + wxActivate + "]";
	}
}
