/*
 * Runs the ddjc sync jobs through Program.runJob and checks two things: the requests the platform
 * received, filtered with ddjc.Platform, and the sync flags or statuses left in the database.
 */
package ddjc.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import ddjc.Platform;
import support.Program;

class JobsTest {

	@Test
	void goodsAreSentInBatchesOfTheProcedureUntilNoneIsLeft() throws Exception {
		// The x values 1 to 150 give codes DJ-S1001 to DJ-S1150.
		Program.sql("insert into ddjc_goods(skGoodsCode,goodsName,spec,producer,price) "
				+ "select 'DJ-S' || (1000 + x), '布洛芬片', '0.2g*20片', '乙药厂', 3.5 from system_range(1, 150)");
		Program.runJob("SyncSkuJob", "ddjc");
		// DJ-S1 matches every inserted code as a substring, so all requests carrying these goods
		// are collected.
		JSONArray sent = Platform.received("syncSkuDetails", "DJ-S1");
		int total = 0;
		for (int i = 0; i < sent.length(); i++) {
			total += sent.getJSONObject(i).getJSONArray("items").length();
		}
		// The 150 goods are expected in two requests, with every goods flagged as synced
		// afterwards.
		assertEquals(2, sent.length());
		assertEquals(150, total);
		assertEquals("布洛芬片", sent.getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("goodsName"));
		assertEquals("0", Program.value("select count(*) from ddjc_goods where skGoodsCode like 'DJ-S%' and syncFlag = 0"));
	}

	@Test
	void changedOrderStatusesAreSentOnce() throws Exception {
		// Only DJ-T1 has a status different from its syncStatus, so it is the only one that should
		// be sent.
		Program.sql("insert into ddjc_order(Order_code,status,syncStatus) values('DJ-T1','已发货','已接单'),('DJ-T2','已接单','已接单')");
		Program.runJob("OrderStatusJob", "ddjc");
		JSONArray sent = Platform.received("syncOrderStatus", "DJ-T1");
		assertEquals(1, sent.length());
		JSONArray items = sent.getJSONObject(0).getJSONArray("items");
		assertEquals("已发货", Platform.find(items, "Order_code", "DJ-T1").getString("status"));
		assertEquals("已发货", Program.value("select syncStatus from ddjc_order where Order_code = 'DJ-T1'"));
		assertEquals(0, Platform.received("syncOrderStatus", "DJ-T2").length());
		// A second run is expected to send nothing more for DJ-T1, since its syncStatus now equals
		// its status.
		Program.runJob("OrderStatusJob", "ddjc");
		assertEquals(1, Platform.received("syncOrderStatus", "DJ-T1").length());
	}

	@Test
	void outboundBillsOfEachOrderAreSentWithLinesAndTransportThenStatuses() throws Exception {
		// Order DJ-L1 has two outbound bills. DJ-B1 has two lines and a transport record; DJ-B2
		// has one line and no transport record.
		Program.sql("insert into ddjc_order(Order_code,status,syncStatus) values('DJ-L1','已出库','已接单')",
				"insert into ddjc_outmt(billnumber,Order_code,billdate) values('DJ-B1','DJ-L1','2024-05-02'),('DJ-B2','DJ-L1','2024-05-03')",
				"insert into ddjc_outdt(billnumber,skGoodsCode,batchno,num) values('DJ-B1','SK1','P1',10),('DJ-B1','SK2','P2',20),('DJ-B2','SK1','P3',5)",
				"insert into ddjc_trare(billnumber,company,waybill,trareTime) values('DJ-B1','顺丰','SF001','2024-05-02 10:00')");
		Program.runJob("OrdersJob", "ddjc");
		// One request per order is expected, with each bill as an item that carries its lines in
		// billnumberitems and its transport in logistics.
		JSONArray sent = Platform.received("syncOrderLogistics", "DJ-B1");
		assertEquals(1, sent.length());
		assertEquals("DJ-L1", sent.getJSONObject(0).getString("order_code"));
		JSONArray bills = sent.getJSONObject(0).getJSONArray("items");
		assertEquals(2, bills.length());
		JSONObject b1 = Platform.find(bills, "billnumber", "DJ-B1");
		assertEquals(2, b1.getJSONArray("billnumberitems").length());
		assertEquals("SF001", b1.getJSONArray("logistics").getJSONObject(0).getString("waybill"));
		assertEquals("0", Program.value("select count(*) from ddjc_outmt where Order_code = 'DJ-L1' and syncFlag = 0"));
		// The order's status is also expected to be sent once, and both bills are expected to be
		// flagged.
		assertEquals(1, Platform.received("syncOrderStatus", "DJ-L1").length());
	}
}
