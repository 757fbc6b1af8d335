/*
 * Each test runs jobs by name through Shop.run and checks both the mall stub and the ERP flags.
 * When the mall refuses a row, for example one with an empty key, the tests expect the flags to
 * stay Y, and for orders they expect the refusal reason stored in uploadmsg. Rows with empty keys
 * stay flagged, so they would be picked up again by later runs of the same job. They are deleted
 * in finally blocks or right after use.
 */
package welneria.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import welneria.Shop;

/** welneria.job 的定时任务：ERP 中标为已变动的行经过程取出，发到商城替身，成功后清除标记 */
@Tag("postgresql")
class MallJobsTest {

	@Test
	void itemStockJobSendsEveryChangedRowPageByPageThenClearsTheFlags() throws Exception {
		// Each of the 150 rows gets qty n, so G-KC150 must show qty 150. Finding both G-KC1 and
		// G-KC150 in the stub shows that neither end of the run was lost between pages.
		Shop.erp("insert into stock(orgid,goodscode,qty,price,changed) select 'ORG-KC', 'G-KC' || n, n, 9.5, 'Y' from generate_series(1, 150) n");
		Shop.run("SendItemStockJob");
		assertEquals("150", Shop.mall("inventoryPrice", "goodscode", "G-KC150").getString("qty"));
		// Price 9.5 is sent as 9.5, without padding.
		assertEquals("9.5", Shop.mall("inventoryPrice", "goodscode", "G-KC1").getString("price"));
		assertEquals("0", Shop.value("select count(*) from stock where orgid = 'ORG-KC' and changed = 'Y'"));
	}

	@Test
	void orderStatusJobClearsTheAcceptedOrdersAndNotesWhyTheMallRefusedTheOthers() throws Exception {
		// The second order has an empty crmbillcode, and the mall refuses it. SO-1 is sent in the
		// same run and is still accepted.
		Shop.erp("insert into ordermt(crmbillcode,opflag,orderstatus,waybillno,changed) values('SO-1','2','已发货','YT001','Y'),('','2','已发货','YT002','Y')");
		try {
			Shop.run("SetOrderStatusJob");
			assertEquals("YT001", Shop.mall("shipmentStatus", "crmbillcode", "SO-1").getString("waybillno"));
			// The accepted order gets changed N and an empty uploadmsg. The refused one keeps Y
			// and records the mall's reason.
			assertEquals("N|", Shop.value("select changed || '|' || uploadmsg from ordermt where crmbillcode = 'SO-1'"));
			assertEquals("Y|单据缺少crmbillcode", Shop.value("select changed || '|' || uploadmsg from ordermt where crmbillcode = ''"));
		} finally {
			Shop.erp("delete from ordermt where crmbillcode = ''");
		}
	}

	@Test
	void memberJobKeepsAllFlagsWhenTheMallRefusesAPage() throws Exception {
		// A member with an empty memberid makes the mall refuse the whole page, so wm-m1 keeps its
		// flag too. Once that row is deleted, the rerun sends wm-m1 and clears its flag.
		Shop.erp("insert into contactdoc(memberid,name,mobile,changed) values('wm-m1','孙八','13900000001','Y'),('','无名','13900000002','Y')");
		Shop.run("SendMemberInfoJob");
		assertEquals("Y", Shop.value("select changed from contactdoc where memberid = 'wm-m1'"));
		Shop.erp("delete from contactdoc where memberid = ''");
		Shop.run("SendMemberInfoJob");
		assertEquals("13900000001", Shop.mall("user", "memberid", "wm-m1").getString("mobile"));
		assertEquals("N", Shop.value("select changed from contactdoc where memberid = 'wm-m1'"));
	}

