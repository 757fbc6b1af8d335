/*
 * Tests the bill upload services through Program.service against rows that bills inserts once for
 * the class. Those rows are bill headers in several bill tables, imeihis codes tied to each bill,
 * and the org, supplier, client, staff and goods records that supply electronic codes and names.
 * The tests read back either query replies or the tables that the services move rows between.
 * uploadedCodesMoveToHistory works on entid BH, so its moves leave alone the BU rows the other
 * tests read.
 */
package galvoNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Program;

class BillUploadTest {

	@BeforeAll
	static void bills() throws Exception {
		// Each imeihis row ties a code (imeino) to a bill through entid and billno. ruleid sorts
		// it into a bill kind, and rfid names the supplier or client whose elecCode the queries
		// look up.
		Program.sql("insert into orgdoc(entid,orgid,elecCode) values('BU','O1','ORG-EC')",
				"insert into supplydoc(entid,suppliersid,elecCode) values('BU','SUP','SUP-EC')",
				"insert into clientdoc(clientid,eleccode) values('CLI','CLI-EC')",
				"insert into staffdoc(entid,staffid,staffcode,staffname,idcard) values('BU','S1','001','张三','ID1'),('BU','S2','002','李四','ID2')",
				"insert into goodsattr(entid,goodsid,ElecGoodsCode) values('BU','GN','E1')",
				"insert into goodsattr(entid,goodsid,ElecGoodsCode,isPsy) values('BU','GP','E2','Y')",
				// 采购入库（102）
				"insert into gspinmt(entid,billno,dates,ontime) values('BU','IN1','2019-04-01','09:00:00')",
				"insert into imeihis(serialnum,entid,billno,ruleid,billcode,billsn,orgid,imeino,rfid) values"
						+ "(1,'BU','IN1','33gcok966lm9ksox','JH01',1,'O1','M1','SUP'),(2,'BU','IN1','33gcok966lm9ksox','JH01',2,'O1','M2','SUP')",
				// 零售（321）
				"insert into trbillmt(entid,billno,busitype,caozy,idcard,dates,ontime) values('BU','TR1',0,'S1','CUST','2019-04-02','10:00:00')",
				"insert into imeihis(serialnum,entid,billno,ruleid,billcode,billsn,orgid,imeino) values(3,'BU','TR1','0ohgoz1220anix5l','LS01',1,'O1','M3')",
				// 销售出库：普通药与精神药品各一单
				"insert into gspoutmt(entid,billno) values('BU','OUT1'),('BU','OUT2')",
				"insert into gspoutdt(entid,billno,goodsid) values('BU','OUT1','GN'),('BU','OUT2','GP')",
				"insert into GspTraRecMt(entid,billno,carrier,transmode) values('BU','OUT2','顺丰','1')",
				"insert into imeihis(serialnum,entid,billno,ruleid,billcode,billsn,orgid,imeino,rfid) values"
						+ "(4,'BU','OUT1','3zijcd5y070deql1','XS01',1,'O1','M4','CLI'),(5,'BU','OUT2','4szcn61oa8b0tz79','XS02',1,'O1','M5','CLI')",
				// 精神药品报损销毁
				"insert into GspDestroy(entid,billno,goodsid,suppliersid,caozy,InspStId,DestReason) values('BU','DS1','GP','SUP','S1','S2','过期')",
				"insert into imeihis(serialnum,entid,billno,ruleid,billcode,billsn,orgid,imeino) values(6,'BU','DS1','3u6bxinkbp7ladtu','XH01',1,'O1','M6')");
	}

