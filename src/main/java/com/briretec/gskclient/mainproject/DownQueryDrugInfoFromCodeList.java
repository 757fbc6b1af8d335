/*
 * Sends several first-level codes in one request and returns the parsed reply, or null when the
 * reply is empty or any step throws.
 */
package com.briretec.gskclient.mainproject;

import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 根据一级码批量查询药品信息
 */
public class DownQueryDrugInfoFromCodeList {

	public static JSONObject queryDrugInfoFromCodeList(List<String> codes) {
		JSONObject result = null;
		try {
			// Frame 1 is this method, so "queryDrugInfoFromCodeList" becomes the interface name
			// passed to GskClient.call.
			String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("uKeyCode", CTools.getUkeyCode());
			jsonParam.put("authRefSeqNo", "");
			JSONArray piatsCodeList = new JSONArray();
			// For example, ["A","B"] becomes [{"code":"A"},{"code":"B"}]; an empty list sends an
			// empty array, and a null list throws and gives null.
			for (String code : codes) {
				JSONObject line = new JSONObject();
				line.put("code", code);
				piatsCodeList.add(line);
			}
			jsonParam.put("piatsCodeList", piatsCodeList);
			String inParam = jsonParam.toString();
			String ret = GskClient.getInstance().call(serviceName, inParam);
			ret = MyUtil.formatResult(ret);
			if (ret != null && !"".equals(ret)) {
				result = JSONObject.fromObject(ret);
			}
			System.out.println(result);
		} catch (Exception e) {
			// Errors are printed, not rethrown, so null is all the caller sees.
			e.printStackTrace();
		}

		return result;
	}
}
