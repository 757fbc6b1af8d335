/*
 * Plain Jackson-bound bean carrying a card id together with a code, an openid, an outer string and
 * a unique-code flag, each under its snake_case or plain JSON key.
 */
package newer.wechat.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class QRCard {
	
	@JsonProperty("card_id")
	private String cardId;
	
	private String code;
	
	private String openid;
	
	/**
	 * Because this is a primitive, it stays false whenever the setter is never called.
	 */
	@JsonProperty("is_unique_code")
	private boolean isUniqueCode;
	
	@JsonProperty("outer_str")
	private String outerStr;
	
	public void setCardId(String cardId){
		this.cardId = cardId;
	}
	public String getCardId(){
		return this.cardId;
	}
	public void setCode(String code){
		this.code = code;
	}
	public String getCode(){
		return this.code;
	}
	public void setOpenid(String openid){
		this.openid = openid;
	}
	public String getOpenid(){
		return this.openid;
	}
	public void setIsUniqueCode(boolean isUniqueCode){
		this.isUniqueCode = isUniqueCode;
	}
	public boolean getIsUniqueCode(){
		return this.isUniqueCode;
	}
	public void setOuterStr(String outerStr){
		this.outerStr = outerStr;
	}
	public String getOuterStr(){
		return this.outerStr;
	}

}
