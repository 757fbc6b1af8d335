/*
 * Calls each operation of GY_WebServiceSoapProxy and checks both its return value and the last
 * call that the stub logged at /stub/gy/received. sendBill is checked end to end: orders are
 * inserted, the proxy fills the template from the query and sends the XML with the named
 * operation, and the backsql marks the bill sent.
 */
package export.tempuri;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import support.Program;

/** GY_WebService.asmx 客户端：经 Axis 调用替身 /stub/gy/ 的各类操作，sendBill 按模板组装单据发送 */
class GY_WebServiceSoapProxyTest {

	static GY_WebServiceSoapProxy proxy() {
		Program.url("/");
		return new GY_WebServiceSoapProxy();
	}

	/** 替身最后收到的调用 */
	static JSONObject lastReceived() throws Exception {
		// The log is fetched with a POST, and its last element is the newest call.
		JSONArray received = JSON.parseArray(Program.post("/stub/gy/received", ""));
		return received.getJSONObject(received.size() - 1);
	}

	@Test
	void theOperationsReachTheServiceAndItsAnswersComeBack() throws Exception {
		GY_WebServiceSoapProxy proxy = proxy();
		assertEquals("Hello World", proxy.helloWorld());

		String xml = "<PSFKBussModel><ORDORDERID>GY-1</ORDORDERID></PSFKBussModel>";
		String answer = proxy.orderFeedBack(xml);
		// The answer is the operation name, '#', a number and a colon, followed by the XML echoed
		// back.
		assertTrue(answer.matches("OrderFeedBack#\\d+:" + xml), answer);
		assertEquals(xml, lastReceived().getJSONObject("params").getString("parameterXmlString"));

		// The shipping order number is the enterprise id, a dash and digits.
		assertTrue(proxy.createShpOrderNo("GY-ENT", "天津配送").matches("GY-ENT-\\d+"));
		assertEquals("{\"ENTENTERPRISESID\":\"GY-ENT\",\"ENTNAME\":\"天津配送\"}", lastReceived().getString("params"));

		// GregorianCalendar months count from zero, so the 2 here becomes the month 03 checked
		// below.
		proxy.changeLogisticStatus("GY-S1", "S1", "H1", "和平医院", "E1", "天津配送", "2", new GregorianCalendar(2024, 2, 1, 8, 30));
		JSONObject params = lastReceived().getJSONObject("params");
		assertEquals("2", params.getString("LOGISTICSSTATUS"));
		// Only the date part is compared; the text after T is left unchecked.
		assertTrue(params.getString("STATUSCHAGETIME").startsWith("2024-03-01T"), params.getString("STATUSCHAGETIME"));

		byte[] data = "随货单 GY".getBytes(StandardCharsets.UTF_8);
		// up stores the bytes under a file name, and down returns the same bytes for that name.
		assertTrue(proxy.up(data, "gy-test.txt"));
		assertArrayEquals(data, proxy.down("gy-test.txt"));
	}

	@Test
	void sendBillSendsTheBillFilledFromItsTemplateAndMarksItSent() throws Exception {
		Program.sql("insert into tj_Ord_Order(ORDORDERID, ORDORDERNO, HOSPITALNAME) values ('GYB-1', 'NO-GYB-1', '和平医院'), ('GYB-2', 'NO-GYB-2', '南开医院')",
				"insert into tj_Ord_OrderDetail(ORDORDERDETAILID, ORDORDERID, QUANTITY) values ('GYB-1-1', 'GYB-1', '5'), ('GYB-1-2', 'GYB-1', '7')");
		// The arguments are the operation name, a query with :billnos, the backsql, an empty
		// fourth argument, the root, wrapper and detail tags, then the bill number and the field
		// that holds it.
		String sent = proxy().sendBill("orderFeedBack",
				"select h.ORDORDERID, h.ORDORDERNO, h.HOSPITALNAME, d.ORDORDERDETAILID, d.QUANTITY QUANTITYFEEDBACK from tj_Ord_Order h"
						+ " join tj_Ord_OrderDetail d on d.ORDORDERID = h.ORDORDERID where h.ORDORDERID in (:billnos) order by d.ORDORDERDETAILID",
				"update tj_Ord_Order set ISSEND = 'Y' where ORDORDERID = ?", "", "PSFKBussModel", "OrderDetails", "OrderDetail", "GYB-1", "ORDORDERID");

		// This is the XML the stub received; sendBill's return must end with the same text.
		String xml = lastReceived().getJSONObject("params").getString("parameterXmlString");
		Element bill = DocumentHelper.parseText(xml).getRootElement();
		assertTrue(sent.startsWith("OrderFeedBack#") && sent.endsWith(":" + xml), sent);
		assertEquals("PSFKBussModel", bill.getName());
		assertEquals("和平医院", bill.elementText("HOSPITALNAME"));
		// One OrderDetail is built per joined row, in the query's ORDORDERDETAILID order, with
		// QUANTITY read under its alias QUANTITYFEEDBACK.
		assertEquals(Arrays.asList("GYB-1-1|5", "GYB-1-2|7"), Arrays.asList(
				detail(bill, 0), detail(bill, 1)));
		// Only GYB-1, the bill number passed, is marked Y.
		assertEquals(Arrays.asList("GYB-1|Y", "GYB-2|N"),
				Program.values("select ORDORDERID || '|' || ISSEND from tj_Ord_Order where ORDORDERID like 'GYB-%' order by 1"));
	}

	/**
	 * Returns the i-th OrderDetail as "id|quantity".
	 */
	static String detail(Element bill, int i) {
		Element d = (Element) bill.element("OrderDetails").elements("OrderDetail").get(i);
		return d.elementText("ORDORDERDETAILID") + "|" + d.elementText("QUANTITYFEEDBACK");
	}
}
