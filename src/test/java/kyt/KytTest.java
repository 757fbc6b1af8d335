/*
 * Loads partners, code relations and drugs into the /stub/top/ gateway once. The tests then run
 * the UploadBill job and the MainService methods and services, and check both the ERP rows and the
 * requests the gateway recorded. Several tests post a new partner list to change what it answers.
 * partner derives all ids of a partner from its partner_ent_id. relation puts one level-2 code
 * over two level-1 children, and drug gives one drug a level-1 and a level-3 resource code.
 */
package kyt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kyt.formservice.MainService;
import support.Program;

/**
 * 阿里健康码上放心“快易通”：淘宝开放平台网关替身（/stub/top/）中存入往来单位、药品目录、码关联，
 * 经 kyt.service.KytService 取回存入 ERP 库（本企业 ENT-KYT、机构 ORG-KYT，设置 kyt.entid、kyt.orgid）。
 */
class KytTest {

	/**
	 * BOX is seeded in imeiDoc and resolved through its relation; OTHER_BOX exists only on the
	 * platform.
	 */
	private static final String BOX = "81100000000000000010";
	private static final String OTHER_BOX = "81100000000000000020";

	@BeforeAll
	static void platform() throws Exception {
		Program.post("/stub/top/data/partners", "[" + partner("KP1", "甲医药公司", "2024-05-01 10:00:00") + "]");
		Program.post("/stub/top/data/relations", "[" + relation(BOX, "KD1", "KB1") + "," + relation(OTHER_BOX, "KD2", "KB2") + "]");
		Program.post("/stub/top/data/drugs", "[" + drug("KP-AMX", "阿莫西林胶囊", "国药准字H001", "8612345") + "," + drug("KP-GC", "甘草片", "国药准字Z002", "8654321") + "]");
	}

	private static String partner(String partnerEntId, String name, String modDate) {
		return "{\"partner_ent_id\":\"" + partnerEntId + "\",\"partner_name\":\"" + name + "\",\"partner_id\":\"C-" + partnerEntId
				+ "\",\"ent_id\":\"E-KYT\",\"ref_ent_id\":\"R-" + partnerEntId + "\",\"partner_type\":\"1\",\"prov_name\":\"江苏\","
				+ "\"city_name\":\"南京\",\"area_name\":\"鼓楼\",\"is_network\":\"1\",\"last_mod_date\":\"" + modDate + "\"}";
	}

	/** 一个中包码（2 级，包装比例 1:10）及其下两个小盒码 */
	private static String relation(String code, String prodId, String batchNo) {
		// A child is the code's first 19 digits plus 1 or 2, so BOX gives 81100000000000000011 and
		// 81100000000000000012.
		String child = code.substring(0, 19);
		return "{\"code\":\"" + code + "\",\"is_smallest\":\"N\",\"base_infos_d_t_o\":{\"base_info_list\":{\"base_info_d_t_o\":[{"
				+ "\"prod_id\":\"" + prodId + "\",\"product_code\":\"PC-" + prodId + "\",\"physic_type\":3,\"pkg_ratio\":\"1:10\"}]}},"
				+ "\"produce_info_list\":{\"produce_info_dto\":[{\"batch_no\":\"" + batchNo + "\",\"produce_date\":\"20240101\","
				+ "\"expire_date\":\"20260101\",\"pkg_amount\":\"10\",\"code\":\"" + code + "\"}]},\"code_relation_list\":{\"code_info\":["
				+ "{\"code\":\"" + code + "\",\"code_level\":\"2\",\"code_pack_level\":\"2\"},"
				+ "{\"code\":\"" + child + "1\",\"code_level\":\"1\",\"code_pack_level\":\"1\",\"parent_code\":\"" + code + "\"},"
				+ "{\"code\":\"" + child + "2\",\"code_level\":\"1\",\"code_pack_level\":\"1\",\"parent_code\":\"" + code + "\"}]}}";
	}

