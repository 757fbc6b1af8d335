/*
 * Calls SyncSkuDetailsService.recOrder and queryAnnex through Program.service and checks their
 * replies and the stored rows. order builds one order with a chosen number of lines from the ITEM
 * template. The tests drop or blank single fields in it to check that each bad order gets its own
 * error while the valid orders in the same batch are still stored.
 */
package ddjc.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import support.Program;

class SyncSkuDetailsServiceTest {

	/**
	 * The placeholders are the order code, then the line number four times, then the quantity and
	 * the tax amount.
	 */
	static final String ITEM = "{\"Order_code\":\"%s\",\"Order_sn\":\"%d\",\"O_goodsid\":\"G%d\",\"skGoodsCode\":\"SK%d\",\"jdeCodel\":\"J%d\","
			+ "\"O_num\":\"%d\",\"O_taxprice\":\"2.5\",\"O_taxamount\":\"%s\",\"O_rate\":\"0.13\"}";

	static String order(String code, int items) {
		StringBuilder lines = new StringBuilder();
		for (int i = 1; i <= items; i++) {
			// Line i gets quantity i*10 and tax amount i*25. Two lines give quantities 10 and 20
			// and amounts 25 and 50, which sum to the fixed Order_amt of 75.
			lines.append(i > 1 ? "," : "").append(String.format(ITEM, code, i, i, i, i, i * 10, i * 25));
		}
		return "{\"Order_code\":\"" + code + "\",\"Bus_code\":\"B01\",\"Order_date\":\"2024-05-01\",\"Order_contact\":\"张三\","
				+ "\"Order_address\":\"南京路1号\",\"Order_tel\":\"13800000000\",\"Order_amt\":\"75\",\"itemInfo\":[" + lines + "]}";
	}

	static JSONObject recOrder(String body) throws Exception {
		return new JSONObject(Program.service("SyncSkuDetailsService.recOrder", body));
	}

	@Test
	void ordersAreStoredThroughTheProcedureAndMalformedOrdersAnswered() throws Exception {
		JSONObject ok = recOrder("{\"orderInfo\":[" + order("DJ-O1", 2) + "]}");
		assertEquals("0", ok.getString("rstFlag"));
		// Order_amt is expected back with two decimals and status 已接单; O_num comes back with four
		// decimals.
		assertEquals("张三|75.00|已接单", Program.value("select Order_contact || '|' || Order_amt || '|' || status from ddjc_order where Order_code = 'DJ-O1'"));
		assertEquals("[1|SK1|10.0000, 2|SK2|20.0000]", Program.values("select Order_sn || '|' || skGoodsCode || '|' || O_num"
				+ " from ddjc_orderitem where Order_code = 'DJ-O1' order by Order_sn").toString());
		// No DJ- rows are expected to remain in tmp_orderMt once the order is stored.
		assertEquals("0", Program.value("select count(*) from tmp_orderMt where Order_code like 'DJ-%'"));

		// 缺单号的订单逐单答错，同批的其他订单照存
		JSONObject part = recOrder("{\"orderInfo\":[" + order("", 1) + "," + order("DJ-O2", 1) + "]}");
		// rstFlag -10 is expected when some orders fail, with orderInfo listing only the failed
		// ones.
		assertEquals("-10", part.getString("rstFlag"));
		JSONArray errors = part.getJSONArray("orderInfo");
		assertEquals(1, errors.length());
		assertEquals("缺少参数Order_code", errors.getJSONObject(0).getString("errMsg"));
		assertEquals("1", Program.value("select count(*) from ddjc_order where Order_code = 'DJ-O2'"));

		// A body that is not JSON is expected to give -1, and a body without orderInfo is expected
		// to name the missing key.
		assertEquals("-1", recOrder("not json").getString("rstFlag"));
		assertEquals("缺少参数orderInfo", recOrder("{}").getString("errMsg"));
	}

	@Test
	void anOrderLackingBusCodeAndALineLackingONumAreAnsweredAndTheGoodOrdersStored() throws Exception {
		// The Bus_code key is removed in the first round and left empty in the second, and both
		// must be reported the same way.
		String[] busCodes = { "", "\"Bus_code\":\"\"," }; // 先缺 Bus_code，再是空的
		for (int i = 0; i < busCodes.length; i++) {
			// Each replace string must match the template text exactly, here the first line's
			// O_num of 10, or nothing is removed.
			String noBus = order("DJE-B" + i, 1).replace("\"Bus_code\":\"B01\",", busCodes[i]);
			String noNum = order("DJE-N" + i, 1).replace("\"O_num\":\"10\",", "");
			JSONArray errors = recOrder("{\"orderInfo\":[" + noBus + "," + noNum + "," + order("DJE-G" + i, 1) + "]}").getJSONArray("orderInfo");
			String answered = "";
			for (int j = 0; j < errors.length(); j++) {
				answered += errors.getJSONObject(j).getString("Order_code") + " " + errors.getJSONObject(j).getString("errMsg") + ";";
			}
			assertEquals("DJE-B" + i + " 缺少参数Bus_code;DJE-N" + i + " 缺少参数O_num;", answered);
			// The LIKE underscore matches B, N or G, so only this round's good order should be
			// found.
			assertEquals("[DJE-G" + i + "]", Program.values("select Order_code from ddjc_order where Order_code like 'DJE-_" + i + "'").toString());
		}
	}

	@Test
	void annexesAreAnsweredPerGoodsWithTheirQualityBills() throws Exception {
		Program.sql("insert into ddjc_gsp(skGoodsCode,goodsName,approvalNo,licenceNo) values('DJ-A1','阿莫西林胶囊','国药准字H1','L1')",
				"insert into ddjc_gspfj(skGoodsCode,billType,fileUrl) values('DJ-A1','检验报告','http://f/1.jpg'),('DJ-A1','注册证','http://f/2.jpg')");
		// DJ-A1 has data and DJ-A9 has none, so one item is expected while totalCount is expected
		// to be 2.
		JSONObject reply = new JSONObject(Program.service("SyncSkuDetailsService.queryAnnex",
				"{\"items\":{\"skGoodsCode\":[\"DJ-A1\",\"DJ-A9\"]}}"));
		assertEquals("0", reply.getString("rstFlag"));
		assertEquals("2", reply.getString("totalCount"));
		JSONArray items = reply.getJSONArray("items");
		assertEquals(1, items.length());
		assertEquals("国药准字H1", items.getJSONObject(0).getString("approvalNo"));
		assertEquals(2, items.getJSONObject(0).getJSONArray("qualityBills").length());
		// An items object without skGoodsCode is expected to be answered with the missing key's
		// name.
		assertEquals("缺少参数skGoodsCode", new JSONObject(Program.service("SyncSkuDetailsService.queryAnnex", "{\"items\":{}}")).getString("errMsg"));
	}
}
