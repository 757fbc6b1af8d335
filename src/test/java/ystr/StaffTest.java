/*
 * Seeds staff users with verification codes, a contact bound to openid oYS-inv, consumption,
 * follow-up and treatment logs, and two staff who each have their own members, then calls the ystr
 * staff pages through Portal. Mobile verification is checked through the short codes the pages
 * return and through KK_ISYZ. Customer entry, by staff or by WeChat invitation, is checked in
 * contactdoc, ContactCJ and contactphone, and for partners also in userdoc, staffdoc and userorg.
 * Member pages are checked for totals, ages and search.
 */
package ystr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.Period;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Program;

/**
 * ystr 的员工手机验证、顾客录入（员工录入与微信邀请两种）、我的会员：经 /formservice?service=ystr.*
 */
class StaffTest {

	@BeforeAll
	static void data() throws Exception {
		// Epoch seconds, the unit of kk_yztime: YS-U2's code is issued now, YS-U3's 600 seconds
		// earlier, and YS-U4 has no code.
		long now = System.currentTimeMillis() / 1000;
		// YS-C20's retbillmt rows under homeconid 00000000000 sum to 100. A further 5 sits under
		// YS-H1, which myMembers must leave out.
		Program.sql("insert into contactdoc(contactid, entid, contact, mobile) values ('YS-C12', 'YS-ENT', '孙护士', '13900000012')",
				"insert into userdoc(userid, username, contactid, mobile, KK_ISYZ, kk_yzm, kk_yztime) values "
						+ "('YS-U2', '孙护士', 'YS-C12', '13900000012', 'N', '123456', " + now + "),"
						+ "('YS-U3', '周药师', null, '13900000016', 'N', '654321', " + (now - 600) + "),"
						+ "('YS-U4', '吴医助', null, '13900000017', 'N', null, null)",
				"insert into staffdoc(entid, staffid, staffname, userid) values ('YS-ENT', 'YS-S2', '孙护士', 'YS-U2'), ('YS-ENT', 'YS-S4', '吴医助', 'YS-U4')",
				"insert into userorg(entid, staffid, orgid, deptid) values ('YS-ENT', 'YS-S2', 'YS-ORG5', 'YS-D5')",
				"insert into wxinfodoc values ('oYS-inv', 'YS-C12', '2024-01-01 00:00:00')",
				"insert into retbillmt values ('YS-C20', '00000000000', 88.5), ('YS-C20', '00000000000', 11.5), ('YS-C20', 'YS-H1', 5)",
				"insert into ConsRetLog(contactid, homeconid, entid, dates, ontime, caozy, retmemo) values "
						+ "('YS-C20', '00000000000', 'YS-ENT', '2024-03-01', '10:00:00', 'YS-S2', '复诊提醒'),"
						+ "('YS-C20', '00000000000', 'YS-ENT', '2024-02-01', '10:00:00', 'YS-S2', '首次回访')",
				"insert into TreatLog(contactid, homeconid, entid, dates, ontime, caozy, treatassid) values "
						+ "('YS-C20', '00000000000', 'YS-ENT', '2024-03-02', '09:30:00', 'YS-S2', 'YS-S4')",
				// 我的会员：员工 YS-U7 的会员郑一（46 岁）与其家人郑小一（无生日），员工 YS-U8 的会员冯二（无消费）
				"insert into userdoc(userid, contactid) values ('YS-U7', 'YS-C70'), ('YS-U8', 'YS-C80')",
				"insert into staffdoc(entid, staffid, userid) values ('YS-ENT', 'YS-S7', 'YS-U7'), ('YS-ENT', 'YS-S8', 'YS-U8')",
				"insert into contactdoc(contactid, entid, contact, mobile, birthday, gender, logogram, introdid) values "
						+ "('YS-C70', 'YS-ENT', '员工七', null, null, null, null, null), ('YS-C80', 'YS-ENT', '员工八', null, null, null, null, null),"
						+ "('YS-C71', 'YS-ENT', '郑一', '13900000071', '" + LocalDate.now().minusYears(46) + "', 'M', 'zy', 'YS-C70'),"
						+ "('YS-C81', 'YS-ENT', '冯二', '13900000081', '1980-01-01', 'F', 'fe', 'YS-C80')",
				"insert into contacthome(contactid, entid, homeconid, contact, mobile, gender, logogram) values "
						+ "('YS-C71', 'YS-ENT', 'YS-H71', '郑小一', '13900000072', 'F', 'zxy')",
				"insert into retbillmt values ('YS-C71', '00000000000', 30), ('YS-C71', '00000000000', 20.5), ('YS-H71', '00000000000', 5)",
				"insert into ConsRetLog(contactid, homeconid, entid) values ('YS-C71', '00000000000', 'YS-ENT')",
				"insert into TreatReg(billno, contactid) values (990201, 'YS-H71')");
	}