	/** 一个药品（一个子类），小盒码（1 级）与大箱码（3 级），包装比例 1:10:100 */
	private static String drug(String prodCode, String name, String approveNo, String prefix) {
		return "{\"prod_code\":\"" + prodCode + "\",\"prod_name\":\"" + name + "\",\"physic_type\":3,\"physic_type_desc\":\"普药\","
				+ "\"mod_date\":\"2024-04-01\",\"sub_type_list\":{\"sub_type_list\":[{\"drug_ent_base_info_id\":\"DB-" + prodCode + "\","
				+ "\"physic_name\":\"" + name + "\",\"approve_no\":\"" + approveNo + "\",\"pkg_spec\":\"24粒/盒\",\"ent_name\":\"某药厂\","
				+ "\"code_res_list\":{\"resCodeList\":[{\"pkgRatio\":\"1:10:100\",\"codeLevel\":\"1\",\"codePrefix\":\"" + prefix
				+ "\",\"resCode\":\"01\"},{\"pkgRatio\":\"1:10:100\",\"codeLevel\":\"3\",\"codePrefix\":\""
				+ prefix + "\",\"resCode\":\"03\"}]}}]}}";
	}

	@Test
	void uploadBillLinksTheChildCodesOfACodeAndDownloadsPartners() throws Exception {
		// The box starts with only goods, org, angle and production date set, and isSubLink N.
		Program.sql("insert into imeiDoc(RandomId,GoodsId,IMEINo,EntId,OrgId,angleid,ProdDate,isSubLink) values"
				+ "('9101','KG1','" + BOX + "','ENT-KYT','ORG-KYT','KA1','2024-03-01','N')");

		Program.runJob("UploadBill", "kyt");

		// After the job the box has the relation's ratio 1:10, level 2, base number 10, prodSeqNo
		// KD1 and isSubLink Y.
		assertEquals("1:10 2 10 KD1 Y", Program.value("select concat_ws(' ',PkgRatio,CodeLevel,basenum,prodSeqNo,isSubLink) from imeiDoc where IMEINo = '" + BOX + "'"));
		// Both children are added with PElecCode pointing at the box.
		assertEquals("2", Program.value("select count(*) from imeiDoc where PElecCode = '" + BOX + "' and IMEINo <> '" + BOX + "'"));
		// A child takes goods, org and angle from the box, batch and dates from the produce info
		// (20240101 becomes 2024-01-01), level 1 and base number 1.
		assertEquals("KG1 ORG-KYT 1 KB1 2024-01-01 2026-01-01 1 KA1 Y", Program.value("select concat_ws(' ',GoodsId,OrgId,CodeLevel,batchcode,"
				+ "producedate,valdate,basenum,angleid,isSubLink) from imeiDoc where IMEINo = '81100000000000000011'"));
		// The same run downloads partners: name, ent_id, ref_ent_id, partner_id and city_name land
		// in entName, entSeqNo, refEntSeqNo, OrgCode and cityCode.
		assertEquals("甲医药公司 E-KYT R-KP1 C-KP1 南京 1", Program.value("select concat_ws(' ',entName,entSeqNo,refEntSeqNo,OrgCode,cityCode,entType)"
				+ " from alijkEntInfo where entInfoSeqNo = 'KP1'"));
	}