	@Test
	void retOrderRecipeAndPrescriptionJobsSendEachBillWithItsLines() throws Exception {
		// Each bill has exactly one detail row, which the job must send inside itemInfo.
		Shop.erp("insert into retordermt(billno,crmbillcode,retcode,reason,changed) values(7001,'SO-R1','RT-1','破损','Y')",
				"insert into retorderdt values(7001,'G-R1',2)",
				"insert into recipe(billno,crmbillcode,memberid,doctorid,amount,status,changed) values('CF-7','SO-X','wm-1','DR-1',30,'待结算','Y')",
				"insert into recipedt values('CF-7','G-R2',3,10)",
				"insert into compound values('LF-1','养胃膏','Y')", "insert into compounddt values('LF-1','G-R3',4)");
		Shop.run("SendRetOrderJob");
		Shop.run("SendRecipeJob");
		Shop.run("SendPrescriptionJob");
		assertEquals("G-R1", Shop.mall("retgoods", "billno", "7001").getJSONArray("itemInfo").getJSONObject(0).getString("goodscode"));
		JSONObject recipe = Shop.mall("syncPrescription", "billno", "CF-7");
		// The recipe amount 30 and the line price 10 are both sent as whole numbers.
		assertEquals("30|10", recipe.getString("amount") + "|" + recipe.getJSONArray("itemInfo").getJSONObject(0).getString("price"));
		assertEquals("G-R3", Shop.mall("square", "billno", "LF-1").getJSONArray("itemInfo").getJSONObject(0).getString("goodscode"));
		assertEquals("N|N|N", Shop.value("select (select changed from retordermt where billno = 7001) || '|' || "
				+ "(select changed from recipe where billno = 'CF-7') || '|' || (select changed from compound where billno = 'LF-1')"));
	}

	@Test
	void prescriptionJobKeepsTheFlagsWhenTheMallRefusesTheBatch() throws Exception {
		// A compound with an empty billno makes the mall refuse the batch, so its flag stays Y.
		Shop.erp("insert into compound values('', '无号膏方', 'Y')");
		try {
			Shop.run("SendPrescriptionJob");
			assertEquals("Y", Shop.value("select changed from compound where billno = ''"));
		} finally {
			Shop.erp("delete from compound where billno = ''");
		}
	}

	@Test
	void recipeAndPrescriptionJobsClearTheFlagOfEveryBillTheySend() throws Exception {
		// Three recipes and three compounds are seeded, and all six flags must clear, not just the
		// flag of one bill per batch.
		Shop.erp("insert into recipe(billno,crmbillcode,amount,status,changed) select 'CF-M' || n, 'SO-M' || n, n, '待结算', 'Y' from generate_series(1, 3) n",
				"insert into compound select 'LF-M' || n, '膏方' || n, 'Y' from generate_series(1, 3) n");
		Shop.run("SendRecipeJob");
		Shop.run("SendPrescriptionJob");
		assertNotNull(Shop.mall("syncPrescription", "billno", "CF-M3"));
		assertNotNull(Shop.mall("square", "billno", "LF-M3"));
		assertEquals("0|0", Shop.value("select (select count(*) from recipe where billno like 'CF-M%' and changed = 'Y') || '|' || "
				+ "(select count(*) from compound where billno like 'LF-M%' and changed = 'Y')"));
	}

	@Test
	void valuesAreSentTrimmedAndMemberIdsLowerCased() throws Exception {
		// The trailing spaces in waybillno and memberid must be trimmed, and MEM-A-1 must arrive
		// lower-cased as mem-a-1.
		Shop.erp("insert into ordermt(crmbillcode,opflag,orderstatus,waybillno,changed) values('SO-T1','2','已发货','YT009   ','Y')",
				"insert into contactdoc(memberid,name,mobile,changed) values('MEM-A-1 ','吕','13900000003','Y')");
		Shop.run("SetOrderStatusJob");
		Shop.run("SendMemberInfoJob");
		assertEquals("YT009", Shop.mall("shipmentStatus", "crmbillcode", "SO-T1").getString("waybillno"));
		assertEquals("13900000003", Shop.mall("user", "memberid", "mem-a-1").getString("mobile"));
	}

