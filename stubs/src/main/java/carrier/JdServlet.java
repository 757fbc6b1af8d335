package carrier;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;

/**
 * 京东物流开放平台（青龙，京东开放平台 routerjson）的替身（stand-in），/stub/jd/*。
 * 表单参数 method、app_key、access_token、timestamp、v、360buy_param_json、sign，签名用设置 stub.jd.appSecret 核对。
 * jingdong.etms.waybillcode.get 按 preNum 为商家编码 customerCode 编出运单号；jingdong.etms.range.check 对已接下的
 * 同一商家同一订单号答 rcode 150（已下单），否则 100（可以京配）；jingdong.etms.waybill.send 以发给该商家且未用过的运单号接单存下。
 */
public class JdServlet extends CarrierServlet {

	/** 已发出、尚未用于接单的运单号：运单号 → 商家编码 */
	private final Map<String, String> issued = new HashMap<String, String>();

	@Override
	protected String answer(Map<String, String> form) {
		// Only the sign is checked here; app_key, access_token and timestamp are never validated,
		// unlike the JD open platform, which rejects an unknown app key or an expired token.
		if (!Http.sign(Configuration.getProperty("stub.jd.appSecret"), form).equals(form.get("sign"))) {
			return error("19", "签名无效");
		}
		String method = String.valueOf(form.get("method"));
		JSONObject in = JSON.parseObject(form.get("360buy_param_json"));
		JSONObject resultInfo = new JSONObject();
		switch (method) {
		case "jingdong.etms.waybillcode.get":
			JSONArray ids = new JSONArray();
			for (int i = 0; i < in.getIntValue("preNum"); i++) {
				String id = next("JDV");
				issued.put(id, in.getString("customerCode"));
				ids.add(id);
			}
			resultInfo.put("code", 100);
			resultInfo.put("message", "成功");
			resultInfo.put("deliveryIdList", ids);
			break;
		case "jingdong.etms.range.check":
			JSONObject sent = find("key", in.getString("customerCode") + "/" + in.getString("orderId"));
			resultInfo.put("rcode", sent == null ? 100 : 150);
			resultInfo.put("rmessage", sent == null ? "可以京配" : "订单已下单，运单号" + sent.getString("deliveryId"));
			break;
		case "jingdong.etms.waybill.send":
			if (!in.getString("customerCode").equals(issued.get(in.getString("deliveryId")))) {
				resultInfo.put("code", "103");
				resultInfo.put("message", "运单号无效或已使用");
				break;
			}
			issued.remove(in.getString("deliveryId"));
			in.put("key", in.getString("customerCode") + "/" + in.getString("orderId"));
			orders.add(in);
			resultInfo.put("code", "100");
			resultInfo.put("message", "成功");
			resultInfo.put("deliveryId", in.getString("deliveryId"));
			break;
		default:
			return error("22", "无效的方法 " + method);
		}
		JSONObject body = new JSONObject();
		body.put("code", "0");
		body.put("resultInfo", resultInfo);
		JSONObject reply = new JSONObject();
		reply.put(method.replace('.', '_') + "_responce", body);
		return reply.toJSONString();
	}

	private static String error(String code, String message) {
		JSONObject error = new JSONObject();
		error.put("code", code);
		error.put("zh_desc", message);
		JSONObject reply = new JSONObject();
		reply.put("error_response", error);
		return reply.toJSONString();
	}
}
