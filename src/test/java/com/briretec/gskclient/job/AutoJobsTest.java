/*
 * Tests the four Quartz jobs of the drug-tracing client, run through Program's scheduler. The drug
 * catalogue download is paged by gsk.pageSize, and partners are downloaded separately. Ordinary
 * bills are uploaded with their trace codes, and the code relations are parsed back into imeiDoc.
 * Special-drug bills are uploaded with their transport data. Platform data is seeded with
 * Platform.seed, jobs run through Program.runJob, and results are checked in the platform's
 * request log and in the ERP tables.
 */
package com.briretec.gskclient.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;

import com.briretec.gskclient.Platform;

import support.Program;

class AutoJobsTest {

	@BeforeAll
	static void erp() throws Exception {
		// The seeded organisations supply the electronic codes E-SELF for ORG-GSK and E-BRANCH for
		// ORG-B, which later appear as partner ids.
		Platform.orgs();
	}

	@Test
	void initAutoJobSchedulesTheFourJobsInTheProgramsScheduler() throws Exception {
		Scheduler scheduler = Program.scheduler();
		// In Quartz cron form the fields are seconds, minutes and hours, so the jobs fire daily at
		// 01:00, 01:30, 02:00 and 02:30; trigger names are used exactly as they stand.
		assertEquals("0 0 1 * * ?", ((CronTrigger) scheduler.getTrigger("dwonDrugTrigger", "dwonDrugTriggerGroup")).getCronExpression());
		assertEquals("0 30 1 * * ?", ((CronTrigger) scheduler.getTrigger("downEnttrigger", "downEnttriggerGroup")).getCronExpression());
		assertEquals("0 0 2 * * ?", ((CronTrigger) scheduler.getTrigger("uploadBillTrigger", "uploadBillTriggerGroup")).getCronExpression());
		assertEquals("0 30 2 * * ?", ((CronTrigger) scheduler.getTrigger("uploadSpecBillTrigger", "uploadSpecBillTriggerGroup")).getCronExpression());
	}

	@Test
	void drugCatalogueIsDownloadedPageByPage() throws Exception {
		// Three products with a page size of 2 make two pages: the last request asks for curPage
		// 2, the third product is stored with page 2, and the first with page 1.
		Platform.seed("productList", "[" + product("阿莫西林胶囊", "D1", "00001") + "," + product("甘草片", "D2", "00002") + ","
				+ product("板蓝根颗粒", "D3", "00003") + "]");
		System.setProperty("gsk.pageSize", "2");
		// gsk.pageSize is cleared in finally, so other tests run with the job's default page size.
		try {
			Program.runJob("dwonDrug", "downDrugGroup");
		} finally {
			System.clearProperty("gsk.pageSize");
		}
		assertEquals("2", Platform.last("queryDrugProductList").getJSONObject("body").getString("curPage"));
		// code7_8 is codePrefix followed by resCode, so 86 and 00003 give 8600003.
		assertEquals("板蓝根颗粒", Platform.value("select physicName from alijkDrugInfo where code7_8 = '8600003'"));
		assertEquals("2", Platform.value("select page from alijkDrugInfo where code7_8 = '8600003'"));
		assertEquals("1", Platform.value("select page from alijkDrugInfo where code7_8 = '8600001'"));
		// After the run, the download state for prefix drg reads curPage 0 with isInit Y.
		assertEquals("0Y", Platform.value("select concat(curPage, isInit) from alijkLastDownTime where prefix = 'drg'"));
	}

	private static String product(String name, String baseInfoId, String resCode) {
		return "{\"physicName\":\"" + name + "\",\"approveNo\":\"国药准字" + baseInfoId + "\",\"entName\":\"某药厂\",\"subTypeList\":[{"
				+ "\"drugEntBaseInfoId\":\"" + baseInfoId + "\",\"pkgSpec\":\"10粒/盒\",\"resCodeList\":[{\"pkgRatio\":\"1:10\","
				+ "\"codeLevel\":\"1\",\"codePrefix\":\"86\",\"resCode\":\"" + resCode + "\"}]}]}";
	}

