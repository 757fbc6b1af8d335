/*
 * Each test posts mall documents to a MainAction handler through Shop.call, then checks the reply
 * and the ERP rows. rstFlag is 0 when every document is taken and 13 when some are refused, in
 * which case docInfo lists the refused ones. An empty body gives 10. All tests write to one
 * database, so each one seeds goods, orders and members under its own codes. The last test calls
 * the upload methods directly and checks the mall and old-shop stubs, then the cleared flags.
 */
package welneria.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import welneria.Shop;
import welneria.util.SendInfo;

/** 商城发来的单据经 /formservice?service=MainAction.<方法> 暂存、由过程写入 ERP，应答 {rstFlag, errMsg[, docInfo]}；没有任务调用的上传 */
@Tag("postgresql")
class MainActionTest {

	@Test
	void ordersWhoseGoodsAreKnownAreTakenWithLinesAndReceiversTheOthersAreListed() throws Exception {
		Shop.erp("insert into goodsdoc(goodscode,goodsname,price) values('G-A1','阿莫西林',12.75)");
		// MO-1 names the seeded goods G-A1 and is taken. MO-2 names G-NONE, which has no goodsdoc
		// row, so MO-2 alone is refused.
		JSONObject r = Shop.call("MainAction.adjustOrderSrv", "{\"orderInfo\":[{\"CrmBillCode\":\"MO-1\",\"memberid\":\"wm-1\",\"orgid\":\"ORG-A\","
				+ "\"amount\":25.5,\"ItemInfo\":[{\"goodscode\":\"G-A1\",\"qty\":2,\"price\":12.75}],"
				+ "\"UserInfo\":[{\"name\":\"周九\",\"mobile\":\"13800000009\",\"address\":\"中山路9号\"}]},"
				+ "{\"CrmBillCode\":\"MO-2\",\"memberid\":\"wm-1\",\"orgid\":\"ORG-A\",\"amount\":1,\"ItemInfo\":[{\"goodscode\":\"G-NONE\",\"qty\":1,\"price\":1}],"
				+ "\"UserInfo\":[{\"name\":\"周九\",\"mobile\":\"13800000009\",\"address\":\"中山路9号\"}]}]}");
		// One assertion covers both the flag 13 and the code of the first refused document.
		assertEquals("13|MO-2", r.getString("rstFlag") + "|" + r.getJSONArray("docInfo").getJSONObject(0).getString("crmbillcode"));
		// Numbers come back padded to two decimals: 25.5 becomes 25.50 and qty 2 becomes 2.00. The
		// new order gets status 新订单 and takes its address from UserInfo.
		assertEquals("25.50|新订单|2.00|中山路9号", Shop.value("select m.amount || '|' || m.orderstatus || '|' || d.qty || '|' || u.address "
				+ "from ordermt m join orderdt d on d.crmbillcode = m.crmbillcode join orderuser u on u.crmbillcode = m.crmbillcode where m.crmbillcode = 'MO-1'"));
		// The refused order leaves no ordermt row, and the staging table tmp_ordermt ends up
		// empty.
		assertEquals("0|0", Shop.value("select (select count(*) from ordermt where crmbillcode = 'MO-2') || '|' || (select count(*) from tmp_ordermt)"));
	}

	@Test
	void eachOrderIsStoredWithOnlyItsOwnRecipient() throws Exception {
		Shop.erp("insert into goodsdoc(goodscode,goodsname,price) values('G-H1','甘草片',3)");
		String item = "\"ItemInfo\":[{\"goodscode\":\"G-H1\",\"qty\":1,\"price\":3}]";
		// HO6 carries no UserInfo, so only HO5 may get an orderuser row. This catches one order's
		// receiver being copied to the next. tmp_orderuser must also end up empty.
		assertEquals("0", Shop.call("MainAction.adjustOrderSrv", "{\"orderInfo\":[{\"CrmBillCode\":\"HO5\",\"memberid\":\"wm-5\",\"amount\":3," + item
				+ ",\"UserInfo\":[{\"name\":\"严\",\"mobile\":\"132\",\"address\":\"东路5号\"}]},"
				+ "{\"CrmBillCode\":\"HO6\",\"memberid\":\"wm-6\",\"amount\":3," + item + "}]}").getString("rstFlag"));
		assertEquals("HO5|0", Shop.value("select string_agg(crmbillcode, ',') || '|' || (select count(*) from tmp_orderuser) from orderuser where crmbillcode in ('HO5','HO6')"));
	}

