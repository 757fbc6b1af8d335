package carrier;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;

/**
 * 拼多多电子面单（拼多多开放平台网关 api/router 上的 pdd.waybill.get）的替身（stand-in），/stub/pdd/*。
 * 表单参数 type、client_id、access_token、timestamp、data_type、sign、param_waybill_cloud_print_apply_new_request，
 * 签名用设置 stub.pdd.clientSecret 核对；按 wp_code 取号（见 CarrierServlet.issue），应答 pdd_waybill_get_response.modules，
 * 出错时应答 error_response。
 */
public class PddServlet extends CarrierServlet {

	@Override
	protected String answer(Map<String, String> form) {
		JSONObject reply = new JSONObject();
		// Only the sign is checked here; client_id and access_token pass unchecked, whereas the
		// Pinduoduo gateway rejects an unknown client or an expired token.
		if (!Http.sign(Configuration.getProperty("stub.pdd.clientSecret"), form).equals(form.get("sign"))) {
			return error(reply, "10016", "签名错误");
		}
		if (!"pdd.waybill.get".equals(form.get("type"))) {
			return error(reply, "10001", "无效的接口 " + form.get("type"));
		}
		JSONObject request = JSON.parseObject(form.get("param_waybill_cloud_print_apply_new_request"));
		JSONObject response = new JSONObject();
		response.put("modules", issue(request, request.getString("wp_code")));
		reply.put("pdd_waybill_get_response", response);
		return reply.toJSONString();
	}

	private static String error(JSONObject reply, String code, String message) {
		JSONObject error = new JSONObject();
		error.put("error_code", code);
		error.put("error_msg", message);
		reply.put("error_response", error);
		return reply.toJSONString();
	}
}
