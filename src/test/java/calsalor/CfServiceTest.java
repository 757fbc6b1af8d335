/*
 * Tests the remote prescription flow in both directions, with this program acting as ERP, cloud
 * and platform at once. pres.savePres stores a prescription in presCollect under the cloud
 * enterprise. CfService.recPres then pulls it into presmt and presdt for the ERP enterprise and
 * moves the syncdoclogs time forward. pres.findCf and erpGetPlatCf do the same for platform
 * rmtpresmt rows. erpGetGoodsInfo and erpGetGoodsInvInfo push organisations, goods and stock into
 * the platform's rmt tables.
 */
package calsalor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Program;

/**
 * 远程处方：本程序同时是 ERP、云端和平台（cloud.url、plat.url 指向本程序）。
 * ERP 企业 CS-ERP（总控），它在云端/平台的企业为 CS-PEER；开方医生 CS-DOC 属机构 CS-ORG1，该机构默认审方人 CS-PHARM。
 */
class CfServiceTest {

	@BeforeAll
	static void erp() throws Exception {
		// CS-PEER points back to CS-ERP through useentid, which is how rows stored under CS-PEER
		// are tied to the ERP enterprise. pgprice gives CS-G1 its base pack CS-PK1, and pharmOrg
		// gives CS-ORG1 its default reviewer.
		Program.sql("insert into entdoc(entid,useentid,sysmaster) values('CS-ERP',null,'Y'),('CS-PEER','CS-ERP','N')",
				"insert into staffdoc(entid,staffid,staffname) values('CS-ERP','CS-DOC','张医生')",
				"insert into userorg(entid,staffid,orgid) values('CS-ERP','CS-DOC','CS-ORG1')",
				"insert into pharmOrg(orgid,staffid) values('CS-ORG1','CS-PHARM')",
				"insert into pgprice(goodsid,entid,packid,isbase) values('CS-G1','CS-ERP','CS-PK1','Y')");
	}

	private static String prescription(String platentid, String billno, String billcode) {
		// Builds the body sent to pres.savePres: an hz header with the given platform enterprise,
		// bill number and bill code, plus one mx line for CS-G1 with quantity 2. Every other value
		// is fixed, so the assertions can depend on them.
		return "{\"hz\":{\"platentid\":\"" + platentid + "\",\"billno\":\"" + billno + "\",\"billcode\":\"" + billcode
				+ "\",\"entid\":\"CS-ERP\",\"orgid\":\"CS-ORG1\",\"openphyid\":\"CS-DOC\",\"contact\":\"测试患者\",\"dates\":\"2024-05-06\","
				+ "\"ontime\":\"10:00:00\",\"diagnose\":\"感冒\",\"billstate\":0},\"mx\":[{\"billno\":\"" + billno + "\",\"billsn\":1,"
				+ "\"entid\":\"CS-ERP\",\"billsort\":1,\"goodsid\":\"CS-G1\",\"unit\":\"盒\",\"num\":2,\"doctguide\":\"饭后\",\"ispreg\":\"N\"}]}";
	}

