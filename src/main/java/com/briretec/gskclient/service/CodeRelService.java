/*
 * Declares four code-relation queries. Each takes a JSONObject request and returns a String; how
 * the reply is built is left to the implementation.
 */
package com.briretec.gskclient.service;

import com.alibaba.fastjson.JSONObject;

/**
 * 上游系统获取下游二维码
 */
public interface CodeRelService {

	/**
	 * 根据一个二维码，查询地下的合端ID集合
	 */
	public String queryCodeRelationFromOneCode(JSONObject obj) throws Exception;

	/**
	 * 根据二维码集合，查询旗下的企业
	 */
	public String queryCodeRelationFromCodeList(JSONObject obj) throws Exception;

	/**
	 * 根据二维码集合，查询药品
	 */
	public String queryDrugInfoFromCodeList(JSONObject obj) throws Exception;
    public String queryDrugInfoFromCodeListRP(JSONObject obj) throws Exception;
}
