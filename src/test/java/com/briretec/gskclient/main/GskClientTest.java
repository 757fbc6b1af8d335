/*
 * Drives several platform services through GskClient.call after seeding the data each one answers
 * with, and checks that every answer comes back in the shape callers read. The call helper puts a
 * fixed uKeyCode in front of the given fields. It passes the raw result through
 * MyUtil.formatResult and then parses it with org.json.
 */
package com.briretec.gskclient.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.briretec.gskclient.Platform;
import com.briretec.gskclient.util.MyUtil;

class GskClientTest {

	/**
	 * The json argument must be one or more comma-separated key/value pairs without braces; an
	 * empty string would leave a trailing comma after uKeyCode.
	 */
	private static JSONObject call(String service, String json) throws Exception {
		return new JSONObject(MyUtil.formatResult(GskClient.getInstance().call(service, "{\"uKeyCode\":\"210249303\"," + json + "}")));
	}

	@Test
	void theOtherPlatformServicesAnswerThroughCall() throws Exception {
		Platform.seed("entPartnerList", "[{\"partnerSeqNo\":\"P5\",\"partnerName\":\"戊医药公司\"}]");
		Platform.seed("entList", "[{\"seqNo\":\"S5\",\"entName\":\"己药厂\"},{\"seqNo\":\"S6\",\"entName\":\"庚药厂\"}]");
		Platform.seed("codeRelation", "[{\"code\":\"87000001\",\"codeRelation\":{\"codeInfoList\":[]}}]");
		Platform.seed("baseInfo", "[{\"code\":\"87000002\",\"productCode\":\"PC7\"}]");
		assertEquals("戊医药公司", call("queryMyEntPartnerDetail", "\"partnerSeqNo\":\"P5\"").getJSONObject("retObj").getJSONObject("entPartner").getString("partnerName"));
		// Two entList rows are seeded, so an empty authRefSeqNo is expected to return both rather
		// than filter either out.
		assertEquals(2, call("queryMyAuthEntList", "\"authRefSeqNo\":\"\"").getJSONObject("retObj").getJSONArray("entList").length());
		assertEquals("庚药厂", call("queryEntDetail", "\"seqNo\":\"S6\"").getJSONObject("retObj").getJSONObject("ent").getString("entName"));
		assertEquals("87000001", call("queryCodeRelationFromCodeList", "\"piatsCodeList\":[{\"code\":\"87000001\"}]").getJSONObject("retObj")
				.getJSONArray("codeRelationList").getJSONObject(0).getString("code"));
		assertEquals("PC7", call("queryDrugInfoFromCodeListRP", "\"piatsCodeList\":[{\"code\":\"87000002\"}]").getJSONObject("retObj")
				.getJSONArray("baseInfo").getJSONObject(0).getString("productCode"));
		// A retCode of 1000 means success. The remnant bill RM7 uploaded here is what
		// queryBillProcess is then expected to find inside a window around its in-out date.
		assertEquals("1000", call("autotollUploadRemnantBill", "\"uploadInBillInfo\":[{\"billCode\":\"RM7\",\"dataType\":\"210\","
				+ "\"billInOutDate\":\"2017-03-28 18:08:11\"}]").getString("retCode"));
		assertEquals("RM7", call("queryBillProcess", "\"billCode\":\"RM7\",\"beginDate\":\"2017-03-01 00:00:00\",\"endDate\":\"2017-03-31 23:59:59\","
				+ "\"curPage\":\"1\",\"pageSize\":\"10\"").getJSONObject("retObj").getJSONArray("billList").getJSONObject(0).getString("billCode"));
	}
}