	@Test
	void prescriptionSavedInTheCloudIsPulledIntoTheErp() throws Exception {
		// The sync time is reset to an old fixed value, so the run picks up everything stored
		// since then and the test can see the time move.
		Program.sql("delete from syncdoclogs where logtype = '处方' and logcat = '远程审方'",
				"insert into syncdoclogs(logcat,logtype,lastmodifytime) values('远程审方','处方','2000-01-01 00:00:00')");
		assertEquals("OK", Program.service("pres.savePres", prescription("CS-ERP", "9101", "CS-B1")).trim());
		// recPres 只取 10 秒以前存入的处方：当作这张处方一分钟前存入
		Program.sql("update presCollect set createtime = dateadd(minute, -1, createtime) where entid = 'CS-PEER'");

		CfService.recPres();

		// The ERP header takes the doctor's name from staffdoc and the organisation and default
		// reviewer from the seed, with a fixed summary text and isdone N. The line takes the base
		// pack CS-PK1 and gets the organisation as whorgid.
		assertEquals("张医生 CS-ORG1 CS-PHARM 远程诊方单 感冒 N",
				Program.value("select concat_ws(' ',openphy,orgid,auditphy,summaries,diagnose,isdone) from presmt where entid = 'CS-ERP' and billcode = 'CS-B1'"));
		assertEquals("CS-G1 CS-PK1 2.0000 CS-ORG1 CS-B1 饭后",
				Program.value("select concat_ws(' ',goodsid,packid,num,whorgid,rfbillcode,doctguide) from presdt where entid = 'CS-ERP' and billno = 9101"));
		// The pulled bill is flagged Y in rmtpresmt under CS-ERP.
		assertEquals("Y", Program.value("select isdone from rmtpresmt where entid = 'CS-ERP' and billno = 9101"));
		assertTrue(Program.value("select lastmodifytime from syncdoclogs where logtype = '处方'").startsWith("20"));
		// The sync time must have moved away from the reset value.
		assertTrue(!"2000-01-01 00:00:00".equals(Program.value("select lastmodifytime from syncdoclogs where logtype = '处方'")));
	}

	@Test
	void aFailedFetchLeavesTheSyncTimeForTheNextRun() throws Exception {
		Program.sql("delete from syncdoclogs where logtype = '处方' and logcat = '远程审方'",
				"insert into syncdoclogs(logcat,logtype,lastmodifytime) values('远程审方','处方','2000-01-01 00:00:00')");
		String cloud = System.getProperty("cloud.url");
		// 云端连不上
		System.setProperty("cloud.url", "http://localhost:1");
		// With the cloud unreachable, recPres is still expected to return without throwing; the
		// finally block restores cloud.url so later tests reach the cloud again.
		try {
			CfService.recPres();
		} finally {
			System.setProperty("cloud.url", cloud);
		}
		// A failed fetch leaves the sync time at the reset value, so the next run asks for the
		// same window again.
		assertEquals("2000-01-01 00:00:00", Program.value("select lastmodifytime from syncdoclogs where logtype = '处方'"));
	}

	@Test
	void cloudRefusesUnregisteredOrEmptyPrescriptions() throws Exception {
		// A platform enterprise with no registration is answered NORE, and an empty body is
		// answered EMP; neither request stores anything.
		assertEquals("NORE", Program.service("pres.savePres", prescription("CS-NOBODY", "9102", "CS-B2")).trim());
		assertEquals("EMP", Program.service("pres.savePres", "").trim());
		assertEquals("0", Program.value("select count(*) from presCollect where data like '%CS-B2%'"));
	}

	@Test
	void httpsPostRelaysThePrescriptionToTheCloud() throws Exception {
		// httpsPost relays the prescription to the cloud, which stores it under CS-PEER, the
		// enterprise linked to CS-ERP.
		assertEquals("OK", Program.service("pres.httpsPost", prescription("CS-ERP", "9103", "CS-B3")).trim());
		assertEquals("CS-PEER", Program.value("select entid from presCollect where data like '%CS-B3%'"));
	}

