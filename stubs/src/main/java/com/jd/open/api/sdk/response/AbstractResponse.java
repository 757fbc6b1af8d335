package com.jd.open.api.sdk.response;

/**
 * 京东开放平台 SDK 的替身（stand-in）：应答的公共部分，code 与应答原文 msg。
 */
public abstract class AbstractResponse {

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
