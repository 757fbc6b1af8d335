/*
 * Tests the three MainService sync calls over the HIS tables: goods into HIS_GOODSDOC, purchase
 * orders into HIS_PURORDER, and deliveries read from HIS_SALEOUT. Each reply is JSON whose
 * result.code is 1 when everything succeeded and -1 when anything failed. Stored rows are read
 * back with Program.value and Program.values.
 */
package norbezo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import support.Program;

class MainServiceTest {

	/**
	 * Throws when the reply lacks a result object or its code string, so a malformed reply fails
	 * the test.
	 */
	static String code(String reply) throws Exception {
		return new JSONObject(reply).getJSONObject("result").getString("code");
	}

	@Test
	void goodsAreStoredReplacingTheSameCodeAndIncompleteGoodsRefused() throws Exception {
		// NB-G2 lacks his_Unit, and a later good lacking only his_Producer is accepted, so NB-G2
		// is refused and the reply is -1. The complete NB-G1 is still stored.
		String reply = MainService.syncGoodsService(new JSONObject("{\"goods\":["
				+ "{\"his_GoodsCode\":\"NB-G1\",\"his_GoodsName\":\"阿莫西林胶囊\",\"his_GoodsSpec\":\"0.25g*24粒\",\"his_Unit\":\"盒\",\"his_Producer\":\"甲药厂\"},"
				+ "{\"his_GoodsCode\":\"NB-G2\",\"his_GoodsName\":\"布洛芬片\",\"his_GoodsSpec\":\"0.2g*20片\"}]}"));
		assertEquals("-1", code(reply));
		assertEquals("阿莫西林胶囊|盒|甲药厂", Program.value("select his_goodsname || '|' || his_unit || '|' || his_producer from HIS_GOODSDOC where his_goodscode = 'NB-G1'"));
		assertEquals("0", Program.value("select count(*) from HIS_GOODSDOC where his_goodscode = 'NB-G2'"));

		// Sending the same code again replaces the row instead of adding one, so values returns a
		// single, new name.
		reply = MainService.syncGoodsService(new JSONObject("{\"goods\":[{\"his_GoodsCode\":\"NB-G1\",\"his_GoodsName\":\"阿莫西林胶囊(新)\",\"his_GoodsSpec\":\"0.5g\",\"his_Unit\":\"盒\"}]}"));
		assertEquals("1", code(reply));
		assertEquals("[阿莫西林胶囊(新)]", Program.values("select his_goodsname from HIS_GOODSDOC where his_goodscode = 'NB-G1'").toString());
		// An object with no goods array gives -1.
		assertEquals("-1", code(MainService.syncGoodsService(new JSONObject("{}"))));
	}

	@Test
	void purchaseOrdersAreStoredOneRowPerLineAndRepeatedOrderCodesRefused() throws Exception {
		// One header with two detail lines is stored as one row per line, and each row repeats the
		// header's date.
		String order = "{\"order\":{\"his_billcode\":\"NB-P1\",\"his_OrderDate\":\"2024-05-01\"},\"detail\":["
				+ "{\"his_GoodsCode\":\"NB-G1\",\"his_Qty\":\"10\",\"his_Price\":\"2.5\"},{\"his_GoodsCode\":\"NB-G2\",\"his_Qty\":\"3\",\"his_Price\":\"8\"}]}";
		assertEquals("1", code(MainService.syncOrderService(new JSONObject("{\"orders\":[" + order + "]}"))));
		// his_qty reads back with four decimals, so 10 becomes 10.0000.
		assertEquals("[2024-05-01|NB-G1|10.0000, 2024-05-01|NB-G2|3.0000]", Program.values("select his_orderdate || '|' || his_goodscode || '|' || his_qty"
				+ " from HIS_PURORDER where his_billcode = 'NB-P1' order by his_goodscode").toString());

		// NB-P2 appears twice in one batch; the duplicate is reported in result.info and neither
		// copy is stored.
		String again = MainService.syncOrderService(new JSONObject("{\"orders\":[" + order.replace("NB-P1", "NB-P2") + "," + order.replace("NB-P1", "NB-P2") + "]}"));
		assertEquals("订单号NB-P2重复,请重新上传", new JSONObject(again).getJSONObject("result").getString("info"));
		assertEquals("0", Program.value("select count(*) from HIS_PURORDER where his_billcode = 'NB-P2'"));
	}

	@Test
	void deliveriesSinceTheLastTimeAreReturnedWithTheirLines() throws Exception {
		// NB-S1 has two lines for NB-H1, NB-S2 belongs to NB-H2, and NB-S3 is for NB-H1 but falls
		// before the cutoff.
		Program.sql("insert into HIS_SALEOUT(billcode,dates,ontime,lastdatetime,his_billcode,goodscode,goodsname,batchno,qty) values"
				+ "('NB-S1','2024-05-02','10:00','2024-05-02 10:00:00','NB-H1','G1','阿莫西林胶囊','P1',10),"
				+ "('NB-S1','2024-05-02','10:00','2024-05-02 10:00:00','NB-H1','G2','布洛芬片','P2',3),"
				+ "('NB-S2','2024-05-03','11:00','2024-05-03 11:00:00','NB-H2','G1','阿莫西林胶囊','P1',1),"
				+ "('NB-S3','2024-04-01','09:00','2024-04-01 09:00:00','NB-H1','G1','阿莫西林胶囊','P0',1)");
		// Filtering by his_billcode after the cutoff keeps only NB-S1, grouped as one order with
		// its header and a detail array of both lines.
		JSONObject byHis = new JSONObject(MainService.syncDeliveryService(new JSONObject("{\"lastdatetime\":\"2024-05-01 00:00:00\",\"his_billcode\":\"NB-H1\"}")));
		assertEquals("1", byHis.getJSONObject("result").getString("code"));
		JSONArray orders = byHis.getJSONArray("orders");
		assertEquals(1, orders.length());
		assertEquals("NB-S1|10:00", orders.getJSONObject(0).getJSONObject("order").getString("billcode") + "|" + orders.getJSONObject(0).getJSONObject("order").getString("ontime"));
		JSONArray lines = orders.getJSONObject(0).getJSONArray("detail");
		assertEquals(2, lines.length());
		assertEquals("NB-H1", lines.getJSONObject(0).getString("his_billcode"));

		// billcode filters by delivery number instead, so only NB-S2 comes back.
		JSONObject byBill = new JSONObject(MainService.syncDeliveryService(new JSONObject("{\"lastdatetime\":\"2024-05-01 00:00:00\",\"billcode\":\"NB-S2\"}")));
		assertEquals("NB-S2", byBill.getJSONArray("orders").getJSONObject(0).getJSONObject("order").getString("billcode"));
		assertEquals(1, byBill.getJSONArray("orders").length());
		// A request without lastdatetime or any filter fails with -1.
		assertEquals("-1", code(MainService.syncDeliveryService(new JSONObject("{}"))));
	}
}
