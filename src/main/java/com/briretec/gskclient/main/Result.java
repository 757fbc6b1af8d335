/*
 * Immutable return code and message; UploadVerifier builds one for the first failed check.
 */
package com.briretec.gskclient.main;

/**
 * 接口校验不通过时的返回结果
 */
public class Result {

	private int retCode; // 返回代码
	private String retMessage; // 错误信息

	public Result(int retCode, String retMessage) {
		this.retCode = retCode;
		this.retMessage = retMessage;
	}

	public int getRetCode() {
		return retCode;
	}

	public String getRetMessage() {
		return retMessage;
	}
}