	@Test
	void platformPrescriptionsAreFoundAndPulledIntoTheErp() throws Exception {
		Program.sql("insert into rmtpresmt(billno,entid,billcode,orgid,openphyid,contact,dates,ontime,isdone) values"
				+ "(9201,'CS-PEER','CS-P1','CS-ORG1','CS-DOC','平台患者','2024-05-07','09:00:00','N')",
				"insert into rmtpresdt(billno,billsn,entid,billsort,goodsid,unit,num) values(9201,1,'CS-PEER',1,'CS-G1','盒',3)");

		// The platform rows are stored under CS-PEER but are found by querying as CS-ERP together
		// with the organisation.
		JSONArray found = new JSONArray(Program.service("pres.findCf", "{\"entid\":\"CS-ERP\",\"orgid\":\"CS-ORG1\"}").trim());
		assertEquals(1, found.length());
		assertEquals("CS-P1", found.getJSONObject(0).getJSONObject("hz").getString("billcode"));
		assertEquals("CS-G1", found.getJSONObject(0).getJSONArray("mx").getJSONObject(0).getString("goodsid"));

		new CfService().erpGetPlatCf();

		// After the pull the prescription sits in presmt and presdt under CS-ERP with isdone N,
		// and the rmtpresmt row under CS-ERP with the same bill number is flagged Y.
		assertEquals("平台患者 CS-ORG1 N", Program.value("select concat_ws(' ',contact,orgid,isdone) from presmt where entid = 'CS-ERP' and billcode = 'CS-P1'"));
		assertEquals("CS-G1 3.0000", Program.value("select concat_ws(' ',goodsid,num) from presdt where entid = 'CS-ERP' and billno = 9201"));
		assertEquals("Y", Program.value("select isdone from rmtpresmt where entid = 'CS-ERP' and billno = 9201"));
	}

	@Test
	void aPlatformPrescriptionCarriesOnlyItsOwnEnterprisesDetails() throws Exception {
		// Two lines share billno 9301 and billsn 1 but differ in entid, and findCf must return
		// only the CS-PEER line. Details are therefore matched on enterprise as well as bill
		// number.
		Program.sql("insert into rmtpresmt(billno,entid,billcode,orgid,openphyid,contact,dates,ontime,isdone) values"
				+ "(9301,'CS-PEER','CS-P2','CS-ORG2','CS-DOC','平台患者','2024-05-08','09:00:00','N')",
				"insert into rmtpresdt(billno,billsn,entid,billsort,goodsid,unit,num) values(9301,1,'CS-PEER',1,'CS-G1','盒',3),"
				+ "(9301,1,'CS-OTHER',1,'CS-G9','盒',5)");

		JSONArray found = new JSONArray(Program.service("pres.findCf", "{\"entid\":\"CS-ERP\",\"orgid\":\"CS-ORG2\"}").trim());
		assertEquals(1, found.length());
		JSONArray mx = found.getJSONObject(0).getJSONArray("mx");
		assertEquals("1 CS-G1", mx.length() + " " + mx.getJSONObject(0).getString("goodsid"));
	}

	@Test
	void erpOrganisationsGoodsAndStockReachThePlatform() throws Exception {
		Program.sql("insert into orgdoc(entid,orgid,orgName) values('CS-ERP','CS-ORG1','一店')",
				"insert into goodsdoc(entid,goodsid,goodsname) values('CS-ERP','CS-G1','阿莫西林胶囊')",
				"insert into goodsinv(entid,orgid,goodsid,qty) values('CS-ERP','CS-ORG1','CS-G1',12)");

		// Organisations and goods are pushed before stock; rows kept under CS-ERP appear on the
		// platform under CS-PEER.
		CfService.erpGetGoodsInfo();
		CfService.erpGetGoodsInvInfo();

		assertEquals("一店", Program.value("select orgname from rmtorgdoc where entid = 'CS-PEER' and orgid = 'CS-ORG1'"));
		assertEquals("阿莫西林胶囊", Program.value("select goodsname from rmtgoodsdoc where entid = 'CS-PEER' and goodsid = 'CS-G1'"));
		assertEquals("12.0000", Program.value("select qty from rmtgoodsinv where entid = 'CS-PEER' and goodsid = 'CS-G1'"));

		// 再传一次实时库存：平台上该机构该货品的库存被替换，不重复
		Program.sql("update goodsinv set qty = 15 where entid = 'CS-ERP' and goodsid = 'CS-G1'");
		// A second stock push replaces the platform's row for that organisation and goods, so
		// there is one row holding 15 rather than two rows.
		CfService.erpGetGoodsInvInfo();
		assertEquals("1 15.0000", Program.value("select concat_ws(' ',count(*),max(qty)) from rmtgoodsinv where entid = 'CS-PEER' and goodsid = 'CS-G1'"));
	}
}
