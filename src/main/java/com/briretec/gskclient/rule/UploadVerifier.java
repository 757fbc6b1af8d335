/*
 * Checks an upload's bill XML in a fixed order and stops at the first failure. It returns a
 * SERVICE_1103 Result whose message names that check, or null when all checks pass or there is no
 * XML.
 */
package com.briretec.gskclient.rule;

import com.alibaba.fastjson.JSONObject;
import com.briretec.gskclient.main.Result;
import com.briretec.gskclient.util.CheckDateBean;
import com.briretec.gskclient.util.CheckService;
import com.briretec.gskclient.util.ResultType;

/**
 * 上传前校验单据xml，不通过时返回错误结果，通过返回null
 */
public class UploadVerifier {

	public static Result verifiy(String serviceName, JSONObject obj, String xmlFileContent) {
		// 非上传接口无单据xml
		if (xmlFileContent == null) {
			return null;
		}
		// For other services, entType is read straight from the request object; for
		// uploadInOutBillInfo it comes from the first uploadInBillInfo element, which also
		// supplies dataType.
		JSONObject billInfo = obj;
		String dataType = null;
		if ("uploadInOutBillInfo".equals(serviceName)) {
			billInfo = obj.getJSONArray("uploadInBillInfo").getJSONObject(0);
			dataType = billInfo.getString("dataType");
		}
		CheckService checkService = new CheckService();
		// ReadXMLReturnBean is called statically, while the later checks use the instance created
		// above.
		CheckDateBean checkBean = CheckService.ReadXMLReturnBean(xmlFileContent, billInfo.getString("entType"));
		// The XML must parse and carry an event name before the type, action and duplicate-code
		// checks look at the bean.
		if (!checkBean.isCheckflag()) {
			return new Result(ResultType.SERVICE_1103.getRetCode(), ResultType.SERVICE_1103.getMessage() + "：" + checkBean.getMessage());
		}
		if (checkBean.getName() == null) {
			return new Result(ResultType.SERVICE_1103.getRetCode(), ResultType.SERVICE_1103.getMessage() + "：无事件名称");
		}
		// 单据类型与xml中的事件名称须一致
		if (dataType != null && !checkService.checkDataType(checkBean, dataType)) {
			// dataType is non-null only for uploadInOutBillInfo, so only that service gets the
			// type check.
			return new Result(ResultType.SERVICE_1103.getRetCode(), ResultType.SERVICE_1103.getMessage() + "：单据类型与事件不符");
		}
		if (!checkService.checkNameWithMainAction(checkBean)) {
			return new Result(ResultType.SERVICE_1103.getRetCode(), ResultType.SERVICE_1103.getMessage() + "：事件名称与出入库动作不符");
		}
		if (!checkService.checkDataCode(checkBean)) {
			return new Result(ResultType.SERVICE_1103.getRetCode(), ResultType.SERVICE_1103.getMessage() + "：监管码重复");
		}
		// Null means the bill passed every check.
		return null;
	}
}
