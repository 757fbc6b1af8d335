/*
 * Writes XML files into folders under the FTP stub's root with put, calls ZyTianjinExport and its
 * two plugins through Program.service, and reads the loaded tables and the tj_docList log back
 * with SQL. downDoc loads base data only from the newest day found in each folder. downBill loads
 * orders, confirmations and receipts and removes their files. upBill fills a bill from a template
 * and marks its rows sent. The tests share DAY so that each one takes a day later than any used
 * before, and clean empties the folders once before any test runs.
 */
package export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.artery.Configuration;

import support.Program;

/** 天津药品采购平台：经 FTP 替身下载基础资料与单据（处理程序和插件），上传单据 */
class ZyTianjinExportTest {

	/**
	 * Root directory of the FTP stub; every folder named in clean is a subdirectory of it.
	 */
	static final File FTP = new File(Configuration.getProperty("tj.ftpstub.root"));
	/**
	 * Credentials as a JSON body for the ZyTianjinExport services.
	 */
	static final String LOGIN = "{\"username\":\"" + Configuration.getProperty("tj.ftpstub.username") + "\",\"password\":\""
			+ Configuration.getProperty("tj.ftpstub.password") + "\"}";
	/**
	 * The same credentials as query parameters, appended to the plugin service names.
	 */
	static final String LOGIN_PARAMS = "&username=" + Configuration.getProperty("tj.ftpstub.username") + "&password="
			+ Configuration.getProperty("tj.ftpstub.password");

	/** 文件名中的日期，每次取更新的一天 */
	static final AtomicInteger DAY = new AtomicInteger(29990101);

