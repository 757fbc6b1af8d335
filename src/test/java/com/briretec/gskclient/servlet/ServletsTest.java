/*
 * Posts JSON to four servlets and checks the reply. Depending on the test, it also checks the
 * request the platform received or the rows written to the ERP database. Paging with a name
 * filter, partner filtering, looking up a code unknown to the ERP, and downloading an upstream
 * bill are each covered by one test.
 */
package com.briretec.gskclient.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.briretec.gskclient.Platform;

import support.Program;

class ServletsTest {

	@Test
	void drugCatalogueIsQueriedFromThePlatform() throws Exception {
		Platform.seed("productList", "[{\"physicName\":\"甘草片\"},{\"physicName\":\"阿莫西林胶囊\"},{\"physicName\":\"复方甘草口服液\"}]");
		// Two of the three seeded products contain the name fragment. With pageSize 1, page 2 must
		// hold the second match and totalPages must be 2; the blank approveNo does not filter
		// anything.
		JSONObject reply = new JSONObject(Program.post("/QueryDrugProductListServlet", "{\"approveNo\":\"\",\"physicName\":\"甘草\","
				+ "\"beginDate\":\"2018-01-01 00:00:00\",\"endDate\":\"2018-01-31 23:59:59\",\"curPage\":2,\"pageSize\":1}"));
		// response_code and retCode are joined so that one assertion checks the reply's 200 and
		// the success code 1000 together.
		assertEquals("200 1000", reply.getString("response_code") + " " + reply.getString("retCode"));
		assertEquals("复方甘草口服液", reply.getJSONObject("retObj").getJSONArray("productList").getJSONObject(0).getString("physicName"));
		assertEquals(2, reply.getJSONObject("retObj").getJSONObject("pageResponse").getInt("totalPages"));
		JSONObject request = Platform.last("queryDrugProductList");
		// The forwarded request is expected to carry ukeyPwd at top level and uKeyCode inside
		// body, with the begin date passed through unchanged.
		assertEquals("88888888 210249303 2018-01-01 00:00:00", request.getString("ukeyPwd") + " "
				+ request.getJSONObject("body").getString("uKeyCode") + " " + request.getJSONObject("body").getString("beginDate"));
	}

	@Test
	void partnersAreQueriedFromThePlatform() throws Exception {
		Platform.seed("entPartnerList", "[{\"partnerSeqNo\":\"P7\",\"partnerName\":\"丙医药公司\"},{\"partnerSeqNo\":\"P8\",\"partnerName\":\"丁药房\"}]");
		// Only the partner whose name contains the fragment should remain, so one of the two
		// seeded partners is expected.
		JSONObject reply = new JSONObject(Program.post("/QueryMyEntPartnerListServlet", "{\"partnerName\":\"药房\",\"partnerCustomNo\":\"\","
				+ "\"partnerCapitalName\":\"\",\"partnerSeqNo\":\"\",\"beginDate\":\"\",\"endDate\":\"\",\"curPage\":1,\"pageSize\":10}"));
		assertEquals("200", reply.getString("response_code"));
		assertEquals("P8", reply.getJSONObject("retObj").getJSONArray("entPartnerList").getJSONObject(0).getString("partnerSeqNo"));
		assertEquals(1, reply.getJSONObject("retObj").getJSONArray("entPartnerList").length());
	}

	@Test
	void aCodeUnknownToTheErpIsLookedUpOnThePlatform() throws Exception {
		// goodsdoc and goodsattr tie ERP goods G5 to ElecGoodsCode PC5, the same productCode the
		// platform's baseInfo gives for the scanned code. The reply is expected to name G5 with
		// dataSrc zx21.
		Program.sql("insert into goodsdoc(entid,goodsid,goodscode,goodsname) values('ENT-GSK','G5','005','甘草片')",
				"insert into goodsattr(entid,goodsid,ElecGoodsCode) values('ENT-GSK','G5','PC5')");
		Platform.seed("baseInfo", "[{\"code\":\"85000001\",\"productCode\":\"PC5\",\"physicName\":\"甘草片\"}]");
		JSONObject reply = new JSONObject(Program.post("/QuerDrugInfoFromCodeListServlet", "{\"code\":\"85000001\"}"));
		assertEquals("zx21 G5", reply.getString("dataSrc") + " " + reply.getString("goodsid"));
		// The platform is expected to have been asked with the scanned code as the first entry of
		// piatsCodeList.
		assertEquals("85000001", Platform.last("queryDrugInfoFromCodeList").getJSONObject("body").getJSONArray("piatsCodeList")
				.getJSONObject(0).getString("code"));
	}

	@Test
	void anUpstreamBillIsDownloadedIntoTheErp() throws Exception {
		// One bill is seeded with one drug line holding two level-1 codes. The download is
		// expected to store one alijkUpperOutBill row per code, and each row repeats the sender
		// name and the line's batch number.
		Platform.seed("uperEntChkOutInfo", "[{\"billCode\":\"UP001\",\"billTime\":\"2018-03-01 10:00:00\",\"entSendId\":\"E-UP\","
				+ "\"entSendName\":\"上游药厂\",\"drugInfos\":[{\"drugInfoList\":{\"prodSeqNo\":\"S1\",\"physicName\":\"甘草片\","
				+ "\"produceBatchNo\":\"L1\",\"pkgAmount\":\"2\",\"codeInfoList\":[{\"code\":\"83000001\",\"codeLevel\":\"1\"},"
				+ "{\"code\":\"83000002\",\"codeLevel\":\"1\"}]}}]}]");
		Program.post("/DownLoadUpperBillServlet", "{\"billCode\":\"UP001\",\"entSendId\":\"E-UP\"}");
		assertEquals("2", Platform.value("select count(*) from alijkUpperOutBill where billCode = 'UP001' and entSendId = 'E-UP'"));
		assertEquals("上游药厂 L1", Platform.value("select entSendName || ' ' || produceBatchNo from alijkUpperOutBill where code = '83000002'"));
	}
}
