/*
 * Requests one page of drug varieties authorized to the enterprise, filtered by approval number,
 * name and optionally a date range, and returns the parsed reply or null.
 */
package com.briretec.gskclient.mainproject;

import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyUtil;

import net.sf.json.JSONObject;

/**
 * 根据授权企业查询所授权的药品品种信息
 */
public class DownQueryDrugProductList {

	public static JSONObject queryDrugProductList(String approveNo, String physicName, String beginDate, String endDate,
			int curPage, int pageSize, boolean isInit) {
		JSONObject input = new JSONObject();
		input.put("uKeyCode", CTools.getUkeyCode());
		// Null and empty filters both become "", so the request always carries each key.
		if (approveNo != null && !"".equals(approveNo)) {
			input.put("approveNo", approveNo);
		} else {
			input.put("approveNo", "");
		}
		if (physicName != null && !"".equals(physicName)) {
			input.put("physicName", physicName);
		} else {
			input.put("physicName", "");
		}
		// The date range is sent only when isInit is true; otherwise both dates are blank and the
		// beginDate and endDate arguments are ignored.
		if (!isInit) {
			input.put("beginDate", "");
			input.put("endDate", "");
		} else {
			input.put("beginDate", beginDate);
			input.put("endDate", endDate);
		}
		// Sorting is fixed: no orderBy column and orderType "1". curPage and pageSize pass through
		// unchecked.
		input.put("orderBy", "");
		input.put("orderType", "1");
		input.put("curPage", curPage);
		input.put("pageSize", pageSize);
		JSONObject productList = null;
		try {
			String inParam = input.toString();
			// Frame 1 gives "queryDrugProductList" as the interface name, so the method name must
			// match the platform interface.
			String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
			String result = GskClient.getInstance().call(serviceName, inParam);
			result = MyUtil.formatResult(result);
			if (result != null && !"".equals(result)) {
				productList = JSONObject.fromObject(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return productList;
	}
}
