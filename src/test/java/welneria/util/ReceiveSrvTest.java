/*
 * Posts old-shop documents to ReceiveSrv handlers through Shop.call and checks rstFlag, the
 * refused document and the ERP rows written. It also drives BillSrv. addCrmLog sends flagged log
 * rows to the ystrshop stub, one bill per call. qryCrmLog returns one bill's logs as JSON wrapped
 * in a root element.
 */
package welneria.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import support.Program;
import welneria.Shop;

/** 旧版网店发来的单据（/formservice?service=ReceiveSrv.<方法>）与订单日志（BillSrv） */
@Tag("postgresql")
class ReceiveSrvTest {

	@Test
	void ownersAndGoodsAreTakenWhenTheyPassTheChecks() throws Exception {
		JSONObject r = Shop.call("ReceiveSrv.adjustOwnerSrv", "{\"docInfo\":[{\"ownerid\":\"OW-1\",\"name\":\"店主\",\"licenseno\":\"L1\"},"
				+ "{\"ownerid\":\"OW-2\",\"name\":\"无照\",\"licenseno\":\"\"}]}");
		// OW-2 has an empty licenseno and is refused; OW-1 is stored.
		assertEquals("13|OW-2", r.getString("rstFlag") + "|" + r.getJSONArray("docInfo").getJSONObject(0).getString("ownerid"));
		assertEquals("L1", Shop.value("select licenseno from ownerdoc where ownerid = 'OW-1'"));
		assertEquals("0", Shop.call("ReceiveSrv.adjustItemSrv", "{\"docInfo\":[{\"goodscode\":\"G-E1\",\"goodsname\":\"板蓝根\",\"spec\":\"10袋\"}]}").getString("rstFlag"));
		assertEquals("0", Shop.call("ReceiveSrv.setItemShelfSrv", "{\"docInfo\":[{\"goodscode\":\"G-E1\",\"onshelf\":\"Y\"}]}").getString("rstFlag"));
		assertEquals("板蓝根|Y", Shop.value("select goodsname || '|' || onshelf from goodsdoc where goodscode = 'G-E1'"));
		// setItemShelfSrv refuses goods that have no goodsdoc row.
		assertEquals("13", Shop.call("ReceiveSrv.setItemShelfSrv", "{\"docInfo\":[{\"goodscode\":\"G-404\",\"onshelf\":\"Y\"}]}").getString("rstFlag"));
	}

	@Test
	void eachOrderIsStoredWithOnlyItsOwnRecipient() throws Exception {
		Shop.erp("insert into goodsdoc(goodscode,goodsname,price) values('G-E5','甘草片',3)");
		String item = "\"ItemInfo\":[{\"goodscode\":\"G-E5\",\"qty\":1,\"price\":3}]";
		// Both EO5 and EO6 are stored as orders, but only EO5 sent UserInfo, so only EO5 gets an
		// orderuser row.
		assertEquals("0", Shop.call("ReceiveSrv.adjustOrderSrv", "{\"orderInfo\":[{\"CrmBillCode\":\"EO5\",\"memberid\":\"wm-5\",\"amount\":3," + item
				+ ",\"UserInfo\":[{\"name\":\"严\",\"mobile\":\"132\",\"address\":\"东路5号\"}]},"
				+ "{\"CrmBillCode\":\"EO6\",\"memberid\":\"wm-6\",\"amount\":3," + item + "}]}").getString("rstFlag"));
		assertEquals("EO5,EO6|EO5", Shop.value("select string_agg(crmbillcode, ',' order by crmbillcode) || '|' || "
				+ "(select string_agg(crmbillcode, ',') from orderuser where crmbillcode in ('EO5','EO6')) from ordermt where crmbillcode in ('EO5','EO6')"));
	}