	@Test
	void uploadBillUploadsAPurchaseReceiptAndASalesBill() throws Exception {
		// Codes 201 and 202 already have isSubLink Y and are tied by imeihis to bills KIN-001 and
		// KOUT-001, which the inserts below chain to ERP bills.
		Program.sql("insert into orgdoc(entid,orgid,elecCode) values('ENT-KYT','ORG-KYT','EC-KYT')",
				"insert into imeiDoc(RandomId,IMEINo,EntId,OrgId,isSubLink) values('9201','81100000000000000201','ENT-KYT','ORG-KYT','Y'),"
						+ "('9202','81100000000000000202','ENT-KYT','ORG-KYT','Y')",
				"insert into imeihis(serialnum,entid,randomid,billno,billsn,billcode,orgid,ruleid) values"
						+ "(1,'ENT-KYT','9201','KIN1',1,'KIN-001','ORG-KYT','x'),(2,'ENT-KYT','9202','KOUT1',1,'KOUT-001','ORG-KYT','1ay7mrks2732bb8n')",
				// 采购入库：入库验收单 KIN1 ← ERP 库（tianyi）的采购入库单 CG-001，同一采购订单 PO1 第 1 行
				"insert into gspinmt(entid,billno,supplyid) values('ENT-KYT','KIN1','KS1')",
				"insert into gspindt(entid,billno,BillSn,RfBillNo,RfBillSn) values('ENT-KYT','KIN1',1,'PO1',1)",
				"insert into supplydoc(entid,suppliersid,elecCode) values('ENT-KYT','KS1','EC-S1')",
				"insert into PURINDT(EntId,BillNo,BillSn,RfBillNo,RfBillSn) values('ENT-KYT','CG1',1,'PO1',1)",
				"insert into PURINMT(EntId,BillNo,BillCode,RuleId,dates,ontime) values('ENT-KYT','CG1','CG-001','12ealvx84t7bl04x','2024-06-01','09:00:00')",
				// 销售出库：复核单 KOUT1 ← 销售出库单 XS-001，同一销售订单 SO1 第 1 行
				"insert into WmsCompdt(EntId,BillNo,BillSn,RfBillNo,RfBillSn) values('ENT-KYT','KOUT1',1,'SO1',1)",
				"insert into SALEOUTDT(EntId,BillNo,BillSn,RfBillNo,RfBillSn) values('ENT-KYT','XS1',1,'SO1',1)",
				"insert into SALEOUTMT(EntId,BillNo,BillCode,RuleId,clientid,dates,ontime) values('ENT-KYT','XS1','XS-001','XS','KC1','2024-06-02','10:00:00')",
				"insert into clientdoc(entid,clientid,elecCode) values('ENT-KYT','KC1','EC-C1')");

		Program.runJob("UploadBill", "kyt");

		List<String> bills = new ArrayList<String>();
		JSONArray received = new JSONArray(Program.post("/stub/top/received", ""));
		for (int i = 0; i < received.length(); i++) {
			JSONObject r = received.getJSONObject(i);
			// Only uploadcircubill requests carrying xml are counted; the greedy pattern keeps the
			// digits of the last Code attribute in the xml.
			if (r.getString("method").endsWith("uploadcircubill") && r.has("xml")) {
				bills.add(String.join(" ", r.getString("bill_code"), r.getString("bill_type"), r.getString("bill_time"), r.getString("from_user_id"),
						r.getString("to_user_id"), r.getString("xml").replaceAll("(?s).*Code=\"(\\d+)\".*", "$1")));
			}
		}
		// CG-001 is type 102, from supplier EC-S1 to the own code EC-KYT; XS-001 is type 201, from
		// EC-KYT to client EC-C1. Each bill time joins dates and ontime.
		assertEquals(Arrays.asList("CG-001 102 2024-06-01 09:00:00 EC-S1 EC-KYT 81100000000000000201",
				"XS-001 201 2024-06-02 10:00:00 EC-KYT EC-C1 81100000000000000202"), bills);
		// Once uploaded, both imeihis rows are gone and two rows are in imeiHisBak.
		assertEquals("0 2", Program.value("select concat_ws(' ',(select count(*) from imeihis where billcode in ('KIN-001','KOUT-001')),"
				+ "(select count(*) from imeiHisBak where billcode in ('KIN-001','KOUT-001')))"));
	}

	@Test
	void downloadedPartnersCodesLandOnTheSuppliersAndClientsOfTheirName() throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// KP3 and KP4 are stamped with the current time, unlike KP1.
		Program.post("/stub/top/data/partners", "[" + partner("KP1", "甲医药公司", "2024-05-01 10:00:00") + ","
				+ partner("KP3", "丙医药公司", now) + "," + partner("KP4", "丁大药房", now) + "]");
		// Suppliers and clients are matched to partners by their businessdoc name.
		Program.sql("insert into businessdoc(businessid,businessname) values('KS3','丙医药公司'),('KS5','戊医药公司'),('KC4','丁大药房'),('KC6','丁大药房')",
				"insert into supplydoc(entid,suppliersid,elecCode) values('ENT-KYT','KS3',''),('ENT-KYT','KS5',null)",
				"insert into clientdoc(entid,clientid,elecCode) values('ENT-KYT','KC4',null),('ENT-KYT','KC6','OLD')");

		new MainService().queryListParts();