	@Test
	void verifyStaffMobile() throws Exception {
		Portal app = new Portal();
		// checkUser answers "" for YS-U2 with YS-S2 and "1" for YS-U4 with YS-S4; of these two
		// staff, only YS-S2 has a userorg row.
		assertEquals("", app.page("checkUser", "userid", "YS-U2", "staffid", "YS-S2", "entid", "YS-ENT").trim());
		assertEquals("1", app.page("checkUser", "userid", "YS-U4", "staffid", "YS-S4", "entid", "YS-ENT").trim());
		// checkMobile answers 1 when the number equals the user's stored mobile and 2 when it
		// differs.
		assertEquals("1", app.page("checkMobile", "userid", "YS-U2", "mobile", "13900000012").trim());
		assertEquals("2", app.page("checkMobile", "userid", "YS-U2", "mobile", "13900000099").trim());
		assertEquals("2", app.page("checkIsYz", "userid", "YS-U2").trim());
		// A wrong code returns 3 and leaves KK_ISYZ at N. The correct fresh code returns 2, after
		// which checkIsYz turns from 2 to 1.
		assertEquals("3", app.page("checkYzm", "userid", "YS-U2", "yzm", "000000").trim());
		assertEquals("N", Program.value("select KK_ISYZ from userdoc where userid = 'YS-U2'"));
		assertEquals("2", app.page("checkYzm", "userid", "YS-U2", "yzm", "123456").trim());
		assertEquals("1", app.page("checkIsYz", "userid", "YS-U2").trim());
		// YS-U3 sends its correct code, issued 600 seconds earlier; the answer is 1 and KK_ISYZ
		// stays N.
		assertEquals("1", app.page("checkYzm", "userid", "YS-U3", "yzm", "654321").trim());
		assertEquals("N", Program.value("select KK_ISYZ from userdoc where userid = 'YS-U3'"));
		// submitYz marks YS-U4 verified without any code.
		app.page("submitYz", "userid", "YS-U4");
		assertEquals("Y", Program.value("select KK_ISYZ from userdoc where userid = 'YS-U4'"));
	}

