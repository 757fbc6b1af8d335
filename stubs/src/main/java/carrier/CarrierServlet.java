package carrier;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 承运商接口替身（京东、菜鸟、拼多多、圆通、顺丰）的公共部分：POST /stub/<承运商>/orders 列出替身接下的订单
 * （含分配的运单号），其余请求交给子类按表单参数应答；运单号按承运商依次编号。
 */
public abstract class CarrierServlet extends HttpServlet {

	protected final JSONArray orders = new JSONArray();
	private long serial;

	@Override
	protected synchronized void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		Map<String, String> form = new TreeMap<String, String>();
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			form.put(e.getKey(), e.getValue()[0]);
		}
		String reply = "/orders".equals(request.getPathInfo()) ? orders.toJSONString() : answer(form);
		response.setContentType((reply.startsWith("<") ? "text/xml" : "application/json") + ";charset=UTF-8");
		response.getWriter().write(reply);
	}

	/** 按请求的表单参数应答 */
	protected abstract String answer(Map<String, String> form);

	/** 下一个运单号：前缀加序号 */
	protected String next(String prefix) {
		return String.format("%s%010d", prefix, ++serial);
	}

	/** 已接下的订单中 key 为 value 的一单，没有时为 null */
	protected JSONObject find(String key, Object value) {
		for (int i = 0; i < orders.size(); i++) {
			if (value != null && value.equals(orders.getJSONObject(i).get(key))) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * 电子面单取号（菜鸟 cainiao.waybill.ii.get、拼多多 pdd.waybill.get 入参相同）：每个 trade_order_info_dtos
	 * 取一个运单号，同一承运商、同一组交易订单号再取时给原单号；应答 modules（object_id、waybill_code、print_data）
	 */
	protected JSONArray issue(JSONObject request, String cpCode) {
		JSONArray modules = new JSONArray();
		JSONArray dtos = request.getJSONArray("trade_order_info_dtos");
		for (int i = 0; i < dtos.size(); i++) {
			JSONObject dto = dtos.getJSONObject(i);
			String key = cpCode + dto.getJSONObject("order_info").getJSONArray("trade_order_list");
			JSONObject order = find("key", key);
			if (order == null) {
				order = new JSONObject();
				order.put("key", key);
				order.put("waybill_code", next(cpCode));
				order.put("cp_code", cpCode);
				order.put("sender", request.getJSONObject("sender"));
				order.putAll(dto);
				orders.add(order);
			}
			JSONObject printData = new JSONObject();
			printData.put("waybillCode", order.getString("waybill_code"));
			printData.put("recipient", order.getJSONObject("recipient"));
			printData.put("sender", order.getJSONObject("sender"));
			printData.put("templateURL", order.getString("template_url"));
			JSONObject module = new JSONObject();
			module.put("object_id", dto.getString("object_id"));
			module.put("waybill_code", order.getString("waybill_code"));
			module.put("print_data", JSON.toJSONString(printData));
			modules.add(module);
		}
		return modules;
	}
}