		// KS3, whose code is empty, takes KP3; no partner is named like KS5, so its code stays
		// null and prints as nothing.
		assertEquals(Arrays.asList("KS3=KP3", "KS5="), Program.values("select concat(suppliersid,'=',elecCode) from supplydoc where suppliersid in ('KS3','KS5') order by 1"));
		// KC4 and KC6 share a name; KC4's null code becomes KP4 while KC6 keeps OLD, so only
		// missing codes are filled.
		assertEquals(Arrays.asList("KC4=KP4", "KC6=OLD"), Program.values("select concat(clientid,'=',elecCode) from clientdoc where clientid in ('KC4','KC6') order by 1"));
	}

	@Test
	void laterPartnerDownloadsAskOnlyForChangesSinceTheLastOne() throws Exception {
		new MainService().queryListParts();
		// The cursor under prefix kyt_listparts holds the time of the download just made.
		String last = Program.value("select lastModifytime from alijkLastDownTime where prefix = 'kyt_listparts'");
		// KP1 is renamed but keeps its old modification date, while KP2 is stamped with the cursor
		// time.
		Program.post("/stub/top/data/partners", "[" + partner("KP1", "甲医药（已改名）", "2024-05-01 10:00:00") + "," + partner("KP2", "乙药房", last) + "]");

		new MainService().queryListParts();

		// KP2 is stored while KP1 keeps its old name, so only partners changed since the cursor
		// are taken.
		assertEquals("乙药房", Program.value("select entName from alijkEntInfo where entInfoSeqNo = 'KP2'"));
		assertEquals("甲医药公司", Program.value("select entName from alijkEntInfo where entInfoSeqNo = 'KP1'"));
		JSONArray received = new JSONArray(Program.post("/stub/top/received", ""));
		// The last request asked for changes from begin_date equal to the stored cursor.
		assertEquals(last, received.getJSONObject(received.length() - 1).getString("begin_date"));
	}

	@Test
	void drugMatchingStoresTheDrugAndItsResourceCodes() throws Exception {
		// Drugs are matched by name and approval number, so only KP-AMX is stored and KP-GC gets
		// no row.
		assertEquals("success", Program.service("MainService.queryDrugInfo", "{\"goodsName\":\"阿莫西林\",\"approvalNo\":\"国药准字H001\"}"));

		// code7_8 joins prefix and resCode, so 8612345 and 01 give 861234501; in 1:10:100, level 1
		// has base number 1 and level 3 has 100.
		assertEquals("KP-AMX 阿莫西林胶囊 国药准字H001 3 1", Program.value("select concat_ws(' ',productCode,physicName,approveNo,drugType,basenum)"
				+ " from alijkDrugInfo where code7_8 = '861234501'"));
		assertEquals("100", Program.value("select basenum from alijkDrugInfo where code7_8 = '861234503'"));
		// The drug has three rows, one per resource code plus one more.
		assertEquals("3", Program.value("select count(*) from alijkDrugInfo where drugEntBaseInfoId = 'DB-KP-AMX'"));
		assertEquals("0", Program.value("select count(*) from alijkDrugInfo where drugEntBaseInfoId = 'DB-KP-GC'"));
	}

	@Test
	void traceCodesAreLookedUpLocallyThenOnThePlatform() throws Exception {
		Program.sql("insert into imeiDoc(RandomId,GoodsId,IMEINo,EntId,OrgId,PhysicType,PkgRatio,CodeLevel,angleid,isSubLink) values"
				+ "('9102','KG3','81100000000000000099','ENT-KYT','ORG-KYT','3','1:10','2','KA3','Y')",
				"insert into batchcode(entid,goodsid,angleid,BatchCode,producedate,valdate) values('ENT-KYT','KG3','KA3','KB3','2024-02-01','2026-02-01')",
				"insert into goodsdoc(entid,goodsid,goodsname) values('ENT-KYT','KG2','板蓝根颗粒')",
				"insert into goodsattr(entid,goodsid,ElecGoodsCode) values('ENT-KYT','KG2','KD2')");

		// 本地追溯码档案中有：货品、批号，按包装比例算出的基本包装数量
		JSONObject local = new JSONObject(Program.service("MainService.queryDrug", "{\"code\":\"81100000000000000099\"}"));
		assertEquals(1, local.getInt("rowCount"));
		JSONObject line = local.getJSONArray("data").getJSONObject(0);
		// num 10 follows from ratio 1:10 at level 2.
		assertEquals("KG3 KB3 10", line.getString("goodsid") + " " + line.getString("batchcode") + " " + line.getString("num"));

		// 本地没有：平台的码关联，附上 ERP 货品
		JSONObject platform = new JSONObject(Program.service("MainService.queryDrugHttp", "{\"code\":\"" + OTHER_BOX + "\"}").trim());
		assertEquals("KG2", platform.getString("goodsid"));
		assertEquals("KB2", platform.getJSONObject("produceinfolist").getJSONArray("produceinfodto").getJSONObject(0).getString("batchno"));

		// 平台也没有这个码
		assertEquals("", new MainService().code2Goods("81100000000000009999"));
	}
}
