/*
 * Drives SFService order operations with the carrier configuration loaded once by
 * Carriers.configs(), then reads the stored order back through Carriers.order. The order helper
 * builds one fixed request whose orgid picks the configuration and whose orderid keys the stored
 * record. Replies are JSON holding a Body element named after the operation, or Head ERR with an
 * ERROR element carrying an @code.
 */
package milavan.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weldatra.Carriers;

class SFServiceTest {

	@BeforeAll
	static void configs() throws Exception {
		Carriers.configs();
	}

	/**
	 * Most fields are empty strings; the two item entries become the stored Cargo list, which the
	 * first test reads by index.
	 */
	private static JSONObject order(String orgid, String orderid) throws Exception {
		JSONObject param = new JSONObject("{\"entid\":\"WD-ENT\",\"j_company\":\"示例科技公司\",\"j_contact\":\"小白\","
				+ "\"j_tel\":\"13800000000\",\"j_mobile\":\"\",\"j_province\":\"北京\",\"j_city\":\"\",\"j_county\":\"海淀区\","
				+ "\"j_address\":\"示例大厦101室\",\"d_company\":\"蜜汁公司\",\"d_contact\":\"蜜汁联系人\",\"d_tel\":\"13211111111\","
				+ "\"d_mobile\":\"\",\"d_province\":\"北京\",\"d_city\":\"\",\"d_county\":\"房山区\",\"d_address\":\"示例小区2号楼\","
				+ "\"pay_method\":\"1\",\"express_type\":\"12\",\"parcel_quantity\":\"1\",\"cargo_length\":\"\",\"cargo_width\":\"\","
				+ "\"cargo_height\":\"\",\"volume\":\"50\",\"cargo_total_weight\":\"0.5\",\"sendstarttime\":\"\",\"is_docall\":\"\","
				+ "\"need_return_tracking_no\":\"\",\"return_tracking\":\"\",\"temp_range\":\"1\",\"remark\":\"备注\","
				+ "\"oneself_pickup_flg\":\"\",\"special_delivery_type_code\":\"\",\"special_delivery_value\":\"\",\"realname_num\":\"\","
				+ "\"routelabelForReturn\":\"0\",\"routelabelService\":\"0\",\"is_unified_waybill_no\":\"0\","
				+ "\"item\":[{\"name\":\"手机\",\"count\":\"1\"},{\"name\":\"苹果\",\"count\":\"2\"}],"
				+ "\"filter_type\":\"1\",\"country\":\"中国\",\"d_country\":\"中国\",\"search_type\":\"1\","
				+ "\"customs_batchs\":\"\",\"agent_no\":\"\",\"consign_emp_code\":\"\",\"source_zone_code\":\"\","
				+ "\"in_process_waybill_no\":\"\",\"children_nos\":\"\",\"waybill_size\":\"\",\"is_gen_eletric_pic\":\"\"}");
		param.put("orgid", orgid);
		param.put("orderid", orderid);
		return param;
	}

	private static String mailno(String reply, String element) throws Exception {
		// Reads Body.<element>.@mailno and throws if the reply is an error, so a refused order
		// fails the test at this point.
		return new JSONObject(reply).getJSONObject("Body").getJSONObject(element).getString("@mailno");
	}

	@Test
	void anOrderIsPlacedSearchedSplitConfirmedAndCancelled() throws Exception {
		JSONObject param = order("WD-ORG", "WD-SO1");
		String mailno = mailno(SFService.OrderService(param), "OrderResponse");
		JSONObject stored = Carriers.order("sf", "orderid", "WD-SO1");
		assertEquals(stored.getString("mailno"), mailno);
		assertEquals("苹果", stored.getJSONArray("Cargo").getJSONObject(1).getString("name"));
		assertEquals("蜜汁联系人", stored.getString("d_contact"));
		// Placing the same orderid a second time is refused with error code 8016 rather than given
		// a new waybill.
		assertEquals("8016", new JSONObject(SFService.OrderService(param)).getJSONObject("ERROR").getString("@code"));

		JSONObject filter = new JSONObject(SFService.orderFilter(param)).getJSONObject("Body").getJSONObject("OrderFilterResponse");
		// After placing, the filter result is 2 and a search returns the mailno the order got.
		assertEquals("2", filter.getString("@filter_result"));
		assertEquals(mailno, mailno(SFService.orderSearch(param), "OrderSearchResponse"));

		// Raising parcel_quantity to 2 makes orderZD return two comma-separated extra numbers
		// under the same main mailno, and the same string is stored as mailno_zd.
		param.put("parcel_quantity", "2");
		JSONObject zd = new JSONObject(SFService.orderZD(param)).getJSONObject("Body").getJSONObject("OrderZDResponse");
		assertEquals(mailno, zd.getString("main_mailno"));
		assertEquals(Carriers.order("sf", "orderid", "WD-SO1").getString("mailno_zd"), zd.getString("mailno_zd"));
		assertEquals(2, zd.getString("mailno_zd").split(",").length);

		param.put("mailno", mailno);
		param.put("dealtype", "1");
		// dealtype 1 confirms, giving res_status 2 and a stored status of 确认; dealtype 2 with
		// orderCancel then sets the status to 取消.
		JSONObject confirmed = new JSONObject(SFService.orderConfirmOrCancel(param)).getJSONObject("Body").getJSONObject("OrderConfirmResponse");
		assertEquals("2", confirmed.getString("@res_status"));
		assertEquals("确认", Carriers.order("sf", "orderid", "WD-SO1").getString("status"));
		param.put("dealtype", "2");
		SFService.orderCancel(param);
		assertEquals("取消", Carriers.order("sf", "orderid", "WD-SO1").getString("status"));
		// Once cancelled, a search for the same order is answered with error code 8019.
		assertEquals("8019", new JSONObject(SFService.orderSearch(param)).getJSONObject("ERROR").getString("@code"));
	}

	@Test
	void anOrderKeepsAmpersandsAndQuotesInItsValues() throws Exception {
		JSONObject param = order("WD-ORG", "WD-SO3");
		// An ampersand and double quotes in values must reach the stored record unchanged.
		param.put("d_company", "Smith & Sons");
		param.put("remark", "请找\"王经理\"签收");
		SFService.OrderService(param);

		JSONObject stored = Carriers.order("sf", "orderid", "WD-SO3");
		assertEquals("Smith & Sons", stored.getString("d_company"));
		assertEquals("请找\"王经理\"签收", stored.getString("remark"));
	}

	@Test
	void aWrongCheckwordIsRefused() throws Exception {
		// Only orgid WD-BAD differs from a normal order; the reply is Head ERR with code 4016 and
		// no record is stored for WD-SO2.
		JSONObject reply = new JSONObject(SFService.OrderService(order("WD-BAD", "WD-SO2")));

		assertEquals("ERR", reply.getString("Head"));
		assertEquals("4016", reply.getJSONObject("ERROR").getString("@code"));
		assertEquals(0, Carriers.orders("sf", "orderid", "WD-SO2").length());
	}
}