	@Test
	void billEventsAreBuiltForEachRule() throws Exception {
		// The reply lists destroy code M6, the inbound codes M1 and M2, then retail code M3; the
		// sales-out codes M4 and M5 do not appear.
		JSONObject reply = JSONObject.fromObject(Program.service("test.queryBill", "{\"entid\":\"BU\",\"orgid\":\"O1\"}"));
		JSONArray rows = reply.getJSONArray("data");
		StringBuilder events = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			events.append(rows.getJSONObject(i).getString("eventname")).append(rows.getJSONObject(i).getString("code")).append(' ');
		}
		assertEquals("205M6 102M1 102M2 321M3 ", events.toString());
		// Index 1 is M1, the first inbound code.
		JSONObject in = rows.getJSONObject(1);
		// corporderid is the billcode, fromcorpid is the elecCode of the supplier named by rfid,
		// and dates comes from gspinmt.
		assertEquals("JH01|SUP-EC|2019-04-01", in.getString("corporderid") + "|" + in.getString("fromcorpid") + "|" + in.getString("dates"));
		JSONObject retail = rows.getJSONObject(3);
		// For retail, the sender is the org's elecCode, customerid is the bill's idcard, and actor
		// is the staffname of caozy S1.
		assertEquals("ORG-EC|CUST|张三", retail.getString("fromcorpid") + "|" + retail.getString("customerid") + "|" + retail.getString("actor"));
	}

	@Test
	void ordinaryAndSpecialDrugBillsAreListedApart() throws Exception {
		// response holds the array as JSON text, so it is parsed a second time.
		JSONArray bills = JSONArray.fromObject(JSONObject.fromObject(Program.service("test.queryUploadBill",
				"{\"entid\":\"BU\",\"orgid\":\"O1\"}")).getString("response"));
		// Only OUT1 is listed, since its goods GN is not marked isPsy; OUT2 carries GP, marked Y,
		// and appears in the special list instead.
		assertEquals(1, bills.size());
		assertEquals("XS01|ORG-EC|CLI-EC", bills.getJSONObject(0).getString("billcode") + "|"
				+ bills.getJSONObject(0).getString("fromcorpid") + "|" + bills.getJSONObject(0).getString("tocorpid"));

		JSONArray special = JSONArray.fromObject(JSONObject.fromObject(Program.service("test.queryUploadSpcBill",
				"{\"entid\":\"BU\",\"orgid\":\"O1\"}")).getString("response"));
		// The special list holds the sale OUT2 and the destruction DS1, in that order.
		assertEquals(2, special.size());
		// trafficker and distanttype come from the carrier and transmode of GspTraRecMt.
		assertEquals("XS02|顺丰|1", special.getJSONObject(0).getString("billcode") + "|"
				+ special.getJSONObject(0).getString("trafficker") + "|" + special.getJSONObject(0).getString("distanttype"));
		JSONObject destroy = special.getJSONObject(1);
		// The actor is caozy S1 and the checker is InspStId S2, each given with the idcard from
		// staffdoc.
		assertEquals("XH01|张三|ID1|李四|ID2|过期", destroy.getString("billcode") + "|" + destroy.getString("destroyactor") + "|"
				+ destroy.getString("destroyactorcert") + "|" + destroy.getString("destroychecker") + "|"
				+ destroy.getString("destroycheckercert") + "|" + destroy.getString("destroyreasondes"));
	}

	@Test
	void uploadedCodesMoveToHistory() throws Exception {
		// Rows for BH: two codes under HB01 and one under HB02.
		Program.sql("insert into imeihis(serialnum,entid,billno,ruleid,billcode,orgid,imeino) values"
				+ "(7,'BH','H1','r','HB01','O1','N1'),(8,'BH','H1','r','HB01','O1','N2'),(9,'BH','H2','r','HB02','O1','N3')");
		// Every HB01 row moves from imeihis to imeiHisBak, and the HB02 row N3 stays.
		Program.service("test.write2His", "{\"billCode\":\"HB01\",\"entid\":\"BH\"}");
		assertEquals(Arrays.asList("N3"), Program.values("select imeino from imeihis where entid = 'BH'"));
		assertEquals(Arrays.asList("N1", "N2"), Program.values("select imeino from imeiHisBak where entid = 'BH' order by imeino"));

		// tranHis moves the rows that match the keyfields of each data entry, here billno H2 with
		// entid BH.
		JSONObject reply = JSONObject.fromObject(Program.service("test.tranHis", "{\"tbname\":\"imeihis\",\"histbname\":\"imeiHisBak\","
				+ "\"keyfields\":\"billno,entid\",\"data\":[{\"billno\":\"H2\",\"entid\":\"BH\"}]}"));
		assertEquals("200", reply.getString("response_code"));
		assertEquals("0", Program.value("select count(*) from imeihis where entid = 'BH'"));
		assertEquals("H2|HB02|N3", Program.value("select billno || '|' || billcode || '|' || imeino from imeiHisBak where imeino = 'N3'"));
	}

	@Test
	void theUploadXmlIsMadeFromTheCallersQuery() throws Exception {
		// :billnos takes JH01, so M1 and M2 are selected; the field entries name the query columns
		// that hold the code, the order id and the act date.
		String xml = Program.service("galvoNor.makeUploadXml", "{\"sql\":\"select 'SalesWareHouseOut' name, 'WareHouseOut' mainaction,"
				+ " imeino code, billcode corporderid, '2019-04-03' actdate from imeihis where billcode in (:billnos) order by imeino\","
				+ "\"billnos\":[\"JH01\"],\"xmlfname\":\"src/main/resources/galvoNor/inOutBill.xml\",\"masterTag\":\"Event\","
				+ "\"mastersTag\":\"Events\",\"detailTag\":\"Data\",\"detailsTag\":\"DataField\",\"codefield\":\"code\","
				+ "\"corporderidfield\":\"corporderid\",\"actdatefield\":\"actdate\"}");
		// The reply is the XML in base64, and whitespace between tags is removed so the comparison
		// ignores layout.
		xml = new String(Base64.getDecoder().decode(xml), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><");
		// Attributes with no mapped field, such as Actor, come out empty.
		assertTrue(xml.contains("<Event Name=\"SalesWareHouseOut\" MainAction=\"WareHouseOut\"><DataField>"
				+ "<Data Code=\"M1\" CorpOrderID=\"JH01\" Actor=\"\" ActDate=\"2019-04-03\" FromCorpID=\"\" ToCorpID=\"\"/>"
				+ "<Data Code=\"M2\" CorpOrderID=\"JH01\" Actor=\"\" ActDate=\"2019-04-03\" FromCorpID=\"\" ToCorpID=\"\"/>"), xml);
	}
}