	@Test
	void prescriptionsArePricedFromTheGoodsStoredWithTheirRecipientAndWaitToBeSentBack() throws Exception {
		Shop.erp("insert into goodsdoc(goodscode,goodsname,price) values('G-P1','板蓝根',8)");
		// The prescription line has no price, so the amount comes from goodsdoc: 3 × 8 = 24.00. It
		// is stored with status 待结算 and changed Y, which marks it to be sent back.
		JSONObject r = Shop.call("MainAction.recipePicture", "{\"orderInfo\":[{\"CrmBillCode\":\"MP-1\",\"memberid\":\"wm-2\",\"doctorid\":\"DR-1\","
				+ "\"ItemInfo\":[{\"crmbillcode\":\"MP-1\",\"goodscode\":\"G-P1\",\"qty\":3}],\"UserInfo\":[{\"name\":\"秦\",\"mobile\":\"131\",\"address\":\"解放路3号\"}]}]}");
		assertEquals("0", r.getString("rstFlag"));
		assertEquals("24.00|待结算|Y|解放路3号", Shop.value("select r.amount || '|' || r.status || '|' || r.changed || '|' || u.address "
				+ "from recipe r join orderuser u on u.crmbillcode = r.crmbillcode where r.crmbillcode = 'MP-1'"));
		// Clearing the flag keeps MP-1 out of later uploads. MP-2 then names unknown goods and is
		// answered 13.
		Shop.erp("update recipe set changed = 'N' where crmbillcode = 'MP-1'");
		assertEquals("13", Shop.call("MainAction.recipePicture", "{\"orderInfo\":[{\"CrmBillCode\":\"MP-2\",\"memberid\":\"wm-2\",\"doctorid\":\"DR-1\","
				+ "\"ItemInfo\":[{\"crmbillcode\":\"MP-2\",\"goodscode\":\"G-NONE\",\"qty\":1}]}]}").getString("rstFlag"));
	}

	@Test
	void returnsCancellationsAndSettlementsChangeTheKnownOrders() throws Exception {
		Shop.erp("insert into ordermt(crmbillcode,orderstatus) values('MO-R1','已发货'),('MO-C1','新订单')",
				"insert into recipe(billno,crmbillcode,status) values('CF-S1','MS-1','待结算')");
		// MO-R1 exists and gets a retordermt row under retcode RT-9. MO-404 has no ordermt row and
		// is the one listed as refused.
		JSONObject r = Shop.call("MainAction.RetNoteSrv", "{\"orderInfo\":[{\"crmbillcode\":\"MO-R1\",\"retcode\":\"RT-9\",\"reason\":\"不要了\"},"
				+ "{\"crmbillcode\":\"MO-404\",\"retcode\":\"RT-8\",\"reason\":\"x\"}]}");
		assertEquals("13|MO-404", r.getString("rstFlag") + "|" + r.getJSONArray("docInfo").getJSONObject(0).getString("crmbillcode"));
		assertEquals("MO-R1|不要了", Shop.value("select crmbillcode || '|' || reason from retordermt where retcode = 'RT-9'"));
		assertEquals("0", Shop.call("MainAction.setOrderStatusCancel", "{\"orderInfo\":[{\"crmbillcode\":\"MO-C1\",\"orderstatus\":\"已取消\"}]}").getString("rstFlag"));
		assertEquals("已取消", Shop.value("select orderstatus from ordermt where crmbillcode = 'MO-C1'"));
		// recStatus matches on crmbillcode MS-1, yet the row it changes is the recipe whose billno
		// is CF-S1.
		assertEquals("0", Shop.call("MainAction.recStatus", "{\"orderInfo\":[{\"crmbillcode\":\"MS-1\",\"status\":\"已结算\"}]}").getString("rstFlag"));
		assertEquals("已结算", Shop.value("select status from recipe where billno = 'CF-S1'"));
		// The returns staging table is emptied after processing.
		assertEquals("0", Shop.value("select count(*) from tmp_retnote"));
	}

