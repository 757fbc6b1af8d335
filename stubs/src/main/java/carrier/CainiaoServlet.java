/*
 * Answers with error_response when the signature or method is wrong, otherwise issues by cp_code;
 * app_key, session, timestamp and format are never checked here.
 */
package carrier;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;

/**
 * 菜鸟电子面单（淘宝开放平台网关 router/rest 上的 cainiao.waybill.ii.get）的替身（stand-in），/stub/cainiao/*。
 * 表单参数 method、app_key、session、timestamp、format、v、sign_method、sign、param_waybill_cloud_print_apply_new_request，
 * 签名用设置 stub.cainiao.appSecret 核对；按 cp_code 取号（见 CarrierServlet.issue），应答
 * cainiao_waybill_ii_get_response.modules.waybill_cloud_print_response，出错时应答 error_response。
 */
public class CainiaoServlet extends CarrierServlet {

	@Override
	protected String answer(Map<String, String> form) {
		JSONObject reply = new JSONObject();
		if (!Http.sign(Configuration.getProperty("stub.cainiao.appSecret"), form).equals(form.get("sign"))) {
			return error(reply, "25", "isv.invalid-signature", "签名错误");
		}
		if (!"cainiao.waybill.ii.get".equals(form.get("method"))) {
			return error(reply, "22", "isv.invalid-method", "无效的方法 " + form.get("method"));
		}
		JSONObject request = JSON.parseObject(form.get("param_waybill_cloud_print_apply_new_request"));
		JSONObject modules = new JSONObject();
		modules.put("waybill_cloud_print_response", issue(request, request.getString("cp_code")));
		JSONObject response = new JSONObject();
		response.put("modules", modules);
		reply.put("cainiao_waybill_ii_get_response", response);
		return reply.toJSONString();
	}

	private static String error(JSONObject reply, String code, String subCode, String subMsg) {
		JSONObject error = new JSONObject();
		error.put("code", code);
		error.put("sub_code", subCode);
		error.put("sub_msg", subMsg);
		reply.put("error_response", error);
		return reply.toJSONString();
	}
}
