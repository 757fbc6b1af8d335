package carrier;

import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;

/**
 * 顺丰丰桥 XML 接口（CSIM）的替身（stand-in），/stub/sf/*。
 * 表单参数 xml（Request 报文）与 verifyCode；校验码 Base64(MD5(报文 + 校验码密钥)) 用设置 stub.sf.checkword 核对。
 * OrderService 下单（同一 orderid 重复下单报 8016）编出运单号 mailno 存下；OrderFilterService 按收件地址答可否收派；
 * OrderConfirmService 确认（dealtype 1）或取消（dealtype 2）存下的订单；OrderSearchService 查存下的订单；
 * OrderZDService 为存下的订单编 parcel_quantity 个子单号。应答 Response 报文，Head 为 OK 或 ERR（附 ERROR code）。
 */
public class SfServlet extends CarrierServlet {

	@Override
	protected String answer(Map<String, String> form) {
		String xml = String.valueOf(form.get("xml"));
		Element request;
		try {
			request = DocumentHelper.parseText(xml).getRootElement();
		} catch (DocumentException e) {
			return error(null, "4001", "报文格式错误：" + e.getMessage());
		}
		String service = request.attributeValue("service");
		if (!Http.digest(xml, Configuration.getProperty("stub.sf.checkword")).equals(form.get("verifyCode"))) {
			return error(service, "4016", "校验码错误");
		}
		Element in = (Element) request.element("Body").elements().get(0);
		String orderid = in.attributeValue("orderid");
		JSONObject order = find("orderid", orderid);
		Element response = DocumentHelper.createElement("Response");
		switch (String.valueOf(service)) {
		case "OrderService":
			if (order != null) {
				return error(service, "8016", "重复下单");
			}
			order = attributes(in);
			order.put("mailno", next("SF"));
			order.put("status", "下单");
			order.put("Cargo", children(in, "Cargo"));
			order.put("AddedService", children(in, "AddedService"));
			orders.add(order);
			// filter_result is always 2 here, whatever the addresses are, unlike SF, whose order
			// service decides from the addresses whether it can pick up and deliver.
			body(response, "OrderResponse", order, "orderid", "mailno").addAttribute("filter_result", "2");
			break;
		case "OrderFilterService":
			Element filter = body(response, "OrderFilterResponse", attributes(in), "orderid");
			// Any non-empty d_address counts as serviceable here, while SF itself judges its
			// coverage of the address.
			filter.addAttribute("filter_result", in.attributeValue("d_address", "").isEmpty() ? "3" : "2");
			break;
		case "OrderConfirmService":
			if (order == null) {
				return error(service, "8018", "未获取到订单信息");
			}
			boolean match = in.attributeValue("mailno", "").isEmpty() || in.attributeValue("mailno").equals(order.getString("mailno"));
			if (match) {
				order.put("status", "2".equals(in.attributeValue("dealtype")) ? "取消" : "确认");
			}
			body(response, "OrderConfirmResponse", order, "orderid", "mailno").addAttribute("res_status", match ? "2" : "1");
			break;
		case "OrderSearchService":
			if (order == null) {
				return error(service, "8018", "未获取到订单信息");
			}
			if ("取消".equals(order.getString("status"))) {
				return error(service, "8019", "订单已取消");
			}
			body(response, "OrderSearchResponse", order, "orderid", "mailno").addAttribute("filter_result", "2");
			break;
		case "OrderZDService":
			if (order == null) {
				return error(service, "8018", "未获取到订单信息");
			}
			StringBuilder zd = new StringBuilder();
			for (int i = 0; i < Integer.parseInt(in.attributeValue("parcel_quantity", "0")); i++) {
				zd.append(zd.length() == 0 ? "" : ",").append(next("SF"));
			}
			order.put("mailno_zd", zd.toString());
			body(response, "OrderZDResponse", order, "orderid", "mailno_zd").addAttribute("main_mailno", order.getString("mailno"));
			break;
		default:
			return error(service, "4002", "无效的服务 " + service);
		}
		response.addAttribute("service", service);
		return response.asXML();
	}

	/** 应答的 Head（OK）与 Body 下的一个节点，属性取自 values 中的各键 */
	private static Element body(Element response, String name, JSONObject values, String... keys) {
		response.addElement("Head").setText("OK");
		Element element = response.addElement("Body").addElement(name);
		for (String key : keys) {
			element.addAttribute(key, values.getString(key));
		}
		return element;
	}

	private static JSONObject attributes(Element element) {
		JSONObject json = new JSONObject();
		for (Object each : element.attributes()) {
			json.put(((Attribute) each).getName(), ((Attribute) each).getValue());
		}
		return json;
	}

	private static JSONArray children(Element element, String name) {
		JSONArray list = new JSONArray();
		for (Object each : element.elements(name)) {
			list.add(attributes((Element) each));
		}
		return list;
	}

	private static String error(String service, String code, String message) {
		Element response = DocumentHelper.createElement("Response");
		if (service != null) {
			response.addAttribute("service", service);
		}
		response.addElement("Head").setText("ERR");
		response.addElement("ERROR").addAttribute("code", code).setText(message);
		return response.asXML();
	}
}
