package com.taobao.api;

/**
 * 淘宝开放平台 SDK 的替身（stand-in）：应答的公共部分，原文 body 与错误码、子错误信息。
 */
public abstract class TaobaoResponse {

	private String body;
	/**
	 * Unlike the SDK, error and sub codes have no getters.
	 */
	private String errorCode;
	private String subCode;
	private String subMsg;

	public String getBody() {
		return body;
	}

	void setBody(String body) {
		this.body = body;
	}

	void setError(String errorCode, String subCode, String subMsg) {
		this.errorCode = errorCode;
		this.subCode = subCode;
		this.subMsg = subMsg;
	}

	public boolean isSuccess() {
		return errorCode == null && subCode == null;
	}

	public String getSubMsg() {
		return subMsg;
	}
}