	@Test
	void partnersAreDownloaded() throws Exception {
		// updateDate arrives with a trailing .0, and the stored lastModDate drops it: 2018-05-07
		// 11:00:00.0 becomes 2018-05-07 11:00:00.
		Platform.seed("entPartnerList", "[{\"partnerSeqNo\":\"P1\",\"partnerName\":\"甲医药公司\",\"isEnrollEnt\":\"1\",\"copCode\":\"C1\","
				+ "\"updateDate\":\"2018-05-06 10:00:00.0\"},{\"partnerSeqNo\":\"P2\",\"partnerName\":\"乙药房\",\"isEnrollEnt\":\"0\","
				+ "\"copCode\":\"C2\",\"updateDate\":\"2018-05-07 11:00:00.0\"}]");
		Program.runJob("downEnt", "downEntGroup");
		assertEquals("乙药房 2018-05-07 11:00:00", Platform.value("select entName || ' ' || lastModDate from alijkEntInfo where entInfoSeqNo = 'P2'"));
		// There is one row per partner and a single download-state row for prefix ent.
		assertEquals("1", Platform.value("select count(*) from alijkEntInfo where entInfoSeqNo = 'P1'"));
		assertEquals("1", Platform.value("select count(*) from alijkLastDownTime where prefix = 'ent'"));
	}

	@Test
	void billsAreUploadedMovedToHistoryAndTheirCodesLinked() throws Exception {
		// 调拨出库单：ORG-GSK 调往 ORG-B，一个追溯码；该码尚未建立码关联
		Program.sql("insert into imeihis(serialnum,entid,billno,ruleid,billcode,billsn,orgid,imeino,rfid) values"
				+ "(101,'ENT-GSK','B1','2mz31gqq8tkixyeh','DB001',1,'ORG-GSK','81000001','ORG-B')",
				"insert into GspOutMt(entid,billno) values('ENT-GSK','B1')",
				"insert into gspoutdt(entid,billno,goodsid) values('ENT-GSK','B1','G1')",
				"insert into goodsattr(entid,goodsid) values('ENT-GSK','G1')",
				"insert into imeiDoc(RandomId,GoodsId,IMEINo,EntId,OrgId,angleid,ProdDate,isSubLink) values"
						+ "('R1','G1','81000001','ENT-GSK','ORG-GSK','A1','2018-01-01','N')");
		// The relation puts 81000001 at level 2 with the child 81000002 at level 1. The child is
		// stored with 81000001 as its PElecCode, level 1, and batch L1 taken from produceBatchNo.
		Platform.seed("codeRelation", "[{\"code\":\"81000001\",\"baseInfos\":{\"baseInfo\":[{\"prodseqno\":\"S1\",\"productCode\":\"PC1\","
				+ "\"physicType\":\"1\",\"pkgRatio\":\"1:10\",\"proInfos\":[{\"proInfo\":[{\"produceBatchNo\":\"L1\",\"produceDate\":\"2018-01-01\","
				+ "\"validEndDate\":\"20200101\",\"pkgAmount\":\"10\",\"piatsCode\":\"81000001\"}]}]}]},\"codeRelation\":{\"codeInfoList\":["
				+ "{\"code\":\"81000001\",\"codeLevel\":\"2\",\"parentCode\":\"\"},{\"code\":\"81000002\",\"codeLevel\":\"1\",\"parentCode\":\"81000001\"}]}}]");
		Program.runJob("uploadBill", "uploadBillGroup");

		JSONObject upload = Platform.last("uploadInOutBillInfo");
		JSONObject bill = upload.getJSONObject("body").getJSONArray("uploadInBillInfo").getJSONObject(0);
		// The receiver is the electronic code of ORG-B, taken from the rfid column, and the sender
		// is that of ORG-GSK; this ruleid gives dataType 203.
		assertEquals("DB001 203 E-BRANCH E-SELF", bill.getString("billCode") + " " + bill.getString("dataType") + " "
				+ bill.getString("partnerIdRecv") + " " + bill.getString("partnerIdSend"));
		assertTrue(upload.getString("xml").contains("Name=\"AllocateWareHouseOut\""), upload.getString("xml"));
		assertTrue(upload.getString("xml").contains("Code=\"81000001\""), upload.getString("xml"));
		// A bill the platform accepts leaves imeihis and is kept as one row in imeiHisBak.
		assertEquals("0", Platform.value("select count(*) from imeihis where billcode = 'DB001'"));
		assertEquals("1", Platform.value("select count(*) from imeiHisBak where billcode = 'DB001'"));
		// 解析追溯码：下级码入档，原码标记已建立关联
		assertEquals("81000001 1 L1", Platform.value("select PElecCode || ' ' || CodeLevel || ' ' || batchcode from imeiDoc where IMEINo = '81000002'"));
		// The original code R1 is flagged isSubLink Y, so its relation counts as built.
		assertEquals("Y", Platform.value("select isSubLink from imeiDoc where RandomId = 'R1'"));
	}