	@Test
	void workflowJobsSendStartedFlowsFlowsWithTheirNodesApproversAndOpinions() throws Exception {
		// WF-S1 is flagged only by startchanged and WF-W1 only by changed, while WF-W1's node and
		// opinion carry their own flags. Each of the four paths must receive its document, and
		// each flag must be cleared.
		Shop.erp("insert into workflow(wfid,title,starter,source,status,changed,startchanged) values"
				+ "('WF-S1','采购申请','赵六','ERP','审批中','N','Y'),('WF-W1','请款','钱七','商城','审批中','Y','N')",
				"insert into wfnode values('WF-W1','1','张主任','Y')", "insert into wfopinion values('WF-W1','1','张主任','同意','可以','Y')");
		Shop.run("SendStartFlowJob");
		Shop.run("SendWorkFlowJob");
		Shop.run("SendNodePersonJob");
		assertEquals("赵六", Shop.mall("processStart", "wfid", "WF-S1").getString("starter"));
		assertEquals("张主任", Shop.mall("process", "wfid", "WF-W1").getJSONArray("itemInfo").getJSONObject(0).getString("approver"));
		assertEquals("张主任", Shop.mall("processApprove", "wfid", "WF-W1").getString("approver"));
		assertEquals("可以", Shop.mall("processOpinion", "wfid", "WF-W1").getString("opinion"));
		assertEquals("N|N|N|N", Shop.value("select (select startchanged from workflow where wfid = 'WF-S1') || '|' || "
				+ "(select changed from workflow where wfid = 'WF-W1') || '|' || (select changed from wfnode where wfid = 'WF-W1') || '|' || "
				+ "(select changed from wfopinion where wfid = 'WF-W1')"));
	}

	@Test
	void doctorTokerCommissionGoodsOrgAndPharmacyJobsSendTheirChangedRows() throws Exception {
		// DR-S1 has both changed and infochanged set. Org ORG-F1 is flagged by changed, and branch
		// ORG-Y1, with isyd Y, is flagged by ydchanged.
		Shop.erp("insert into doctor(doctorid,name,authstatus,changed,infochanged) values('DR-S1','李医生','已认证','Y','Y')",
				"insert into toker values('TK-1','ORG-T','王五','到店','Y')",
				"insert into commission(billno,memberid,amount,status,changed) values(7101,'wm-c1',12.5,'完成','Y')",
				"insert into goodsdoc(goodscode,goodsname,spec,changed) values('G-D1','维C片','100片','Y')",
				"insert into orgdoc(orgid,orgname,parentid,isyd,address,changed,ydchanged) values('ORG-F1','总部','','N','','Y','N'),"
						+ "('ORG-Y1','一店','ORG-F1','Y','中山路1号','N','Y')");
		// The six jobs run in turn, and each must send its own rows to its own mall path.
		for (String job : new String[] { "SendDoctorStatusJob", "TokerInfoJob", "CompleteCmsJob", "SendItemDocJob", "SendOrgInfoJob", "SendYdOrgJob" }) {
			Shop.run(job);
		}
		assertEquals("已认证", Shop.mall("physicianReturn", "doctorid", "DR-S1").getString("authstatus"));
		assertEquals("到店", Shop.mall("tracertracking", "tokerid", "TK-1").getString("step"));
		assertEquals("12.5", Shop.mall("forwadSuccess", "billno", "7101").getString("amount"));
		assertEquals("100片", Shop.mall("product", "goodscode", "G-D1").getString("spec"));
		assertEquals("总部", Shop.mall("framework", "orgid", "ORG-F1").getString("orgname"));
		assertEquals("中山路1号", Shop.mall("pharmacy", "orgid", "ORG-Y1").getString("address"));
		// 拓客跟踪清除的是拓客的标记，医生信息的标记留待医生信息接口
		assertEquals("N|Y|N|N|N|N|N", Shop.value("select (select changed || '|' || infochanged from doctor where doctorid = 'DR-S1') || '|' || "
				+ "(select changed from toker where tokerid = 'TK-1') || '|' || (select changed from commission where billno = 7101) || '|' || "
				+ "(select changed from goodsdoc where goodscode = 'G-D1') || '|' || (select changed from orgdoc where orgid = 'ORG-F1') || '|' || "
				+ "(select ydchanged from orgdoc where orgid = 'ORG-Y1')"));
	}

	@Test
	void sendJobRunsTheUploadsInOneGo() throws Exception {
		// SendJob on its own must upload both a return bill and a member, then clear both flags.
		Shop.erp("insert into retordermt(billno,crmbillcode,retcode,reason,changed) values(7002,'SO-R2','RT-2','少发','Y')",
				"insert into contactdoc(memberid,name,mobile,changed) values('wm-j1','何十','13700000001','Y')");
		Shop.run("SendJob");
		assertNotNull(Shop.mall("retgoods", "billno", "7002"));
		assertNotNull(Shop.mall("user", "memberid", "wm-j1"));
		assertEquals("N|N", Shop.value("select (select changed from retordermt where billno = 7002) || '|' || "
				+ "(select changed from contactdoc where memberid = 'wm-j1')"));
	}
}
