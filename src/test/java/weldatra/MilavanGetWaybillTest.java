/*
 * Calls MilavanGetWaybill.getWaybill for seeded bills and checks two things: the JSON it returns,
 * and the order the carrier stub stored, read back through Carriers.order. The @BeforeAll step
 * runs once for the whole class and seeds two bills that every test reads. WD-CN3 is inserted
 * inside its own test.
 */
package weldatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Program;

class MilavanGetWaybillTest {

	@BeforeAll
	static void orders() throws Exception {
		Carriers.configs();
		// Both bills get the same sender, carrier code and package P1, with an item count of 2 and
		// a cash-on-delivery price of 30. They differ only in orgid: WD-ORG against WD-BAD, and
		// WD-CN2 is the bill the refusal test expects to fail.
		for (String[] bill : new String[][] { { "WD-CN1", "WD-ORG" }, { "WD-CN2", "WD-BAD" } }) {
			Program.sql("insert into waybillorder(billcode, entid, orgid, cp_code, name, phone, mobile, province, city, district, detail)"
					+ " values ('" + bill[0] + "', 'WD-ENT', '" + bill[1] + "', 'ZTO', '张三', '010-1234567', '13800000001',"
					+ " '北京市', '北京市', '朝阳区', '示例街1号')",
					"insert into waybillpackage(billcode, object_id, order_channel, items, name, mobile, province, detail, svc_cod, price)"
					+ " values ('" + bill[0] + "', 'P1', 'TB', '[{\"name\":\"感冒药\",\"count\":2}]', '李四', '13900000002',"
					+ " '上海市', '示例路2号', 'Y', 30)");
		}
	}

	@Test
	void eachPackageGetsOneWaybillNumberKeptForItsTradeOrders() throws Exception {
		JSONObject result = new JSONObject(MilavanGetWaybill.getWaybill("WD-CN1"));

		JSONObject module = result.getJSONArray("waybill_cloud_print_response").getJSONObject(0);
		assertEquals("P1", module.getString("object_id"));
		// The stub stores the order under the carrier code from cp_code followed by a JSON array
		// holding the bill code, so the lookup key is written out literally.
		JSONObject order = Carriers.order("cainiao", "key", "ZTO[\"WD-CN1\"]");
		assertEquals(order.getString("waybill_code"), module.getString("waybill_code"));
		assertEquals("李四", order.getJSONObject("recipient").getString("name"));
		assertEquals("上海市", order.getJSONObject("recipient").getJSONObject("address").getString("province"));
		assertEquals("朝阳区", order.getJSONObject("sender").getJSONObject("address").getString("district"));
		assertEquals(2, order.getJSONObject("package_info").getJSONArray("items").getJSONObject(0).getInt("count"));
		assertEquals("template/zto", order.getString("template_url"));
		assertEquals(1001, order.getLong("user_id"));
		// svc_cod Y with price 30 must reach the stub as service SVC-COD with value 30.0.
		// logistics_services is itself a JSON string, so it is parsed a second time.
		assertEquals(30.0, new JSONObject(order.getString("logistics_services")).getJSONObject("SVC-COD").getDouble("value"));

		// A repeat call for the same bill must return the same waybill code, so a package keeps
		// its number.
		JSONArray again = new JSONObject(MilavanGetWaybill.getWaybill("WD-CN1")).getJSONArray("waybill_cloud_print_response");
		assertEquals(module.getString("waybill_code"), again.getJSONObject(0).getString("waybill_code"));
	}

	@Test
	void theRecipientAddressIsSentWithItsCityAndDistrict() throws Exception {
		Program.sql("insert into waybillorder(billcode, entid, orgid, cp_code, name, phone, mobile, province, city, district, detail)"
				+ " values ('WD-CN3', 'WD-ENT', 'WD-ORG', 'ZTO', '张三', '010-1234567', '13800000001', '北京市', '北京市', '朝阳区', '示例街1号')",
				"insert into waybillpackage(billcode, object_id, order_channel, items, name, mobile, province, city, district, detail)"
				+ " values ('WD-CN3', 'P1', 'TB', '[{\"name\":\"感冒药\",\"count\":1}]', '王五', '13700000003', '浙江省', '杭州市', '西湖区', '示例路3号')");

		MilavanGetWaybill.getWaybill("WD-CN3");

		JSONObject address = Carriers.order("cainiao", "key", "ZTO[\"WD-CN3\"]").getJSONObject("recipient").getJSONObject("address");
		// optString turns a missing city or district into empty text, so the failure shows the
		// joined value instead of throwing.
		assertEquals("杭州市 西湖区", address.optString("city") + " " + address.optString("district"));
	}

	@Test
	void aRefusedRequestAnswersTheGatewayMessage() throws Exception {
		JSONObject result = new JSONObject(MilavanGetWaybill.getWaybill("WD-CN2"));

		// Only the org differs from WD-CN1, and the reply carries the gateway's msg "签名错误" under
		// error_response.
		assertEquals("签名错误", result.getJSONObject("error_response").getString("msg"));
		assertFalse(Carriers.orders("cainiao").toString().contains("WD-CN2"));
	}
}
