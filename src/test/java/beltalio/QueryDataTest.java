package beltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import support.Program;

class QueryDataTest {

	@Test
	void manufacturersOfAProvinceArePaged() throws Exception {
		// Dates come in mixed forms ('2017-3-1', '2022.5.6', '20170303') to test normalization to
		// yyyy-MM-dd. T04 is in another province and must not match.
		Program.sql("insert into drugproductent(entCode,province_Name,entName,productScope,OrgCertDate,ValDate) values"
				+ "('T01','测试省','甲药厂','地址：片剂(含激素)、胶囊剂***','2017-3-1','2022.5.6'),"
				+ "('T02','测试省','乙药厂','地址：颗粒剂***','2017-03-02','2022-05-06'),"
				+ "('T03','测试省','丙药厂','地址：注射剂、丸剂***','20170303','20220506'),"
				+ "('T04','别的省','丁药厂','地址：片剂***','2017-3-4','2022-5-6')");
		// Three matches with pagesize 2 make two pages, and page 2 is expected to hold only T03.
		JSONObject reply = new JSONObject(Program.service("QueryData.beltaLioSrv",
				"{\"provinceName\":\"测试省\",\"entName\":\"\",\"pageno\":2,\"pagesize\":2}"));
		assertEquals(1, reply.getInt("retCode"));
		JSONObject page = reply.getJSONObject("rstObj");
		assertEquals(3, page.getInt("totalRecords"));
		assertEquals(2, page.getInt("totalPages"));
		JSONArray rows = page.getJSONArray("doclist");
		assertEquals(1, rows.length());
		assertEquals("T03", rows.getJSONObject(0).getString("entcode"));
		// The "地址：" prefix and everything from "***" on are dropped.
		assertEquals("注射剂、丸剂", rows.getJSONObject(0).getString("productscope"));
		assertEquals("2017-03-03", rows.getJSONObject(0).getString("orgcertdate"));

		reply = new JSONObject(Program.service("QueryData.beltaLioSrv",
				"{\"provinceName\":\"测试省\",\"entName\":\"甲\",\"pageno\":1,\"pagesize\":2}"));
		rows = reply.getJSONObject("rstObj").getJSONArray("doclist");
		assertEquals(1, rows.length());
		// Parenthesised notes such as "(含激素)" are removed as well.
		assertEquals("片剂、胶囊剂", rows.getJSONObject(0).getString("productscope"));
		assertEquals("2022-05-06", rows.getJSONObject(0).getString("valdate"));
	}

	@Test
	void aProductScopeWithoutAsterisksIsKeptWhole() throws Exception {
		// With no "***", the whole scope after the prefix is kept.
		Program.sql("insert into drugproductent(entCode,province_Name,entName,productScope,OrgCertDate,ValDate) values"
				+ "('T05','无星省','戊药厂','地址：片剂、胶囊剂','2017-03-05','2022-05-06')");
		JSONObject reply = new JSONObject(Program.service("QueryData.beltaLioSrv",
				"{\"provinceName\":\"无星省\",\"entName\":\"\",\"pageno\":1,\"pagesize\":10}"));
		assertEquals("片剂、胶囊剂", reply.getJSONObject("rstObj").getJSONArray("doclist").getJSONObject(0).getString("productscope"));
	}

	@Test
	void distributorsByLicenceAndNameArePaged() throws Exception {
		Program.sql("insert into DrugOperate(yingYzz,entName,businessCont,OrgCertDate,ValDate) values"
				+ "('苏AA001','甲医药公司','中成药、化学药制剂（含冷藏）','2018-1-2','2023-1-2'),"
				+ "('苏AA002','乙医药公司','生物制品','2018-01-03','2023-01-03'),"
				+ "('苏AA003','甲医药连锁','中药饮片','2018.1.4','2023.1.4')");
		// "苏AA" with "甲医药" matches 苏AA001 and 苏AA003. pagesize 1 makes two pages, and page 2 is
		// 苏AA003.
		JSONObject reply = new JSONObject(Program.service("QueryData.qryClient",
				"{\"yingYzz\":\"苏AA\",\"entName\":\"甲医药\",\"pageno\":2,\"pagesize\":1}"));
		JSONObject page = reply.getJSONObject("rstObj");
		assertEquals(2, page.getInt("totalRecords"));
		assertEquals(2, page.getInt("totalPages"));
		JSONObject row = page.getJSONArray("doclist").getJSONObject(0);
		assertEquals("苏AA003", row.getString("yingyzz"));
		assertEquals("2018-01-04", row.getString("orgcertdate"));

		reply = new JSONObject(Program.service("QueryData.qryClient",
				"{\"yingYzz\":\"苏AA00\",\"entName\":\"\",\"pageno\":1,\"pagesize\":10}"));
		row = reply.getJSONObject("rstObj").getJSONArray("doclist").getJSONObject(0);
		// "、" becomes "," and the full-width "（含冷藏）" is dropped.
		assertEquals("中成药,化学药制剂", row.getString("businesscont"));
	}

	@Test
	void anEmptyRequestIsRefused() throws Exception {
		// A request without provinceName is refused with retCode -1.
		JSONObject reply = new JSONObject(Program.service("QueryData.beltaLioSrv", "{}"));
		assertEquals(-1, reply.getInt("retCode"));
		// qryClient with only entName is refused too, so yingYzz is required.
		reply = new JSONObject(Program.service("QueryData.qryClient", "{\"entName\":\"甲\"}"));
		assertEquals(-1, reply.getInt("retCode"));
	}
}
