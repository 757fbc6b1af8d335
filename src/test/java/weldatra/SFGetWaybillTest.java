/*
 * Places a single order through SFGetWaybill.getWaybill for bill WD-SF1. The test checks the reply
 * against the order the carrier stub recorded, looked up by orderid, including the cargo taken
 * from the package items and the services taken from the addedservice JSON column.
 */
package weldatra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import support.Program;

class SFGetWaybillTest {

	@Test
	void orderIsPlacedWithItsCargoAndAddedServices() throws Exception {
		Carriers.configs();
		Program.sql("insert into waybillorder(billcode, entid, orgid, orderid, j_company, j_contact, j_tel, j_province, j_city,"
				+ " j_address, d_contact, d_mobile, d_province, d_city, d_address, pay_method, express_type, parcel_quantity, addedservice)"
				+ " values ('WD-SF1', 'WD-ENT', 'WD-ORG', 'WD-SF1', '示例公司', '张三', '010-1234567', '北京', '北京市', '示例街1号',"
				+ " '李四', '13900000002', '广东省', '深圳市', '示例路2号', '1', '1', '1', '[{\"name\":\"COD\",\"value\":\"100\"}]')",
				"insert into waybillpackage(billcode, object_id, items) values ('WD-SF1', 'P1', '[{\"name\":\"手机\",\"count\":1}]')");

		JSONObject result = new JSONObject(SFGetWaybill.getWaybill("WD-SF1"));

		assertEquals("OK", result.getString("Head"));
		JSONObject order = Carriers.order("sf", "orderid", "WD-SF1");
		// The mail number in the reply sits under the key @mailno and must equal the one the stub
		// assigned.
		assertEquals(order.getString("mailno"), result.getJSONObject("Body").getJSONObject("OrderResponse").getString("@mailno"));
		// custid is in neither inserted row, so it must come from somewhere other than the bill
		// data.
		assertEquals("7551234567", order.getString("custid"));
		assertEquals("示例路2号", order.getString("d_address"));
		assertEquals("手机", order.getJSONArray("Cargo").getJSONObject(0).getString("name"));
		assertEquals("100", order.getJSONArray("AddedService").getJSONObject(0).getString("value"));
	}
}