	@Test
	void statusErrorsAndDeliveriesChangeTheKnownOrders() throws Exception {
		Shop.erp("insert into ordermt(crmbillcode,orderstatus) values('MO-O7','已发货')");
		// These three handlers each change a different column of the same order, so the final row
		// shows all three changes.
		assertEquals("0", Shop.call("ReceiveSrv.setOrderStatus", "{\"orderInfo\":[{\"crmbillcode\":\"MO-O7\",\"orderstatus\":\"已签收\"}]}").getString("rstFlag"));
		assertEquals("0", Shop.call("ReceiveSrv.errOrderSrv", "{\"docInfo\":[{\"crmbillcode\":\"MO-O7\",\"errmsg\":\"地址不详\"}]}").getString("rstFlag"));
		assertEquals("0", Shop.call("ReceiveSrv.adjustDeliverySrv", "{\"docInfo\":[{\"crmbillcode\":\"MO-O7\",\"waybillno\":\"SF1\",\"carrier\":\"顺丰\"}]}")
				.getString("rstFlag"));
		assertEquals("已签收|地址不详|SF1", Shop.value("select orderstatus || '|' || uploadmsg || '|' || waybillno from ordermt where crmbillcode = 'MO-O7'"));
		JSONObject r = Shop.call("ReceiveSrv.adjustDeliverySrv", "{\"docInfo\":[{\"crmbillcode\":\"MO-404\",\"waybillno\":\"SF2\",\"carrier\":\"顺丰\"}]}");
		// A delivery for an order with no ordermt row is refused and listed.
		assertEquals("13|MO-404", r.getString("rstFlag") + "|" + r.getJSONArray("docInfo").getJSONObject(0).getString("crmbillcode"));
	}

	@Test
	void commissionsAndStockAreLookedUp() throws Exception {
		Shop.erp("insert into commission(billno,memberid,orgid,amount,status) values(7301,'wm-g1','ORG-G',3.5,'完成'),(7302,'wm-g2','ORG-G',1,'完成')",
				"insert into stock(orgid,goodscode,qty,price) values('ORG-Q','G-Q',42,6)");
		// An empty WHOrgId still finds wm-g1's commission in ORG-G, and wm-g2's commission must
		// not be returned.
		JSONObject r = Shop.call("ReceiveSrv.getCommission", "{\"memInfo\":{\"WHOrgId\":\"\",\"memberId\":\"wm-g1\"}}");
		// "[7301]" is fixed text, so this checks only that one item came back with amount 3.5.
		// With any other count, the whole reply becomes the compared value.
		assertEquals("[7301]3.5", r.getJSONArray("itemInfo").size() == 1 ? "[7301]" + r.getJSONArray("itemInfo").getJSONObject(0).getString("amount") : r.toString());
		r = Shop.call("ReceiveSrv.qryItemStock", "{\"WHOrgId\":\"ORG-Q\",\"GoodsCode\":\"G-Q\"}");
		assertEquals("42", r.getJSONArray("itemInfo").getJSONObject(0).getString("qty"));
	}

	@Test
	void orderLogsAreSentOneBillAtATimeAndQueriedBack() throws Exception {
		// AL1 has two log rows and AL2 has one, all flagged Y.
		Shop.erp("insert into crmlog values('AL1','2024-05-01 09:00','已付款','Y'),('AL1','2024-05-01 10:00','已发货','Y'),('AL2','2024-05-02 09:00','已付款','Y')");
		String sent = "";
		// Three calls are made for two bills, yet the stub must hold exactly AL1 then AL2. So each
		// call sends one bill, and the third call sends nothing.
		for (int i = 0; i < 3; i++) {
			Program.service("BillSrv.addCrmLog", "{}");
		}
		JSONArray docs = JSONObject.fromObject(Program.post("/stub/ystrshop/received", "")).getJSONArray("erpdocking/addCrmLog");
		for (int i = 0; i < docs.size(); i++) {
			sent += docs.getJSONObject(i).getString("CrmBillCode") + "|";
		}
		assertEquals("AL1|AL2|", sent);
		String reply = Program.service("BillSrv.qryCrmLog", "{\"CrmBillCode\":\"AL1\"}");
		// The reply is JSON inside <root> and </root>. Cutting off both tags by their length
		// leaves the object.
		JSONObject logs = JSONObject.fromObject(reply.substring("<root>".length(), reply.length() - "</root>".length()));
		// Index 1 of LogInfo must be AL1's later entry, 已发货, so the logs come back in time order.
		assertEquals("AL1|已发货", logs.getString("CrmBillCode") + "|" + logs.getJSONArray("LogInfo").getJSONObject(1).getString("content"));
	}
}