	@Test
	void flowsStartedAndApprovedInTheMallAreRecordedAndTheOpinionsSentBack() throws Exception {
		// A flow started in the mall is stored with source 商城. The opinion from its approval
		// result is forwarded to the mall stub at processOpinion. The stored opinion ends with
		// changed N, so the opinion jobs do not send it again.
		JSONObject r = Shop.call("MainAction.recStartFlow", "{\"docInfo\":{\"wfid\":\"WF-M1\",\"title\":\"请假\",\"starter\":\"陈\"}}");
		assertEquals("0", r.getString("rstFlag"));
		assertEquals("请假|商城", Shop.value("select title || '|' || source from workflow where wfid = 'WF-M1'"));
		r = Shop.call("MainAction.recWorkResult", "{\"docInfo\":[{\"wfid\":\"WF-M1\",\"nodeid\":\"1\",\"approver\":\"吴\",\"result\":\"同意\",\"opinion\":\"准假\"}]}");
		assertEquals("0", r.getString("rstFlag"));
		assertEquals("准假", Shop.mall("processOpinion", "wfid", "WF-M1").getString("opinion"));
		assertEquals("N", Shop.value("select changed from wfopinion where wfid = 'WF-M1'"));
		// A result for the unknown flow WF-404 is refused.
		assertEquals("13", Shop.call("MainAction.recWorkResult", "{\"docInfo\":[{\"wfid\":\"WF-404\",\"nodeid\":\"1\",\"approver\":\"吴\",\"result\":\"同意\","
				+ "\"opinion\":\"\"}]}").getString("rstFlag"));
	}

	@Test
	void doctorsMembersAndCommissionRequestsAreTakenWhenTheyPassTheChecks() throws Exception {
		// DR-A2 has an empty certno and hospital and is refused. DR-A1 is stored with authstatus
		// 待审核.
		JSONObject r = Shop.call("MainAction.doctorInfo", "{\"docInfo\":[{\"doctorid\":\"DR-A1\",\"name\":\"郑医生\",\"certno\":\"110\",\"hospital\":\"一院\"},"
				+ "{\"doctorid\":\"DR-A2\",\"name\":\"无证\",\"certno\":\"\",\"hospital\":\"\"}]}");
		assertEquals("13|DR-A2", r.getString("rstFlag") + "|" + r.getJSONArray("docInfo").getJSONObject(0).getString("doctorid"));
		assertEquals("待审核", Shop.value("select authstatus from doctor where doctorid = 'DR-A1'"));
		// smMemberdoc and adjustMemInfo both write contactdoc, with datatype 0 and 1 respectively.
		// The check at the end of this group reads both values together.
		assertEquals("0", Shop.call("MainAction.smMemberdoc", "{\"memInfo\":[{\"memberid\":\"wm-s0\",\"name\":\"冯\",\"mobile\":\"137\",\"orgid\":\"ORG-A\"}]}")
				.getString("rstFlag"));
		assertEquals("0", Shop.call("MainAction.adjustMemInfo", "{\"memInfo\":[{\"memberid\":\"wm-s1\",\"name\":\"卫\",\"mobile\":\"136\",\"orgid\":\"ORG-A\"}]}")
				.getString("rstFlag"));
		assertEquals("0|1", Shop.value("select (select datatype from contactdoc where memberid = 'wm-s0') || '|' || "
				+ "(select datatype from contactdoc where memberid = 'wm-s1')"));
		// A member with an empty mobile and orgid fails the check.
		assertEquals("13", Shop.call("MainAction.adjustMemInfo", "{\"memInfo\":[{\"memberid\":\"wm-s2\",\"name\":\"蒋\",\"mobile\":\"\",\"orgid\":\"\"}]}")
				.getString("rstFlag"));
		// The request has no orgid, yet the stored commission gets ORG-A, which matches wm-s1's
		// contactdoc row. Amount 50 is stored as 50.00 with status 申请. The unknown member wm-404
		// is refused.
		assertEquals("0", Shop.call("MainAction.commissionRequest", "{\"memInfo\":{\"gzid\":\"GZ-1\",\"memberid\":\"wm-s1\",\"amount\":\"50\"}}").getString("rstFlag"));
		assertEquals("50.00|申请|ORG-A", Shop.value("select amount || '|' || status || '|' || orgid from commission where memberid = 'wm-s1'"));
		assertEquals("13", Shop.call("MainAction.commissionRequest", "{\"memInfo\":{\"gzid\":\"GZ-2\",\"memberid\":\"wm-404\",\"amount\":\"5\"}}").getString("rstFlag"));
	}

