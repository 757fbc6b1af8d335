/*
 * Runs ALi service methods through Program.service and checks what reaches the platform or the ERP
 * tables. The upload tests pass an empty argument, then look for fixed bill codes in the request
 * body and fixed trace codes in its xml text. Those values therefore come from data the methods
 * build themselves. erp inserts one own-enterprise row once before all tests.
 */
package com.briretec.gskclient.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.briretec.gskclient.Platform;

import support.Program;

class ALiTest {

	@BeforeAll
	static void erp() throws Exception {
		Program.sql("insert into alijkMyEntInfo(partnerSeqNo,partnerName) values('P9','测试企业')");
	}

	@Test
	void aTestBillIsUploaded() throws Exception {
		Program.service("ALi.aliUploadInOutBillInfo", "");
		JSONObject upload = Platform.last("uploadInOutBillInfo");
		assertEquals("11111", upload.getJSONObject("body").getJSONArray("uploadInBillInfo").getJSONObject(0).getString("billCode"));
		// The xml text is also the failure message, so a mismatch shows the whole document.
		assertTrue(upload.getString("xml").contains("Code=\"83002040002876486007\""), upload.getString("xml"));
		assertTrue(upload.getString("xml").contains("Name=\"ReturnWareHouseOut\""), upload.getString("xml"));
	}

	@Test
	void aTestSpecialDrugBillIsUploaded() throws Exception {
		Program.service("ALi.aliAutotollUploadSpecBill", "");
		JSONObject upload = Platform.last("autotollUploadSpecBill");
		assertEquals("22222 小明 1", upload.getJSONObject("body").getString("billCode") + " "
				+ upload.getJSONObject("body").getString("trafficker") + " " + upload.getJSONObject("body").getString("isSpecially"));
		assertTrue(upload.getString("xml").contains("Code=\"89400040000087905605\""), upload.getString("xml"));
	}

	@Test
	void theUpstreamTestBillIsDownloaded() throws Exception {
		Platform.seed("uperEntChkOutInfo", "[{\"billCode\":\"0001\",\"entSendId\":\"320000000000127972\",\"entSendName\":\"上游药厂\","
				+ "\"drugInfos\":[{\"drugInfoList\":{\"physicName\":\"甘草片\",\"codeInfoList\":[{\"code\":\"84000001\",\"codeLevel\":\"1\"}]}}]}]");
		Program.service("ALi.aliqueryUperEntChkOutInfoWithCode", "");
		// The seeded bill has a single level-1 code, so the download is expected to leave a row
		// keyed by that code carrying the bill code.
		assertEquals("0001", Platform.value("select billCode from alijkUpperOutBill where code = '84000001'"));
	}

	@Test
	void aCodeKnownToTheErpIsAnsweredFromIt() throws Exception {
		// imeiDoc ties the scanned code to goods G6 under angleid A6, and batchcode gives that
		// goods and angleid a batch.
		Program.sql("insert into imeiDoc(RandomId,GoodsId,IMEINo,EntId,OrgId,angleid) values('R6','G6','86000001','ENT-GSK','ORG-GSK','A6')",
				"insert into batchcode(entid,goodsid,angleid,BatchCode) values('ENT-GSK','G6','A6','L6')");
		// The request count is read before the call and compared after it. This shows the code was
		// answered from the ERP tables with no platform request, marked by dataSrc skzy.
		int before = Platform.count();
		JSONObject reply = new JSONObject(Program.service("ALi.aliQueryCodeRelationFromOneCode", "{\"code\":\"86000001\"}"));
		assertEquals("skzy G6", reply.getString("dataSrc") + " " + reply.getString("goodsid"));
		assertEquals(before, Platform.count());
	}
}
