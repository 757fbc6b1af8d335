/*
 * Each test seeds ERP rows flagged changed = 'Y' through Shop.erp, or fills the shop's member feed
 * on a stub, and runs one named job with Shop.run. It then checks what the job sent to the
 * ystrshop stub through Shop.doc, and what it wrote back to the database through Shop.value.
 * Shop.doc finds a sent document by stub, API path, key field and key value, so each assertion
 * ties one job output to one seeded row.
 */
package welneria.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import support.Program;
import welneria.Shop;

/** welneria.util 的定时任务（旧版网店，过程 sp_ystrQuery、sp_ystrExec） */
@Tag("postgresql")
class ShopJobsTest {

	@Test
	void sendInfoJobSendsGoodsReturnsAndCompletedCommissions() throws Exception {
		// Goods, a return order with one line and a commission row with status 完成 are all marked
		// changed, so a single SendInfoJob run is expected to cover all three sends.
		Shop.erp("insert into goodsdoc(goodscode,goodsname,spec,changed) values('G-O1','感冒灵','9袋','Y')",
				"insert into retordermt(billno,crmbillcode,retcode,reason,changed) values(7201,'SO-O9','RT-O','破损','Y')",
				"insert into retorderdt values(7201,'G-O1',1)",
				"insert into commission(billno,memberid,amount,status,changed) values(7202,'wm-o1',8,'完成','Y')");
		Shop.run("SendInfoJob");
		assertEquals("9袋", Shop.doc("ystrshop", "api/adjustItemSrv", "goodscode", "G-O1").getString("spec"));
		assertEquals("G-O1", Shop.doc("ystrshop", "api/RetOrderSrv", "billno", "7201").getJSONArray("itemInfo").getJSONObject(0).getString("goodscode"));
		assertEquals("wm-o1", Shop.doc("ystrshop", "api/completeCms", "billno", "7202").getString("memberid"));
		// The three flags are joined with '||' in one PostgreSQL query, where a null on either
		// side makes the whole result null. A missing row therefore fails this assertion rather
		// than matching.
		assertEquals("N|N|N", Shop.value("select (select changed from goodsdoc where goodscode = 'G-O1') || '|' || "
				+ "(select changed from retordermt where billno = 7201) || '|' || (select changed from commission where billno = 7202)"));
	}

	@Test
	void orderStatusAndItemStockJobsSendToTheShop() throws Exception {
		Shop.erp("insert into ordermt(crmbillcode,opflag,orderstatus,changed) values('SO-O2','3','已签收','Y')",
				"insert into orderdt values('SO-O2','G-O2',2,5)",
				"insert into stock(orgid,goodscode,qty,price,changed) values('ORG-O','G-O2',7,5,'Y')");
		Shop.run("SendOrderStatus");
		Shop.run("SendItemStock");
		assertEquals("G-O2", Shop.doc("ystrshop", "api/setOrderStatus", "crmbillcode", "SO-O2").getJSONArray("itemInfo").getJSONObject(0).getString("goodscode"));
		assertEquals("7", Shop.doc("ystrshop", "api/sendItemStock", "goodscode", "G-O2").getString("qty"));
		assertEquals("N|N", Shop.value("select (select changed from ordermt where crmbillcode = 'SO-O2') || '|' || "
				+ "(select changed from stock where goodscode = 'G-O2')"));
	}

	@Test
	void downloadMemberJobTakesTheShopsMembersChangedSinceTheLastDownload() throws Exception {
		// The stub feed holds two members. The one with an empty mobile is expected to be skipped,
		// and the other is stored with its mobile and lastmodifytime.
		Program.post("/stub/ystrshop/data/memInfo", "[{\"memberid\":\"wm-d1\",\"name\":\"曹\",\"mobile\":\"133\",\"lastmodifytime\":\"2030-01-01 10:00:00\"},"
				+ "{\"memberid\":\"wm-d2\",\"name\":\"许\",\"mobile\":\"\",\"lastmodifytime\":\"2030-01-01 11:00:00\"}]");
		Shop.run("DownloadMemberJob");
		assertEquals("133|2030-01-01 10:00:00", Shop.value("select mobile || '|' || lastmodifytime from contactdoc where memberid = 'wm-d1'"));
		assertNull(Shop.value("select memberid from contactdoc where memberid = 'wm-d2'"));
		assertEquals("", SendInfo.downloadMemberDoc());
	}
}