	/** 先前运行留在 FTP 替身上的文件移走，“最新一天”只在本次放的文件中取 */
	@BeforeAll
	static void clean() throws Exception {
		Program.url("/");
		for (String folder : new String[] { "MedBasicInfo", "EntBasicInfo", "HosBasicInfo", "SuppilerBasicInfo", "NewOrder", "OrderConfirm", "ShpOrderWareHouse" }) {
			// Each folder must already exist: listFiles returns null for a missing directory, and
			// the loop would then throw.
			for (File f : new File(FTP, folder).listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * Wraps rows in a Root element after a UTF-8 XML declaration and returns the file, so a test
	 * can check later whether a service removed it; the folder must already exist.
	 */
	static File put(String folder, String name, String rows) throws Exception {
		Program.url("/");
		File file = new File(FTP, folder + "/" + name);
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>" + rows + "</Root>", StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Builds one BasMedInfo row; the extra NOTACOLUMN element is one the loads below are still
	 * expected to succeed with.
	 */
	static String med(String id, String name) {
		return "<BasMedInfo><SYSMEDICINEID>" + id + "</SYSMEDICINEID><MEDICINENAME>" + name + "</MEDICINENAME><NOTACOLUMN>x</NOTACOLUMN></BasMedInfo>";
	}

	@Test
	void downDocLoadsTheNewestFilesOfEachFolderAndLogsThem() throws Exception {
		// Evaluated left to right, so old takes n and day takes n + 1, and day is the newer of the
		// two.
		int old = DAY.getAndIncrement(), day = DAY.getAndIncrement();
		// This file is from the older day, and its TJM-OLD row must not appear in the expected
		// list below.
		put("MedBasicInfo", "BasMedInfo" + old + "_01.xml", med("TJM-OLD", "旧药"));
		put("MedBasicInfo", "BasMedInfo" + day + "_01.xml", med("TJM-1", "阿莫西林胶囊") + med("TJM-2", "布洛芬片"));
		// A second file of the same day also loads, so the choice is by newest day, not newest
		// file.
		put("MedBasicInfo", "BasMedInfo" + day + "_02.xml", med("TJM-3", "维生素C片"));
		put("EntBasicInfo", "BasEntInfo" + day + "_01.xml", "<BasEntInfo><ENTENTERPRISESID>TJE-1</ENTENTERPRISESID><ENTNAME>天津配送</ENTNAME></BasEntInfo>");
		put("HosBasicInfo", "BasHospitalInfo" + day + "_01.xml", "<BasHospitalInfo><HOSPITALID>TJH-1</HOSPITALID><HOSPITALNAME>和平医院</HOSPITALNAME></BasHospitalInfo>");
		put("SuppilerBasicInfo", "BasSuppilerInfo" + day + "_01.xml", "<SuppilerInfo><SUPPILERID>TJS-1</SUPPILERID><SUPPILERNAME>供货商</SUPPILERNAME></SuppilerInfo>");

		assertEquals("ok", Program.service("ZyTianjinExport.downDoc", LOGIN));
		assertEquals(Arrays.asList("TJM-1|阿莫西林胶囊", "TJM-2|布洛芬片", "TJM-3|维生素C片"),
				Program.values("select SYSMEDICINEID || '|' || MEDICINENAME from tj_BasMedInfo order by SYSMEDICINEID"));
		assertEquals("天津配送", Program.value("select ENTNAME from tj_BasEntInfo where ENTENTERPRISESID = 'TJE-1'"));
		assertEquals("和平医院", Program.value("select HOSPITALNAME from tj_BasHospitalInfo where HOSPITALID = 'TJH-1'"));
		assertEquals("供货商", Program.value("select SUPPILERNAME from tj_SuppilerInfo where SUPPILERID = 'TJS-1'"));
		// Each loaded file is logged with the table it filled, one row per file.
		assertEquals(Arrays.asList("tj_BasMedInfo|BasMedInfo" + day + "_01.xml", "tj_BasMedInfo|BasMedInfo" + day + "_02.xml"),
				Program.values("select tbname || '|' || filename from tj_docList where filename like 'BasMedInfo" + day + "%' order by filename"));
		// The loaded file is also saved under tj.savePath.
		assertTrue(new File(Configuration.getProperty("tj.savePath"), "BasMedInfo" + day + "_02.xml").exists());

		// 同一天的文件已下载过：再运行不再读入，手工改动的行保留
		Program.sql("update tj_BasMedInfo set MEDICINENAME = '改过' where SYSMEDICINEID = 'TJM-3'");
		assertEquals("ok", Program.service("ZyTianjinExport.downDoc", LOGIN));
		assertEquals("改过", Program.value("select MEDICINENAME from tj_BasMedInfo where SYSMEDICINEID = 'TJM-3'"));
	}

	@Test
	void theDownDocPluginReplacesTheBaseDataWithANewerDay() throws Exception {
		// getAndIncrement makes this day later than any used so far, in whatever order JUnit runs
		// the tests.
		int day = DAY.getAndIncrement();
		put("MedBasicInfo", "BasMedInfo" + day + "_01.xml", med("TJM-P1", "插件药"));
		// The plugin takes the credentials as query parameters and an empty body.
		Program.service("ZyTianjinPluginDownDoc.execute" + LOGIN_PARAMS, "");
		// Only TJM-P1 is left, so the plugin's load replaces the earlier rows of tj_BasMedInfo
		// instead of adding to them.
		assertEquals(Arrays.asList("TJM-P1"), Program.values("select SYSMEDICINEID from tj_BasMedInfo"));
	}

	@Test
	void withoutAPasswordNothingIsFetched() throws Exception {
		// The order file is placed first so the test can show that a failed login leaves it on the
		// server.
		File orders = put("NewOrder", "NewOrder-TJX.xml", order("TJX-1", "和平医院", "TJX-1-1"));
		// The body carries the username only, with no password field.
		String reply = Program.service("ZyTianjinExport.downBill", "{\"username\":\"" + Configuration.getProperty("tj.ftpstub.username") + "\"}");
		// The reply carries a 500 status together with the exception text naming the password.
		assertTrue(reply.contains("500") && reply.contains("java.lang.Exception: password"), reply);
		assertTrue(orders.exists());
		assertEquals(null, Program.value("select ORDORDERID from tj_Ord_Order where ORDORDERID = 'TJX-1'"));
		// Removes the leftover file so a later downBill run in another test does not load TJX-1.
		orders.delete();
	}

	/**
	 * Builds one Ord_Order with one Ord_Orderdetail per given id, each for TJM-1 with quantity 10;
	 * the details carry no ORDORDERID of their own.
	 */
	static String order(String id, String hospital, String... details) {
		StringBuilder xml = new StringBuilder("<Ord_Order><ORDORDERID>" + id + "</ORDORDERID><ORDORDERNO>NO-" + id
				+ "</ORDORDERNO><HOSPITALID>TJH-1</HOSPITALID><HOSPITALNAME>" + hospital + "</HOSPITALNAME><Ord_Orderdetails>");
		for (String d : details) {
			xml.append("<Ord_Orderdetail><ORDORDERDETAILID>" + d + "</ORDORDERDETAILID><SYSMEDICINEID>TJM-1</SYSMEDICINEID><QUANTITY>10</QUANTITY></Ord_Orderdetail>");
		}
		return xml.append("</Ord_Orderdetails></Ord_Order>").toString();
	}

	@Test
	void downBillLoadsOrdersConfirmationsAndReceiptsAndDeletesThemFromTheServer() throws Exception {
		// Two orders in one file: TJB-1 with two details and TJB-2 with one.
		File orders = put("NewOrder", "NewOrder-TJB1.xml", order("TJB-1", "和平医院", "TJB-1-1", "TJB-1-2") + order("TJB-2", "南开医院", "TJB-2-1"));
		File confirm = put("OrderConfirm", "Confirm-TJB1.xml", "<HospitalFeedBack><ORDORDERID>TJB-1</ORDORDERID><HOSPITALNAME>和平医院</HOSPITALNAME>"
				+ "<HospitalFeedBackDetail><ORDORDERDETAILID>TJB-1-1</ORDORDERDETAILID><QUANTITYCONFIRM>9</QUANTITYCONFIRM></HospitalFeedBackDetail></HospitalFeedBack>");
		File receipt = put("ShpOrderWareHouse", "Shp-TJB1.xml", "<Shp_Order><SHPORDERID>TJS-1</SHPORDERID><SHPORDERNO>S1</SHPORDERNO>"
				+ "<Shp_Orderdetail><SHPORDERDETAILID>TJS-1-1</SHPORDERDETAILID><QUANTITY>9</QUANTITY></Shp_Orderdetail>"
				+ "<Shp_Orderdetail><SHPORDERDETAILID>TJS-1-2</SHPORDERDETAILID><QUANTITY>1</QUANTITY></Shp_Orderdetail></Shp_Order>");

		assertEquals("ok", Program.service("ZyTianjinExport.downBill", LOGIN));
		assertEquals(Arrays.asList("TJB-1|和平医院", "TJB-2|南开医院"),
				Program.values("select ORDORDERID || '|' || HOSPITALNAME from tj_Ord_Order where ORDORDERID like 'TJB-%' order by 1"));
		// 明细带上所属订单的单号
		assertEquals(Arrays.asList("TJB-1-1|TJB-1", "TJB-1-2|TJB-1", "TJB-2-1|TJB-2"),
				Program.values("select ORDORDERDETAILID || '|' || ORDORDERID from tj_Ord_OrderDetail where ORDORDERID like 'TJB-%' order by 1"));
		// The confirmation detail is stored with its order id and the confirmed quantity 9.
		assertEquals("TJB-1-1|TJB-1|9", Program.value("select ORDORDERDETAILID || '|' || ORDORDERID || '|' || QUANTITYCONFIRM from tj_zxfkqr_mx where ORDORDERID = 'TJB-1'"));
		assertEquals("和平医院", Program.value("select HOSPITALNAME from tj_zxfkqr_hz where ORDORDERID = 'TJB-1'"));
		assertEquals(Arrays.asList("TJS-1-1", "TJS-1-2"), Program.values("select SHPORDERDETAILID from tj_zxshdrk_mx where SHPORDERID = 'TJS-1' order by 1"));
		assertEquals("S1", Program.value("select SHPORDERNO from tj_zxshdrk_hz where SHPORDERID = 'TJS-1'"));
		// The tbname logged differs by folder: tj_NewOrder for order files, and the root row
		// element name for confirmations and receipts.
		assertEquals(Arrays.asList("HospitalFeedBack|Confirm-TJB1.xml", "Shp_Order|Shp-TJB1.xml", "tj_NewOrder|NewOrder-TJB1.xml"),
				Program.values("select tbname || '|' || filename from tj_docList where filename like '%TJB1.xml' order by 1"));
		// All three files are removed from their folders once they are loaded.
		assertFalse(orders.exists() || confirm.exists() || receipt.exists());

		// 平台再发同一订单（改过的）：按单号替换原有的汇总和明细，其他订单不动
		put("NewOrder", "NewOrder-TJB1b.xml", order("TJB-1", "和平医院（改）", "TJB-1-3"));
		Program.service("ZyTianjinPluginDownBill.execute" + LOGIN_PARAMS, "");
		assertEquals(Arrays.asList("TJB-1|和平医院（改）", "TJB-2|南开医院"),
				Program.values("select ORDORDERID || '|' || HOSPITALNAME from tj_Ord_Order where ORDORDERID like 'TJB-%' order by 1"));
		// TJB-1-1 and TJB-1-2 are gone and replaced by TJB-1-3, while TJB-2-1 is untouched.
		assertEquals(Arrays.asList("TJB-1-3", "TJB-2-1"),
				Program.values("select ORDORDERDETAILID from tj_Ord_OrderDetail where ORDORDERID like 'TJB-%' order by 1"));
	}

	@Test
	void upBillAnswersTheBillItFilledFromTheTemplateAndMarksItSent() throws Exception {
		// Two orders are inserted so the test can show that only the number listed in billnos is
		// marked.
		Program.sql("insert into tj_Ord_Order(ORDORDERID, ORDORDERNO, HOSPITALNAME) values ('TJU-1', 'NO-TJU-1', '和平医院'), ('TJU-2', 'NO-TJU-2', '南开医院')",
				"insert into tj_Ord_OrderDetail(ORDORDERDETAILID, ORDORDERID, QUANTITY) values ('TJU-1-1', 'TJU-1', '5')");
		// :billnos in sql takes the billnos list, backsql takes the bill number from billnofield,
		// xmlfname names the template, and the three tags name the root, the details wrapper and
		// each detail element.
		String body = "{\"sql\":\"select h.ORDORDERID, h.ORDORDERNO, h.HOSPITALNAME, d.ORDORDERDETAILID, d.QUANTITY QUANTITYFEEDBACK"
				+ " from tj_Ord_Order h join tj_Ord_OrderDetail d on d.ORDORDERID = h.ORDORDERID where h.ORDORDERID in (:billnos)\","
				+ "\"backsql\":\"update tj_Ord_Order set ISSEND = 'Y' where ORDORDERID = ?\",\"billnos\":[\"TJU-1\"],\"billnofield\":\"ORDORDERID\","
				+ "\"xmlfname\":\"" + Configuration.getProperty("tjXMLPath") + "配送企业反馈/配送企业反馈.xml\","
				+ "\"masterTag\":\"PSFKBussModel\",\"detailsTag\":\"OrderDetails\",\"detailTag\":\"OrderDetail\"}";
		// The reply is the filled XML, whose root element takes the masterTag name.
		Element bill = DocumentHelper.parseText(Program.service("ZyTianjinExport.upBill", body)).getRootElement();
		assertEquals("PSFKBussModel 和平医院 TJU-1-1", bill.getName() + " " + bill.elementText("HOSPITALNAME") + " "
				+ bill.element("OrderDetails").element("OrderDetail").elementText("ORDORDERDETAILID"));
		// TJU-2 is not in billnos and keeps N.
		assertEquals(Arrays.asList("TJU-1|Y", "TJU-2|N"), Program.values("select ORDORDERID || '|' || ISSEND from tj_Ord_Order where ORDORDERID like 'TJU-%' order by 1"));
	}
}
