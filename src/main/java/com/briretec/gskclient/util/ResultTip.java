/*
 * Carries a call's result: an integer code, message and detail text, one main object and extra
 * objects keyed by string.
 */
package com.briretec.gskclient.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回消息类
 *
 */
public class ResultTip {
	private int    retCode;             // 返回代码
	private String retMessage;          // 错误信息
	private String retDetail;
	private Object retObj;              // 返回值对象
	private Map<String, Object> retObjMap;
		
	/**
	 * The keyed map is created here, so put and pop work at once.
	 */
	public ResultTip(){
		this.retCode = 0;
		this.retObj = null;
		this.retObjMap = new HashMap<String, Object>();
	}
	
	public int getRetCode() {
		return retCode;
	}
	public void setRetCode(int code) {
		this.retCode = code;
	}
	
	public String getRetMessage() {
		return this.retMessage;
	}
	public void setRetMessage(String message) {
		this.retMessage = message;
	}

	public Object getRetObj() {
		return retObj;
	}
	public void setRetObj(Object obj) {
		this.retObj = obj;
	}
	
	/**
	 * Reads without removing; a missing key yields null.
	 */
	public Object popRetObjs(String keyWord) {
		return retObjMap.get(keyWord);
	}
	
	/**
	 * A repeated key replaces the earlier object.
	 */
	public void putRetObjs(String keyWord, Object obj) {
		retObjMap.put(keyWord, obj);
	}
	
	public String getRetDetail() {
		return retDetail;
	}

	public void setRetDetail(String detail) {
		this.retDetail = detail;
	}
	
}
