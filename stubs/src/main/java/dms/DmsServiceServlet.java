package dms;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import soap.SoapStandIn;

/**
 * DMS/WMS 平台 IWebService 的替身（stand-in），/stub/dms/WS（命名空间 http://service.ThptWebservice.sinogz.com/）。
 * 24 个操作（req* 下行/上行资料，get* 查询结果）各收一个 json 串（reqJson 或 rstJson），
 * 应答 {"code":"0","msg":"成功","op":操作,"seq":收到的序号,"data":收到的参数}。POST /stub/dms/received 列出收到的调用。
 */
public class DmsServiceServlet extends SoapStandIn {

	@Override
	protected String answer(String operation, Map<String, String> params, int seq) {
		String param = params.containsKey("reqJson") ? params.get("reqJson") : params.get("rstJson");
		if (param == null || !(operation.startsWith("req") || operation.startsWith("get"))) {
			return null;
		}
		JSONObject answer = new JSONObject(true);
		answer.put("code", "0");
		answer.put("msg", "成功");
		answer.put("op", operation);
		answer.put("seq", seq);
		Object data;
		try {
			data = JSON.parse(param);
		} catch (Exception e) {
			data = param;
		}
		answer.put("data", data);
		return answer.toJSONString();
	}

	@Override
	protected String response(String operation, String escapedAnswer) {
		return "<ns2:" + operation + "Response xmlns:ns2=\"http://service.ThptWebservice.sinogz.com/\"><return>" + escapedAnswer
				+ "</return></ns2:" + operation + "Response>";
	}
}
