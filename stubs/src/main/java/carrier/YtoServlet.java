package carrier;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;

/**
 * 圆通电子面单下单接口的替身（stand-in），/stub/yto/*。
 * 表单参数 logistics_interface（RequestOrder 报文）、data_digest、clientId；摘要 Base64(MD5(报文 + 合作密钥))
 * 用设置 stub.yto.partnerId 核对。每个 txLogisticID 编一个运单号 mailNo 并存下订单，同一客户同一 txLogisticID
 * 再下单时给原单号；应答 Response 报文（success、code、mailNo）。
 */
public class YtoServlet extends CarrierServlet {

	@Override
	protected String answer(Map<String, String> form) {
		String xml = String.valueOf(form.get("logistics_interface"));
		if (!Http.digest(xml, Configuration.getProperty("stub.yto.partnerId")).equals(form.get("data_digest"))) {
			return reply(null, "S01", "非法的数据签名");
		}
		Element order;
		try {
			order = DocumentHelper.parseText(xml).getRootElement();
		} catch (DocumentException e) {
			return reply(null, "S02", "报文格式错误：" + e.getMessage());
		}
		String key = order.elementText("clientID") + "/" + order.elementText("txLogisticID");
		JSONObject stored = find("key", key);
		if (stored == null) {
			stored = new JSONObject();
			stored.put("key", key);
			stored.put("mailNo", next("YT"));
			stored.put("clientId", form.get("clientId"));
			stored.put("xml", xml);
			for (Object child : order.elements()) {
				Element e = (Element) child;
				stored.put(e.getName(), e.elements().isEmpty() ? e.getTextTrim() : e.elements().size());
			}
			stored.put("senderName", order.element("sender").elementText("name"));
			stored.put("receiverName", order.element("receiver").elementText("name"));
			orders.add(stored);
		}
		return reply(stored, "200", null);
	}

	private static String reply(JSONObject order, String code, String reason) {
		Document doc = DocumentHelper.createDocument();
		Element response = doc.addElement("Response");
		response.addElement("logisticProviderID").setText("YTO");
		if (order != null) {
			response.addElement("txLogisticID").setText(order.getString("txLogisticID"));
			response.addElement("clientID").setText(order.getString("clientID"));
			response.addElement("mailNo").setText(order.getString("mailNo"));
		}
		response.addElement("code").setText(code);
		response.addElement("success").setText(String.valueOf(order != null));
		if (reason != null) {
			response.addElement("reason").setText(reason);
		}
		return response.asXML();
	}
}
