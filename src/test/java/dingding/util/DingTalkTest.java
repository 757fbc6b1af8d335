/*
 * Checks the corp token cache in CacheUtil and the bill, approval, member and department writes in
 * DMLUtil against the database through Program. The first test registers a corp id and secret with
 * the stub and stores the same pair in wechatdoc. It then checks that getToken asks the stub once
 * and reuses the object it got back. The second test runs each DMLUtil write, reads the row back
 * with SQL, and for the delete calls checks that the row is gone.
 */
package dingding.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import dingding.bean.Accesstoken;
import dingding.bean.User;
import support.Program;
import veltadex.WeChat;

class DingTalkTest {

	@Test
	void theTokenIsRequestedForTheCorpInWechatdocOnceAndKept() throws Exception {
		// Registers the corp id and secret with the stub so that a later token request for
		// dingcorp01 can be answered.
		Program.post("/stub/dingtalk/corp?corpid=dingcorp01&corpsecret=dingSecret01", "");
		Program.sql("insert into wechatdoc(appid,appkey,ghcode) values('dingcorp01','dingSecret01','dingding')");
		Accesstoken token = CacheUtil.getToken();
		// The received log holds one entry per token request the stub answered, so its last entry
		// is the request getToken just made.
		JSONArray issued = new JSONArray(WeChat.get("/stub/dingtalk/received").body());
		assertEquals("dingcorp01 " + token.getAccesstoken(), issued.getJSONObject(issued.length() - 1).getString("corpid") + " "
				+ issued.getJSONObject(issued.length() - 1).getString("access_token"));
		// The token and its lifetime are written back to the dingding row of wechatdoc, with
		// expires_in stored as 7200.
		assertEquals(token.getAccesstoken() + " 7200", Program.value("select token || ' ' || expires_in from wechatdoc where ghcode = 'dingding'"));
		// Getting the same instance back, with a log of unchanged length, shows that the second
		// call came from the cache and sent no new request.
		assertSame(token, CacheUtil.getToken());
		assertEquals(issued.length(), new JSONArray(WeChat.get("/stub/dingtalk/received").body()).length());
	}

	@Test
	void approvalsMembersAndDepartmentsAreKept() throws Exception {
		DMLUtil.saveBillCodeAndProcessCode("DDB1", "PI-DD1", "DS01", "1", "Y");
		assertEquals("Y", DMLUtil.findOrders("DS01", "PI-DD1"));
		JSONObject result = new JSONObject("{\"createTime\":1530000000000,\"finishTime\":1530003600000,\"result\":\"agree\",\"staffId\":\"DS01\","
				+ "\"remark\":\"同意\",\"type\":\"finish\",\"title\":\"采购申请\",\"processInstanceId\":\"PI-DD1\",\"corpId\":\"dingcorp01\"}");
		DMLUtil.saveProcessResult(result, true, "U-DD1");
		// With remark removed, the coalesce in the query below gives '' only for a null remark; an
		// empty string would leave a double space after U-DD2.
		result.remove("remark");
		DMLUtil.saveProcessResult(result, false, "U-DD2");
		// Ordering by uuid puts U-DD1 before U-DD2 in the joined text.
		assertEquals("U-DD1 同意 采购申请 agree,U-DD2 采购申请 agree", String.join(",", Program.values("select uuid || ' ' || "
				+ "coalesce(remark || ' ', '') || pro_title || ' ' || result from processresult where processInstanceId = 'PI-DD1' order by uuid")));
		DMLUtil.useProcedure("PI-DD1", "Y", "agree");
		assertEquals("Y agree", Program.value("select is_last || ' ' || result from dd_proc_results_calls where processinstanceid = 'PI-DD1'"));
		DMLUtil.delBillCodeAndProcessCode("DDB1");
		assertNull(Program.value("select billcode from billprocess where billcode = 'DDB1'"));

		User user = new User();
		user.setUserId("DU1");
		user.setUserName("赵六");
		user.setMobile("13700000006");
		user.setDeptId("DD1");
		DMLUtil.saveMemberData(user);
		DMLUtil.saveDeptInfo("DD1", "采购部", "DD0");
		// The join on dd_deptid checks that the member's dept id lines up with the department
		// saved after it.
		assertEquals("赵六 采购部", Program.value("select a.dd_username || ' ' || b.dd_deptname from dd_userorg a join dd_deptinfo b on a.dd_deptid = b.dd_deptid where a.dd_userid = 'DU1'"));
		DMLUtil.delMember("DU1", "DD1");
		DMLUtil.delDept("DD1");
		assertNull(Program.value("select dd_userid from dd_userorg where dd_userid = 'DU1'"));
		assertNull(Program.value("select dd_deptid from dd_deptinfo where dd_deptid = 'DD1'"));
	}
}
