/*
 * Requests one 50-row page of records for a bill type over a window. The window starts at the
 * given date and ends at the date MyUtil.datePthirty derives from it. It returns the parsed reply,
 * or null on an empty reply or an exception.
 */
package com.briretec.gskclient.mainproject;

import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyUtil;

import net.sf.json.JSONObject;

public class DownStoreInfoFromBillDate {
	public static JSONObject queryStoreInfoFromBillDate(String date, String curPage, String billType) {
		JSONObject result = null;
		try {

			// The method's own name, read from the stack trace, is used as the remote service
			// name.
			String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("uKeyCode", CTools.getUkeyCode());
			jsonParam.put("authRefSeqNo", "");
			jsonParam.put("beginDate", date);
			jsonParam.put("endDate", MyUtil.datePthirty(date));
			jsonParam.put("curPage", curPage);
			jsonParam.put("pageSize", "50");
			jsonParam.put("billType", billType);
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
		queryStoreInfoFromBillDate("2017-09-01 00:00:00", "1", "201");
	}
}
