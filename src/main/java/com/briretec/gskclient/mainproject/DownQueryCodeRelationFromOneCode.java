/*
 * Asks the traceability platform for the code relationships of one first-level code and parses the
 * formatted reply, or returns null when the reply is empty.
 */
package com.briretec.gskclient.mainproject;

import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyUtil;

import net.sf.json.JSONObject;

/**
 * 根据一级码查询码关联关系
 */
public class DownQueryCodeRelationFromOneCode {

	/**
	 * Unlike the other query classes, errors here propagate to the caller instead of being
	 * printed.
	 */
	public static JSONObject queryCodeRelationFromOneCode(String code) throws Exception {
		JSONObject result = null;
		// Stack frame 1 is this method, so its name is sent as the interface name; renaming the
		// method changes which interface is called.
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("uKeyCode", CTools.getUkeyCode());
		jsonParam.put("authRefSeqNo", "");
		jsonParam.put("piatsCode", code);
		String inParam = jsonParam.toString();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		ret = MyUtil.formatResult(ret);
		if (ret != null && !"".equals(ret)) {
			result = JSONObject.fromObject(ret);
		}
		return result;
	}
}
