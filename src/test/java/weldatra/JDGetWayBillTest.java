/*
 * Checks that sendWaybill passes a waybill order on to the carrier's stub under the waybill number
 * it got, and that sending the same order again is stopped by the range check without a second
 * order. checkJp, given order data with a wrong secret, must report a gateway error. The order is
 * inserted once before all tests.
 */
package weldatra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Program;

class JDGetWayBillTest {

	@BeforeAll
	static void order() throws Exception {
		Carriers.configs();
		// collection_value 'Y' and price 12.5 should reach the stub as collectionValue 1 and
		// collectionMoney 12.5.
		Program.sql("insert into waybillorder(billcode, entid, orgid, saleplat, orderid, goodstype, warehousecode, receiveaddress,"
				+ " collection_value, senderprovinceid, sendercityid, sendercountyid, sendername, senderaddress, sendermobile,"
				+ " receivename, receivemobile, packagecount, weight, vloumn, goods, goodscount, price) values"
				+ " ('WD-JD1', 'WD-ENT', 'WD-ORG', '0030001', 'WD-JD1', 1, 'WH1', '北京市海淀区示例路2号', 'Y', 1, 72, 2799,"
				+ " '张三', '北京市朝阳区示例街1号', '13800000001', '李四', '13900000002', 1, 1.5, 20, '药品', 2, 12.5)");
	}

	@Test
	void anOrderIsSentOnceUnderTheWaybillNumberItGot() throws Exception {
		JSONObject result = new JSONObject(JDGetWayBill.sendWaybill("WD-JD1"));

		assertEquals("100", result.getString("code"));
		assertEquals("WD-JD1", result.getString("billCode"));
		JSONObject sent = Carriers.order("jd", "orderId", "WD-JD1");
		assertEquals(result.getString("wayBill"), sent.getString("deliveryId"));
		assertEquals("WD-JDC", sent.getString("customerCode"));
		assertEquals("李四", sent.getString("receiveName"));
		assertEquals("北京市海淀区示例路2号", sent.getString("receiveAddress"));
		assertEquals(1, sent.getInt("collectionValue"));
		assertEquals(12.5, sent.getDouble("collectionMoney"));
		assertEquals(2, sent.getInt("goodsCount"));

		// 再次发送：范围校验答已下单，不再接单
		JSONObject again = new JSONObject(JDGetWayBill.sendWaybill("WD-JD1"));
		// code 0 with rCode 150 is the range check's answer for an order already placed; the stub
		// must still hold one order.
		assertEquals("0", again.getString("code"));
		assertEquals("150", again.getString("rCode"));
		assertEquals(1, Carriers.orders("jd", "orderId", "WD-JD1").length());
	}

	@Test
	void theRangeCheckReportsAGatewayError() throws Exception {
		// Reads the settings and order data sendWaybill would use, then spoils the secret so only
		// the signature is wrong.
		JSONObject orderMt = DMLUtil.findWaybillParam("WD-JD1").getJSONObject("orderMt");
		orderMt.put("jdappsecret", "wrong");

		JSONObject result = JDGetWayBill.checkJp(orderMt);

		// code -1 with rCode 19 is the error expected when the stub refuses the signature.
		assertEquals("-1", result.getString("code"));
		assertEquals("19", result.getString("rCode"));
	}
}
