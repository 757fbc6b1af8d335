/*
 * Carries three on/off flags for whether a change to the bonus, the balance or the first custom
 * field should raise a notification. Jackson binds them through the is_notify_* keys.
 */
package newer.wechat.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class NotifyOptional {
//	is_notify_bonus	否	积分变动时是否触发微信通知，填写true或false
//	is_notify_balance	否	余额变动时是否触发微信通知，填写true或false
//	is_notify_custom_field1	否	卡券的第一个自定义单元是否触发微信通知，填写 true 或者 false。
	
	@JsonProperty("is_notify_bonus")
	private boolean isNotifyBonus;
	
	@JsonProperty("is_notify_balance")
	private boolean isNotifyBalance;
	
	@JsonProperty("is_notify_custom_field1")
	private boolean isNotifyCustomField1;
	
	/**
	 * The getters keep the Is inside their get- names, so the bean property is isNotifyBonus,
	 * which matches the field name; the field annotation still sets the JSON key.
	 */
	public boolean getIsNotifyBonus() {
		return isNotifyBonus;
	}

	public void setIsNotifyBonus(boolean isNotifyBonus) {
		this.isNotifyBonus = isNotifyBonus;
	}

	public boolean getIsNotifyBalance() {
		return isNotifyBalance;
	}

	public void setIsNotifyBalance(boolean isNotifyBalance) {
		this.isNotifyBalance = isNotifyBalance;
	}

	public boolean getIsNotifyCustomField1() {
		return isNotifyCustomField1;
	}

	public void setIsNotifyCustomField1(boolean isNotifyCustomField1) {
		this.isNotifyCustomField1 = isNotifyCustomField1;
	}
}