	@Test
	void staffRecordsCustomers() throws Exception {
		Portal app = new Portal();
		// saveInfo takes its billno from the same SysCode prefix F counter that bookings read, so
		// the value is read just before the first save.
		String billno = Program.value("select recnum from SysCode where prefix = 'F'");
		assertTrue(record(app, "YS-S2", "YS-U2", "赵六", "13900000013", "Y").contains("录入成功"));
		String contactid = Program.value("select contactid from contactdoc where mobile = '13900000013'");
		LocalDate now = LocalDate.now();
		// Age 30 becomes the 1st of the current month, 30 years back: a run in March of year Y
		// stores (Y-30)-03-01. introdid is YS-C12, the contact of user YS-U2, and createrinfo
		// takes org and department from YS-S2's userorg row.
		assertEquals("赵六|zl|M|" + (now.getYear() - 30) + String.format("-%02d-01", now.getMonthValue())
				+ "|YS-C12|o=YS-ORG5,d=YS-D5,u=YS-S2|008|APP拓客|Y|颈椎病|zl_wx|YS-S2", Program.value("select concat_ws('|', contact, logogram, gender, birthday, "
						+ "introdid, createrinfo, sources, hj_ghly, ispartman, disecat, microinfo, createrid) from contactdoc where contactid = '" + contactid + "'"));
		assertEquals(billno + "|YS-S2|赵六|13900000013|腰痛|热线|YS-C12", Program.value("select concat_ws('|', billno, caozy, contact, mobile, remark, "
				+ "kk_hjzx, introdid) from ContactCJ where contactid = '" + contactid + "'"));
		assertTrue(Program.value("select billcode from ContactCJ where contactid = '" + contactid + "'").matches("CJGK\\d{15}"));
		assertEquals("13900000013", Program.value("select mobile from contactphone where contactid = '" + contactid + "'"));
		// 合伙人：PF_USERSTAFF 建其用户与人员
		assertEquals("赵六|" + contactid + "|赵六|YS-ENT|YS-ORG5|YS-D5", Program.value("select concat_ws('|', u.username, u.contactid, s.staffname, s.entid, "
				+ "o.orgid, o.deptid) from userdoc u join staffdoc s on s.userid = u.userid join userorg o on o.staffid = s.staffid "
				+ "where u.userid = '" + contactid + "'"));
		// The same mobile is refused on a second save. With isPartman N the contact is saved, but
		// no user is created.
		assertTrue(record(app, "YS-S2", "YS-U2", "赵六", "13900000013", "Y").contains("该手机号已存在"));
		assertTrue(record(app, "YS-S2", "YS-U2", "钱七", "13900000014", "N").contains("录入成功"));
		assertEquals("0", Program.value("select count(*) from userdoc u join contactdoc c on c.contactid = u.userid where c.mobile = '13900000014'"));
		// YS-S4 has no userorg row, and its save is reported as failed with no contact written.
		assertTrue(record(app, "YS-S4", "YS-U4", "孙八", "13900000018", "N").contains("录入失败"));
		assertEquals("0", Program.value("select count(*) from contactdoc where mobile = '13900000018'"));
	}

	static String record(Portal app, String staffid, String userid, String name, String phone, String partman) throws Exception {
		// Posts one staff entry with age 30 and fixed hj, remark, wx and bzSelect values; only
		// staff, user, name, phone and the partner flag vary.
		return app.post("saveInfo", "userid", userid, "staffid", staffid, "entid", "YS-ENT", "isPartman", partman, "name", name, "sex", "M", "age", "30",
				"phone", phone, "hj", "热线", "remark", "腰痛", "wx", "zl_wx", "bzSelect", "颈椎病");
	}

	@Test
	void invitedByWeChatUser() throws Exception {
		Portal wx = new Portal();
		// The inviter's openid oYS-inv maps to YS-C12, which becomes the new contact's introdid,
		// and the invitee's openid is stored in wxinfodoc for the new contact.
		assertTrue(invite(wx, "oYS-inv", "oYS-new", "13900000015").contains("登记成功"));
		String contactid = Program.value("select contactid from wxinfodoc where openid = 'oYS-new'");
		assertEquals("周七|zq|F|1995-03-04|YS-C12|微信拓客|Y|o=YS-ORG5,d=00000000000,u=00000000000", Program.value("select concat_ws('|', contact, "
				+ "logogram, gender, birthday, introdid, sources, islsgk, createrinfo) from contactdoc where contactid = '" + contactid + "'"));
		// A mobile already registered is refused even under a new invitee openid. An inviter
		// openid with no wxinfodoc row is refused without writing a contact.
		assertTrue(invite(wx, "oYS-inv", "oYS-new2", "13900000015").contains("该手机号已登记过"));
		assertTrue(invite(wx, "oYS-nobody", "oYS-new3", "13900000019").contains("邀请人有误"));
		assertEquals("0", Program.value("select count(*) from contactdoc where mobile = '13900000019'"));
	}