	@Test
	void aRequestWithoutBodyIsAnswered10() throws Exception {
		// An empty body is answered 10 with a message asking for POST.
		JSONObject r = Shop.call("MainAction.adjustMemInfo", "");
		assertEquals("10|请使用POST方法提交数据！", r.getString("rstFlag") + "|" + r.getString("errMsg"));
	}

	@Test
	void theUploadsNoJobRunsSendDoctorsRostersOnlineCustomersAndErrorOrders() throws Exception {
		// Each seeded row has its flag set to Y. After the four uploads, every document must
		// appear in a stub and all three flags must read N.
		Shop.erp("insert into doctor(doctorid,name,hospital,infochanged) values('DR-I1','韩医生','二院','Y')",
				"insert into docschedule values('PB-1','DR-I1','2024-05-01','Y')", "insert into docscheduledt values('PB-1','上午',20)",
				"insert into contactdoc(memberid,name,mobile,tokerchanged) values('wm-t1','杨','135','Y')",
				"insert into ordermt(crmbillcode,uploadmsg) values('MO-E9','缺货')");
		// sendDoctorInfo and sendDocSchedule are static, syncOnlineToker needs an instance, and
		// SendInfo.SendErrOrder posts to the ystrshop stub instead of the mall.
		MainAction.sendDoctorInfo();
		MainAction.sendDocSchedule();
		new MainAction().syncOnlineToker();
		SendInfo.SendErrOrder();
		// The doctor goes to path inventoryPrice and the schedule to retgoods. The schedule's
		// detail row travels in itemInfo, with the count 20 sent as num.
		assertEquals("二院", Shop.mall("inventoryPrice", "doctorid", "DR-I1").getString("hospital"));
		assertEquals("20", Shop.mall("retgoods", "docschid", "PB-1").getJSONArray("itemInfo").getJSONObject(0).getString("num"));
		assertNotNull(Shop.mall("user", "memberid", "wm-t1"));
		// The order's uploadmsg reaches the old shop stub as errmsg.
		assertEquals("缺货", Shop.doc("ystrshop", "api/errOrderSrv", "crmbillcode", "MO-E9").getString("errmsg"));
		assertEquals("N|N|N", Shop.value("select (select infochanged from doctor where doctorid = 'DR-I1') || '|' || "
				+ "(select changed from docschedule where docschid = 'PB-1') || '|' || (select tokerchanged from contactdoc where memberid = 'wm-t1')"));
	}
}
