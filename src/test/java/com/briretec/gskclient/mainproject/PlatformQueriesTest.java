/*
 * Calls two download queries directly and checks both the filtered result and what reached the
 * platform. The first test checks filtering by bill type and a 30-day window derived from the
 * begin date. The second uploads a remnant bill through GskClient and reads it back by bill date
 * and data type.
 */
package com.briretec.gskclient.mainproject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.briretec.gskclient.Platform;
import com.briretec.gskclient.main.GskClient;

import net.sf.json.JSONObject;

import support.Program;

class PlatformQueriesTest {

	/** 启动程序及平台替身 */
	@BeforeAll
	static void start() {
		Program.url("/");
	}

	@Test
	void upstreamOutBillsOfThirtyDaysAreListed() throws Exception {
		Platform.seed("uperEntChkOutInfo", "[{\"billCode\":\"UP1\",\"entSendId\":\"E-UP\",\"billType\":\"201\",\"billTime\":\"2018-03-05 10:00:00\"},"
				+ "{\"billCode\":\"UP2\",\"entSendId\":\"E-UP\",\"billType\":\"201\",\"billTime\":\"2018-04-05 10:00:00\"},"
				+ "{\"billCode\":\"UP3\",\"entSendId\":\"E-UP\",\"billType\":\"202\",\"billTime\":\"2018-03-06 10:00:00\"}]");
		// Only UP1 is expected out of three rows. UP2's bill time is a month after the begin date,
		// past the 30-day window, and UP3 has bill type 202.
		JSONObject ret = DownQueryUperEntChkOutInfoList.queryUperEntChkOutInfoList("E-UP", "", "", "201", "2018-03-01 00:00:00", "1");
		assertEquals("1000", ret.getString("retCode"));
		assertEquals(1, ret.getJSONObject("retObj").getJSONArray("uperEntChkOutInfoList").size());
		assertEquals("UP1", ret.getJSONObject("retObj").getJSONArray("uperEntChkOutInfoList").getJSONObject(0).getString("billCode"));
		// The forwarded request's endDate is expected to be exactly 30 days after the begin date
		// passed above.
		assertEquals("2018-03-31 00:00:00", Platform.last("queryUperEntChkOutInfoList").getJSONObject("body").getString("endDate"));
	}

	@Test
	void uploadedBillsOfThirtyDaysAreListed() throws Exception {
		GskClient.getInstance().call("autotollUploadRemnantBill", "{\"uKeyCode\":\"210249303\",\"uploadInBillInfo\":[{\"billCode\":\"RM1\","
				+ "\"dataType\":\"210\",\"billInOutDate\":\"2017-09-10 08:00:00\"}]}");
		// The third argument, 210, matches the dataType of the bill uploaded just before. A
		// totalRecords of 1 shows that no other bill falls in the window.
		JSONObject ret = DownStoreInfoFromBillDate.queryStoreInfoFromBillDate("2017-09-01 00:00:00", "1", "210");
		assertEquals("RM1", ret.getJSONObject("retObj").getJSONArray("billList").getJSONObject(0).getString("billCode"));
		assertEquals(1, ret.getJSONObject("retObj").getJSONObject("pageResponse").getInt("totalRecords"));
	}
}
