/*
 * Checks waybill requests for two carriers: getWaybill is called through /formservice with an
 * eCode and a billcode, and YtoGetWaybill also directly. Before all tests, carrier settings and
 * the orders with their packages are inserted once and shared. Each test compares the result with
 * the order the carrier stub took, found by a key built from the billcode.
 */
package weldatra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.artery.Configuration;

import support.Program;

/** GetWaybillService.getWaybill 经 /formservice 按承运商取号；圆通（YtoGetWaybill）与拼多多（PddGetWaybill）由它调用 */
class GetWaybillServiceTest {

	@BeforeAll
	static void orders() throws Exception {
		Carriers.configs();
		// WD-YT1 and WD-YT3 belong to WD-ORG, whose secrets the stub accepts; WD-YT2 belongs to
		// WD-BAD, whose secrets are wrong.
		for (String[] bill : new String[][] { { "WD-YT1", "WD-ORG" }, { "WD-YT2", "WD-BAD" }, { "WD-YT3", "WD-ORG" } }) {
			Program.sql("insert into waybillorder(billcode, entid, orgid, trade_no, order_type, service_type, flag, send_start_time,"
					+ " send_end_time, goods_value, remark, type, name, post_code, phone, mobile, prov, city, address) values ('"
					+ bill[0] + "', 'WD-ENT', '" + bill[1] + "', 'T100', 0, 1, 1, '2024-05-01 09:00:00', '2024-05-01 18:00:00', 34,"
					+ " '易碎', 1, '王五', 100000, '010-7654321', '13700000003', '北京市', '北京市', '示例大街3号')",
					"insert into waybillpackage(billcode, object_id, items, name, mobile, province, city, district, detail) values ('" + bill[0]
							+ "', 'P1', '[{\"name\":\"口罩\",\"count\":3},{\"name\":\"酒精\",\"count\":1}]', '赵六', '13600000004', '浙江省', '杭州市', '西湖区', '示例路4号')");
		}
		// cp_code POSTB and the package's order_channel PDD are the inputs the pdd request is
		// built from.
		Program.sql("insert into waybillorder(billcode, entid, orgid, cp_code, name, phone, mobile, province, city, district, detail)"
				+ " values ('WD-PD1', 'WD-ENT', 'WD-ORG', 'POSTB', '张三', '', '13800000001', '北京市', '北京市', '朝阳区', '示例街1号')",
				"insert into waybillpackage(billcode, object_id, order_channel, items, name, mobile, province, city, district, detail)"
						+ " values ('WD-PD1', 'P1', 'PDD', '[{\"name\":\"口罩\",\"count\":3}]', '赵六', '13600000004', '浙江省', '杭州市',"
						+ " '西湖区', '示例路4号')");
	}

	@Test
	void ytoOrderIsPlacedWithItsSignedXmlToThePackagesRecipient() throws Exception {
		JSONObject result = new JSONObject(Program.service("GetWaybillService.getWaybill", "{\"eCode\":\"yt\",\"billcode\":\"WD-YT1\"}"));

		assertEquals("true", result.getString("success"));
		// The stub's txLogisticID is the billcode with LP in front.
		JSONObject order = Carriers.order("yto", "txLogisticID", "LPWD-YT1");
		assertEquals(order.getString("mailNo"), result.getString("mailNo"));
		assertEquals("WD-YTC", order.getString("clientId"));
		assertEquals("WD-YTCUST", order.getString("customerId"));
		assertEquals("T100", order.getString("tradeNo"));
		assertEquals("王五", order.getString("senderName"));
		assertEquals("易碎", order.getString("remark"));
		sentToThePackagesRecipient(order);
		// 公开的调用同样
		assertEquals("true", new JSONObject(YtoGetWaybill.getWaybill("WD-YT3")).getString("success"));
		sentToThePackagesRecipient(Carriers.order("yto", "txLogisticID", "LPWD-YT3"));
	}

	/** 收件人与物品取自订单的包裹 */
	static void sentToThePackagesRecipient(JSONObject order) throws Exception {
		Element sent = DocumentHelper.parseText(order.getString("xml")).getRootElement();
		Element receiver = sent.element("receiver");
		// The address is the package's district and detail joined without a space, so the receiver
		// comes from waybillpackage, not from the order's own name and address.
		assertEquals("赵六 13600000004 浙江省 杭州市 西湖区示例路4号", receiver.elementText("name") + " " + receiver.elementText("mobile") + " "
				+ receiver.elementText("prov") + " " + receiver.elementText("city") + " " + receiver.elementText("address"));
		String items = "";
		for (Object item : sent.element("items").elements()) {
			items += ((Element) item).elementText("itemName") + "×" + ((Element) item).elementText("number") + " ";
		}
		// Each item adds name×count and a space, so the expected string ends with a space.
		assertEquals("口罩×3 酒精×1 ", items);
	}

	@Test
	void ytoRefusesADigestMadeWithAnotherKey() throws Exception {
		JSONObject result = new JSONObject(YtoGetWaybill.getWaybill("WD-YT2"));

		assertEquals("false", result.getString("success"));
		// S01 is the code expected when the digest was made with another key, and no order may
		// reach the stub.
		assertEquals("S01", result.getString("code"));
		assertEquals(0, Carriers.orders("yto", "txLogisticID", "LPWD-YT2").length());
	}

	@Test
	void pddWaybillIsTakenWithThePostTemplate() throws Exception {
		JSONObject result = new JSONObject(Program.service("GetWaybillService.getWaybill", "{\"eCode\":\"pdd\",\"billcode\":\"WD-PD1\"}"));

		JSONObject module = result.getJSONObject("pdd_waybill_get_response").getJSONArray("modules").getJSONObject(0);
		// The stub keys each pdd order as the cp_code followed by a JSON array of the billcodes.
		JSONObject order = Carriers.order("pdd", "key", "POSTB[\"WD-PD1\"]");
		assertEquals(order.getString("waybill_code"), module.getString("waybill_code"));
		assertEquals("赵六", order.getJSONObject("recipient").getString("name"));
		assertEquals("西湖区", order.getJSONObject("recipient").getJSONObject("address").getString("district"));
		assertEquals(3, order.getJSONObject("package_info").getJSONArray("items").getJSONObject(0).getInt("count"));
		// 2002 is the pdduserid stored in the WD-ORG settings.
		assertEquals(2002, order.getLong("user_id"));
		assertEquals(Configuration.getProperty("milavan.postb"), order.getString("template_url"));
	}
}