	@Test
	void specialDrugBillsAreUploadedWithTheirTransport() throws Exception {
		// 精神药品销售出库单，运输记录由顺丰承运
		Program.sql("insert into imeihis(serialnum,entid,billno,ruleid,billcode,billsn,orgid,imeino,rfid) values"
				+ "(201,'ENT-GSK','B2','4szcn61oa8b0tz79','TY001',1,'ORG-GSK','82000001','C2')",
				"insert into clientdoc(clientid,eleccode) values('C2','E-CLIENT')",
				"insert into GspOutMt(entid,billno) values('ENT-GSK','B2')",
				"insert into gspoutdt(entid,billno,goodsid) values('ENT-GSK','B2','G2')",
				"insert into goodsattr(entid,goodsid,isPsy) values('ENT-GSK','G2','Y')",
				"insert into GspTraRecMt(entid,billno,carrier,transmode) values('ENT-GSK','B2','顺丰','3')");
		// Here rfid C2 names a client, whose eleccode E-CLIENT becomes entIdRecv. The goods
		// flagged isPsy Y make the bill a special-drug bill, and the carrier comes from the
		// GspTraRecMt row.
		Program.runJob("uploadSpecBill", "uploadSpecBillGroup");

		JSONObject upload = Platform.last("autotollUploadSpecBill");
		JSONObject body = upload.getJSONObject("body");
		assertEquals("TY001 201 1 E-CLIENT E-SELF", body.getString("billCode") + " " + body.getString("billType") + " "
				+ body.getString("drugType") + " " + body.getString("entIdRecv") + " " + body.getString("entIdSend"));
		// The carrier becomes trafficker, the seeded transmode 3 comes out as distantType 3, and
		// arriveDays 5 and trafficType 2 are expected as shown.
		assertEquals("顺丰 5 2 3", body.getString("trafficker") + " " + body.getString("arriveDays") + " "
				+ body.getString("trafficType") + " " + body.getString("distantType"));
		assertTrue(upload.getString("xml").contains("Code=\"82000001\""), upload.getString("xml"));
		assertEquals("1", Platform.value("select count(*) from imeiHisBak where billcode = 'TY001'"));
	}

	@Test
	void aBillThePlatformRefusesStaysInImeihis() throws Exception {
		Program.sql("insert into imeihis(serialnum,entid,billno,ruleid,billcode,billsn,orgid,imeino,rfid) values"
				+ "(102,'ENT-GSK','B3','2mz31gqq8tkixyeh','DB002',1,'ORG-GSK','81000009','ORG-B')",
				"insert into GspOutMt(entid,billno) values('ENT-GSK','B3')",
				"insert into gspoutdt(entid,billno,goodsid) values('ENT-GSK','B3','G3')",
				"insert into goodsattr(entid,goodsid) values('ENT-GSK','G3')");
		// 平台登记的识别key密码与本程序的不同
		System.setProperty("gsk.ukeyPwd", "12345678");
		// A ukey password different from the one the platform has registered makes it refuse the
		// upload; the property is cleared in finally.
		try {
			Program.runJob("uploadBill", "uploadBillGroup");
		} finally {
			System.clearProperty("gsk.ukeyPwd");
		}
		// The request with DB002 was still sent, but the refused bill stays in imeihis.
		assertEquals("DB002", Platform.last("uploadInOutBillInfo").getJSONObject("body").getJSONArray("uploadInBillInfo").getJSONObject(0).getString("billCode"));
		assertEquals("1", Platform.value("select count(*) from imeihis where billcode = 'DB002'"));
		// The refused row is deleted so a later uploadBill run does not send it again.
		Program.sql("delete from imeihis where billcode = 'DB002'");
	}
}