	static String invite(Portal wx, String inviter, String invitee, String mobile) throws Exception {
		return wx.post("saveInfo", "yqropenid", inviter, "byqropenid", invitee, "name", "周七", "sex", "F", "birth", "1995-03-04", "mobile", mobile,
				"orgid", "YS-ORG5", "entid", "YS-ENT");
	}

	@Test
	void myMembers() throws Exception {
		String page = new Portal().page("viewMyMembers", "type", "1", "userid", "YS-U2");
		assertTrue(page.contains("<h3>我的会员</h3>") && page.contains("name=\"userid\" value=\"YS-U2\""), page);
		// xfje 100 is 88.5 plus 11.5 under homeconid 00000000000; the 5 under YS-H1 is not
		// counted. hfdates is the later of the two ConsRetLog dates, shown with its retmemo and
		// with caozy YS-S2 as a staff name. The treatment log gives doctor from caozy and yzname
		// from treatassid YS-S4.
		JSONObject info = new JSONArray(new Portal().page("viewMyMemberInfo", "contactid", "YS-C20", "homeconid", "00000000000")).getJSONObject(0);
		assertEquals("100|2024-03-01|复诊提醒|孙护士|2024-03-02|孙护士|吴医助", info.getString("xfje") + "|" + info.getString("hfdates") + "|"
				+ info.getString("retmemo") + "|" + info.getString("hfbane") + "|" + info.getString("zldates") + "|" + info.getString("doctor") + "|"
				+ info.getString("yzname"));
		// YS-C20 has no TreatReg row, so no ghdates key is expected.
		assertTrue(!info.has("ghdates"), info.toString());
	}

	@Test
	void membersListedAndFound() throws Exception {
		String page = new Portal().page("viewMyMembers", "type", "1", "userid", "YS-U7");
		// YS-U7's members are those introduced by its contact YS-C70: 郑一 and the home contact 郑小一.
		// Only 郑一 has a ConsRetLog row and only 郑小一 a TreatReg row. The three retbillmt rows sum
		// to 30 + 20.5 + 5 = 55.5.
		assertTrue(page.contains("已回访 1　未回访 1　已挂号 1　消费 3 次　金额 55.5"), page);
		assertTrue(page.contains("＊ 郑一 M 46岁\n\t\t\t13900000071 已回访 未挂号 消费 2 次"), page);
		// The expected age is computed at run time from the fixed birth date in this expression
		// with Period.between, which counts completed years, so the text stays correct as the run
		// date moves.
		assertTrue(page.contains("＊ 郑小一 F " + Period.between(LocalDate.of(1992, 7, 14), LocalDate.now()).getYears() + "岁\n\t\t\t13900000072 未回访 已挂号 消费 1 次"), page);
		// Name, mobile and logogram each find the member, and none of them brings up the home
		// contact.
		for (String key : new String[] {"郑一", "13900000071", "zy"}) {
			String found = new Portal().page("search", "userid", "YS-U7", "keyWords", key);
			assertTrue(found.contains("郑一 M 46岁") && !found.contains("郑小一"), found);
		}
	}

	@Test
	void memberWithoutPurchases() throws Exception {
		String page = new Portal().page("viewMyMembers", "type", "1", "userid", "YS-U8");
		// YS-C81 has no retbillmt rows, so the count is 0 and the amount prints as 0.0.
		assertTrue(page.contains("消费 0 次　金额 0.0") && page.contains("冯二 F"), page);
		assertTrue(new Portal().page("search", "userid", "YS-U8", "keyWords", "冯").contains("未回访 未挂号 消费 0 次"));
	}
}
