/*
 * Checks that YtoGetBillService.ytoGetBill places one carrier order per entry of tx_logisticID and
 * returns the reply for the last entry. It also checks that an orgid without carrier settings gets
 * a failure and nothing is stored.
 */
package milavan.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import weldatra.Carriers;

class YtoGetBillServiceTest {

	/**
	 * Builds one shared order with a sender, a receiver and two item lines; the trailing tids
	 * become the tx_logisticID array, one order per entry.
	 */
	private static JSONObject param(String orgid, String... tids) throws Exception {
		JSONObject param = new JSONObject("{\"entid\":\"WD-ENT\",\"trade_no\":\"T200\",\"service_fee\":0,\"code_splitfee\":0,"
				+ "\"order_type\":0,\"service_type\":1,\"flag\":1,\"send_start_time\":\"2024-05-01 09:00:00\","
				+ "\"send_end_time\":\"2024-05-01 18:00:00\",\"goods_value\":34,\"items_value\":34,\"insurance_value\":0,"
				+ "\"special\":0,\"remark\":\"测试订单\",\"deliver_no\":\"1\",\"type\":1,\"total_value\":34,\"items_weight\":1.5,"
				+ "\"package_or_not\":1,\"order_source\":1,\"agency_fund\":0,"
				+ "\"sender_info\":{\"name\":\"张三\",\"post_code\":100000,\"phone\":\"\",\"mobile\":\"13800000001\",\"prov\":\"北京市\","
				+ "\"city\":\"北京市,海淀区\",\"address\":\"示例路1号\"},"
				+ "\"receiver_info\":{\"name\":\"李四\",\"post_code\":102400,\"phone\":\"\",\"mobile\":\"13900000002\",\"prov\":\"北京市\","
				+ "\"city\":\"北京市,房山区\",\"address\":\"测试大街2号\"},"
				+ "\"items_info\":[{\"name\":\"商品0\",\"number\":1,\"value\":10},{\"name\":\"商品1\",\"number\":2,\"value\":11}]}");
		param.put("orgid", orgid);
		param.put("tx_logisticID", new JSONArray(Arrays.asList(tids)));
		return param;
	}

	@Test
	void eachOrderNumberIsPlacedAndTheLastReplyReturned() throws Exception {
		// Settings are loaded before the call so that WD-ORG resolves to its customer, which is
		// checked below as WD-YTCUST.
		Carriers.configs();

		JSONObject result = new JSONObject(YtoGetBillService.ytoGetBill(param("WD-ORG", "WD-YB1", "WD-YB2")));

		assertEquals("true", result.getString("success"));
		// Each number is stored with an LP prefix, so WD-YB2 becomes LPWD-YB2. Because only the
		// last reply is returned, it carries LPWD-YB2 and that order's stored mailNo.
		assertEquals("LPWD-YB2", result.getString("txLogisticID"));
		assertEquals(Carriers.order("yto", "txLogisticID", "LPWD-YB2").getString("mailNo"), result.getString("mailNo"));
		// The first order is stored as well, with its receiver, trade number, an items count of 2
		// taken from items_info, and the customerId from the organisation's settings.
		JSONObject first = Carriers.order("yto", "txLogisticID", "LPWD-YB1");
		assertEquals("李四", first.getString("receiverName"));
		assertEquals("T200", first.getString("tradeNo"));
		assertEquals(2, first.getInt("items"));
		assertEquals("WD-YTCUST", first.getString("customerId"));
	}

	@Test
	void anOrganisationWithoutSettingsGetsAFailure() throws Exception {
		String result = YtoGetBillService.ytoGetBill(param("WD-NONE", "WD-YB3"));

		// The failure reply is JSON whose first member is success with the string value false.
		assertTrue(result.startsWith("{\"success\":\"false\""), result);
		assertEquals(0, Carriers.orders("yto", "txLogisticID", "LPWD-YB3").length());
	}
}
