/*
 * Declares one drug product list query, taking a JSONObject and returning a String.
 */
package com.briretec.gskclient.service;

import com.alibaba.fastjson.JSONObject;

public interface DrugProductInfoService {

	public String queryDrugProductList(JSONObject obj) throws Exception;

}
