/*
 * Queries a remote service for one page of records, filtered by optional ids, a bill type and a
 * date window, and returns the parsed JSON reply. The method builds the request object, sends it
 * through the shared GskClient instance and parses the formatted reply. It returns null if the
 * reply is empty or any step throws, and main runs one sample query.
 */
package com.briretec.gskclient.mainproject;

import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyUtil;

import net.sf.json.JSONObject;

public class DownQueryUperEntChkOutInfoList {
	public static JSONObject queryUperEntChkOutInfoList(String entSendId, String prodSeqNo, String produceBatchNo, String billType, String beginDate, String curPage) {

		JSONObject result = null;
		try {

			// Index 1 of the stack trace is this method, so its own name becomes the service name;
			// renaming the method changes which remote service is called.
			String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("uKeyCode", CTools.getUkeyCode());
			jsonParam.put("authRefSeqNo", "");
			// A null or empty filter is sent as "", so each of these keys is always present.
			if (entSendId != null && !"".equals(entSendId)) {
				jsonParam.put("entSendId", entSendId);
			} else {
				jsonParam.put("entSendId", "");
			}
			if (prodSeqNo != null && !"".equals(prodSeqNo)) {
				jsonParam.put("prodSeqNo", prodSeqNo);
			} else {
				jsonParam.put("prodSeqNo", "");
			}
			if (produceBatchNo != null && !"".equals(produceBatchNo)) {
				jsonParam.put("produceBatchNo", produceBatchNo);
			} else {
				jsonParam.put("produceBatchNo", "");
			}
			jsonParam.put("billType", billType);
			jsonParam.put("beginDate", beginDate);
			jsonParam.put("endDate", MyUtil.datePthirty(beginDate));
			jsonParam.put("orderby", "");
			jsonParam.put("orderType", "");
			jsonParam.put("curPage", curPage);
			jsonParam.put("pageSize", "50");
			String inParam = jsonParam.toString();
			String ret = GskClient.getInstance().call(serviceName, inParam);
			ret = MyUtil.formatResult(ret);
			if (ret != null && !"".equals(ret)) {
				result = JSONObject.fromObject(ret);
			}
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}

	public static void main(String[] args) {
		queryUperEntChkOutInfoList("", "", "", "201", "2010-09-09 00:00:00", "1");
	}
}
