/*
 * Runs JobUpLoadBill.upLoad over imeihis trace-code rows and their GspOutMt header. It then checks
 * the uploaded bill, the XML file saved under target/gskbill, and the move of the rows to
 * imeiHisBak. The second test checks that each of two bills is sent with its own header date and
 * time.
 */
package com.briretec.gskclient.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.briretec.gskclient.Platform;

import support.Program;

class JobUpLoadBillTest {

	@Test
	void retailBillsAreBuiltSavedUploadedAndMovedToHistory() throws Exception {
		Platform.orgs();
		// 零售总店供应分店的出库单（209），两个追溯码
		Program.sql("insert into imeihis(serialnum,entid,billno,ruleid,billcode,billsn,orgid,imeino,rfid) values"
				+ "(301,'ENT-GSK','B9','2mz31gqq8tkixyeh','DB009',1,'ORG-GSK','81000019','ORG-B'),"
				+ "(302,'ENT-GSK','B9','2mz31gqq8tkixyeh','DB009',2,'ORG-GSK','81000029','ORG-B')",
				"insert into GspOutMt(entid,billno,dates,ontime) values('ENT-GSK','B9','2018-06-01','10:00:00')");
		// System properties are JVM-wide, so the finally block clears gsk.entType even when upLoad
		// throws; otherwise later tests would see it.
		System.setProperty("gsk.entType", "4");
		try {
			JobUpLoadBill.upLoad("{}");
		} finally {
			System.clearProperty("gsk.entType");
		}
		JSONObject upload = Platform.last("uploadInOutBillInfo");
		JSONObject bill = upload.getJSONObject("body").getJSONArray("uploadInBillInfo").getJSONObject(0);
		// billInOutDate is expected to be GspOutMt's dates and ontime joined by a space.
		// partnerIdRecv is expected to be E-BRANCH for rfid ORG-B once Platform.orgs has run.
		assertEquals("DB009 209 E-BRANCH 2018-06-01 10:00:00", bill.getString("billCode") + " " + bill.getString("dataType") + " "
				+ bill.getString("partnerIdRecv") + " " + bill.getString("billInOutDate"));
		assertTrue(upload.getString("xml").contains("Code=\"81000029\""), upload.getString("xml"));
		// The saved file is named by data type and bill code, as 209_DB009.xml, and its Bill
		// element repeats both.
		assertTrue(new String(Files.readAllBytes(Paths.get("target/gskbill/209_DB009.xml")), "UTF-8").contains("<Bill Name=\"209\" BillID=\"DB009\""));
		// Both of the bill's rows are expected in imeiHisBak and none are expected to be left in
		// imeihis.
		assertEquals("2", Platform.value("select count(*) from imeiHisBak where billcode = 'DB009'"));
		assertEquals("0", Platform.value("select count(*) from imeihis where billcode = 'DB009'"));
	}

	@Test
	void eachBillIsUploadedWithItsOwnInOutDate() throws Exception {
		Platform.orgs();
		// 两张不同日期的出库单（209），前一张上传时须带自己的出入库时间
		Program.sql("insert into imeihis(serialnum,entid,billno,ruleid,billcode,billsn,orgid,imeino,rfid) values"
				+ "(311,'ENT-GSK','B10','2mz31gqq8tkixyeh','DB010',1,'ORG-GSK','81000039','ORG-B'),"
				+ "(312,'ENT-GSK','B11','2mz31gqq8tkixyeh','DB011',1,'ORG-GSK','81000049','ORG-B')",
				"insert into GspOutMt(entid,billno,dates,ontime) values('ENT-GSK','B10','2018-06-02','09:00:00'),"
						+ "('ENT-GSK','B11','2018-06-03','15:00:00')");
		System.setProperty("gsk.entType", "4");
		try {
			JobUpLoadBill.upLoad("{}");
		} finally {
			System.clearProperty("gsk.entType");
		}
		// Every received request is fetched, because the last request may belong to DB011 rather
		// than DB010.
		JSONArray received = new JSONArray(Program.post("/stub/gsk/received", ""));
		String date = null;
		for (int i = 0; i < received.length(); i++) {
			JSONObject body = received.getJSONObject(i).getJSONObject("body");
			// The has check skips requests of other methods, whose bodies lack uploadInBillInfo.
			if (body.has("uploadInBillInfo") && "DB010".equals(body.getJSONArray("uploadInBillInfo").getJSONObject(0).getString("billCode"))) {
				date = body.getJSONArray("uploadInBillInfo").getJSONObject(0).getString("billInOutDate");
			}
		}
		// DB010's own header time is expected here, not DB011's.
		assertEquals("2018-06-02 09:00:00", date);
	}
}
