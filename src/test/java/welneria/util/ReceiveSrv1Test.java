/*
 * Runs eight ReceiveSrv1 handlers in one loop, then checks qryItemStock. Each case must be
 * answered 13, must name its refused key, and must leave the accepted value readable by its SQL.
 * The cases run in a set order because later ones depend on earlier rows: goods S1-G comes from
 * adjustItemSrv, and order S1-O from adjustOrderSrv.
 */
package welneria.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

import support.Program;

/** ReceiveSrv1（SQL Server 版的旧网店接口，ERP 替身为默认的 H2 库）：每批一张好单据、一张检查不过的单据 */
class ReceiveSrv1Test {

	@Test
	void goodDocumentsAreStoredAndRefusedOnesAnswered13() throws Exception {
		// The seeded stock supplies the qty 42 that qryItemStock must return at the end.
		Program.sql("insert into stock(orgid, goodscode, qty, price) values('S1-ORG', 'S1-G', 42, 6)");
		String[][] cases = { // 处理方法，请求，拒收单据的键，存下的值，查它的 SQL
				{ "adjustItemSrv", "{docInfo:[{goodscode:'S1-G',goodsname:'板蓝根',spec:'10袋'},{goodscode:'S1-G2',goodsname:''}]}", "S1-G2",
						"板蓝根", "select goodsname from goodsdoc where goodscode = 'S1-G'" },
				{ "setItemShelfSrv", "{docInfo:[{goodscode:'S1-G',onshelf:'Y'},{goodscode:'S1-G404',onshelf:'Y'}]}", "S1-G404",
						"Y", "select onshelf from goodsdoc where goodscode = 'S1-G'" },
				{ "adjustOwnerSrv", "{docInfo:[{ownerid:'S1-OW',name:'店主',licenseno:'L1'},{ownerid:'S1-OW2',name:'无照',licenseno:''}]}", "S1-OW2",
						"L1", "select licenseno from ownerdoc where ownerid = 'S1-OW'" },
				{ "adjustOrderSrv", "{orderInfo:[{CrmBillCode:'S1-O',memberid:'m1',orgid:'S1-ORG',amount:12,ItemInfo:[{goodscode:'S1-G',qty:2,price:6}],"
						+ "UserInfo:[{name:'张三',mobile:'13900000000',address:'某路1号'}]},{CrmBillCode:'S1-O2',ItemInfo:[{goodscode:'S1-G404'}],UserInfo:[]}]}",
						"S1-O2", "12.00|2.00|张三", "select m.amount || '|' || d.qty || '|' || u.name from ordermt m join orderdt d on d.crmbillcode = m.crmbillcode"
								+ " join orderuser u on u.crmbillcode = m.crmbillcode where m.crmbillcode = 'S1-O'" },
				{ "setOrderStatus", "{orderInfo:[{crmbillcode:'S1-O',orderstatus:'已签收'},{crmbillcode:'S1-O404',orderstatus:'已签收'}]}", "S1-O404",
						"已签收", "select orderstatus from ordermt where crmbillcode = 'S1-O'" },
				{ "errOrderSrv", "{docInfo:[{crmbillcode:'S1-O',errmsg:'地址不详'},{crmbillcode:'S1-O404',errmsg:'?'}]}", "S1-O404",
						"地址不详", "select uploadmsg from ordermt where crmbillcode = 'S1-O'" },
				{ "adjustDeliverySrv", "{docInfo:[{crmbillcode:'S1-O',waybillno:'SF1',carrier:'顺丰'},{crmbillcode:'S1-O404',waybillno:'SF2'}]}", "S1-O404",
						"SF1", "select waybillno from ordermt where crmbillcode = 'S1-O'" },
				{ "RetNoteSrv", "{orderInfo:[{crmbillcode:'S1-O',retcode:'R1',reason:'破损'},{crmbillcode:'S1-O404',retcode:'R2'}]}", "S1-O404",
						"R1", "select retcode from retordermt where crmbillcode = 'S1-O'" } };
		for (String[] c : cases) {
			// Single quotes in the case text are turned into double quotes before the body is
			// posted.
			JSONObject r = JSONObject.fromObject(Program.service("ReceiveSrv1." + c[0], c[1].replace('\'', '"')));
			// When docInfo lists exactly one refused document, only that document is searched for
			// the key. Otherwise the whole reply is searched, which also shows it in the failure
			// message.
			String refused = r.optJSONArray("docInfo") == null || r.getJSONArray("docInfo").size() != 1 ? r.toString()
					: r.getJSONArray("docInfo").getJSONObject(0).toString();
			// Searching for the key in quotes means a longer code that merely starts with it does
			// not count as a match.
			assertEquals("13|true", r.getString("rstFlag") + "|" + refused.contains("\"" + c[2] + "\""), c[0] + ": " + r);
			assertEquals(c[3], Program.value(c[4]), c[0]);
		}
		JSONObject r = JSONObject.fromObject(Program.service("ReceiveSrv1.qryItemStock", "{\"WHOrgId\":\"S1-ORG\",\"GoodsCode\":\"S1-G\"}"));
		assertEquals("42", r.getJSONArray("itemInfo").getJSONObject(0).getString("qty"), r.toString());
	}
}
