/*
 * Seeds one enterprise with two clinics, two departments, three doctors, their schedules, a
 * patient bound to a WeChat id and one existing booking, then drives the ystr pages through Portal
 * and checks the HTML or JSON and the rows left behind. The data is inserted once for the whole
 * class, so tests share it: bookAndCancel changes the YS-SCH4 counters and the SysCode F counter,
 * and cancelFromList cancels booking 990101. A Portal session that calls getOpenId first is filled
 * in as the seeded patient YS-C9 in the order tests.
 */
package ystr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Program;

/**
 * ystr 的医馆与医生（距离、科室、按姓名与日期查医生、排班）及预约（提交、查看、取消）：经 /formservice?service=ystr.*
 */
class DoctorTest {

	/**
	 * Fixed when the class loads; schedule dates and expected page text are all built from it.
	 */
	static final String TODAY = LocalDate.now().toString();

	@BeforeAll
	static void data() throws Exception {
		// ORG2 has no telephone or attachid so its placeholders can be checked; SCH1 and SCH4 are
		// today with WorkType 3 and 5 web slots, SCH2 is tomorrow and SCH3 in two days, all with
		// webreglnum 0; booking 990101 on SCH3 belongs to YS-C9.
		Program.sql("insert into orgdoc(entid, orgid, orgname, address, telephone, ing, lat, attachid, isclinic) values "
				+ "('YS-ENT', 'YS-ORG1', '仁和医馆', '东大街1号', '010-1234', 116.400000, 39.900000, 'YS-ATT1', 'Y'),"
				+ "('YS-ENT', 'YS-ORG2', '惠民医馆', '西大街9号', null, 116.500000, 39.950000, null, 'Y')",
				"insert into deptdoc(deptid, entid, orgid, department, deptinfo, deptcat) values "
						+ "('YS-D1', 'YS-ENT', 'YS-ORG1', '内科', '常见病', 1), ('YS-D2', 'YS-ENT', 'YS-ORG1', '针灸科', null, 1)",
				"insert into staffdoc(entid, staffid, staffname, attachid) values ('YS-ENT', 'YS-DOC1', '李时珍', 'YS-A1'),"
						+ "('YS-ENT', 'YS-DOC2', '张仲景', null), ('YS-ENT', 'YS-DOC3', '孙思邈', null)",
				"insert into doctorinfo(staffid, entid, zhchmch, speciality, regfee) values ('YS-DOC1', 'YS-ENT', '主任医师', '内科杂病', 15),"
						+ "('YS-DOC2', 'YS-ENT', null, '伤寒', 10), ('YS-DOC3', 'YS-ENT', null, '千金方', 12)",
				"insert into userorg(entid, staffid, orgid, deptid) values ('YS-ENT', 'YS-DOC1', 'YS-ORG1', 'YS-D1'),"
						+ "('YS-ENT', 'YS-DOC2', 'YS-ORG1', 'YS-D2'), ('YS-ENT', 'YS-DOC3', 'YS-ORG1', 'YS-D1')",
				"insert into DoctorSchDt(DocSchId, xulh, entid, staffid, dates, WorkType, WebRegVNum, webreglnum) values "
						+ "('YS-SCH1', 1, 'YS-ENT', 'YS-DOC1', '" + TODAY + "', 3, 5, 0),"
						+ "('YS-SCH2', 1, 'YS-ENT', 'YS-DOC1', '" + LocalDate.now().plusDays(1) + "', 1, 3, 0),"
						+ "('YS-SCH3', 1, 'YS-ENT', 'YS-DOC2', '" + LocalDate.now().plusDays(2) + "', 2, 4, 0),"
						+ "('YS-SCH4', 1, 'YS-ENT', 'YS-DOC3', '" + TODAY + "', 3, 5, 0)",
				"insert into contactdoc(contactid, entid, contact, mobile, gender, birthday, idcard) values ('YS-C9', 'YS-ENT', '王五', '13900000009', 'M', '1990-01-01', "
						+ "'110101199001010019')",
				"insert into wxinfodoc values ('1234', 'YS-C9', '2024-01-01 00:00:00')",
				"update doctorinfo set doctorintr = '著《千金要方》' where staffid = 'YS-DOC3'",
				"insert into TreatReg(billno, entid, contactid, treatorgid, treatdeptid, treatdoctid, docschid, treatdate, treattime) values "
						+ "(990101, 'YS-ENT', 'YS-C9', 'YS-ORG1', 'YS-D2', 'YS-DOC2', 'YS-SCH3', '" + LocalDate.now().plusDays(2) + "', '14:00-14:30')");
	}

	@Test
	void hospitalsByDistance() throws Exception {
		// type 2 lists every clinic with its distance from the given point.
		JSONArray orgs = new JSONArray(new Portal().page("countDistance", "type", "2", "curLat", "39.901", "curLng", "116.401"));
		int near = -1;
		int far = -1;
		for (int i = 0; i < orgs.length(); i++) {
			near = "YS-ORG1".equals(orgs.getJSONObject(i).optString("orgid")) ? i : near;
			far = "YS-ORG2".equals(orgs.getJSONObject(i).optString("orgid")) ? i : far;
		}
		// Both clinics must be present with the nearer one listed first; the array is the failure
		// message.
		assertTrue(near >= 0 && near < far, orgs.toString());
		JSONObject nearOrg = orgs.getJSONObject(near);
		JSONObject farOrg = orgs.getJSONObject(far);
		// The point is 0.001 degree from ORG1 on both axes, about 111 m and 85 m, roughly 140 m in
		// all; ORG2 is about 5.4 km and 8.4 km off on the two axes, close to 10 km.
		assertEquals("140米", nearOrg.getString("distance"));
		assertEquals("10.1公里", farOrg.getString("distance"));
		// A clinic with attachid links to /attachment/<id>, one without gets a default image under
		// /stub/files, and a missing phone shows 暂无.
		assertEquals(Program.url("/attachment/YS-ATT1"), nearOrg.getString("attachid"));
		assertEquals(Program.url("/stub/files/hospital.png"), farOrg.getString("attachid"));
		assertEquals("暂无", farOrg.getString("telephone"));
		// type 1 with orgid returns only that clinic, and standing on its own coordinates gives
		// 0米.
		JSONArray one = new JSONArray(new Portal().page("countDistance", "type", "1", "orgid", "YS-ORG2", "curLat", "39.95", "curLng", "116.5"));
		assertEquals(1, one.length());
		assertEquals("0米", one.getJSONObject(0).getString("distance"));
	}

	@Test
	void departmentsAndDoctors() throws Exception {
		// type 1 lists departments with deptinfo in full-width brackets, or 暂无 when it is null,
		// each linking to its doctor list; type 2 lists doctors.
		String depts = new Portal().page("findAllDeptOrDoc", "type", "1", "orgid", "YS-ORG1");
		assertTrue(depts.contains("内科（常见病）") && depts.contains("针灸科（暂无）") && depts.contains("findAllDocUnderDept&type=1&deptid=YS-D1"), depts);
		String docs = new Portal().page("findAllDeptOrDoc", "type", "2", "orgid", "YS-ORG1");
		assertTrue(docs.contains("<img src=\"http://" + Program.url("/thumbl/YS-A1").substring(7) + "\""), docs);
		assertTrue(docs.contains("staffid=YS-DOC1\">李时珍</a>\n\t\t\t内科 主任医师 擅长：内科杂病"), docs);
		// A doctor without attachid shows 没有头像, and a null zhchmch shows 暂无.
		assertTrue(docs.contains("没有头像") && docs.contains("针灸科 暂无 擅长：伤寒"), docs);
		// The search for a name fragment links the matching doctor to its doctorGh page and leaves
		// out the others.
		String found = new Portal().page("findDocByName", "orgid", "YS-ORG1", "type", "2", "content", "李");
		assertTrue(found.contains("doctorGh&staffid=YS-DOC1\">李时珍</a>") && !found.contains("张仲景"), found);
	}

	@Test
	void doctorsOfDepartmentAndDate() throws Exception {
		String dept = new Portal().page("findAllDocUnderDept", "deptid", "YS-D1", "type", "1");
		assertTrue(dept.contains("<h3 id=\"dept\">内科</h3>") && dept.contains("李时珍</a>\n\t\t\t主任医师 擅长：内科杂病 暂无"), dept);
		String today = new Portal().page("findAllDocUnderDate", "deptid", "YS-D1", "type", "2");
		// findAllDocUnderDate defaults to today: DOC1 works today in D1, while DOC2 in D2 works
		// only in two days and so is absent.
		assertTrue(today.contains("李时珍") && today.contains("switchDate('" + TODAY + " 星期"), today);
		assertFalse(new Portal().page("findAllDocUnderDate", "deptid", "YS-D2", "type", "2").contains("张仲景"));
		// switchDate takes the date followed by the weekday text and returns JSON for that
		// department's doctors on that day.
		JSONArray later = new JSONArray(new Portal().page("switchDate", "type", "2", "deptid", "YS-D2", "date", LocalDate.now().plusDays(2) + " 星期"));
		assertEquals(1, later.length());
		assertEquals("张仲景", later.getJSONObject(0).getString("staffname"));
		assertEquals("暂无", later.getJSONObject(0).getString("zhchmch"));
		// Without deptid, switchDate still answers with department names such as 针灸科.
		assertTrue(new Portal().page("switchDate", "date", TODAY + " 星期").contains("\"name\":\"针灸科\""));
	}

	@Test
	void doctorSchedule() throws Exception {
		String page = new Portal().page("doctorGh", "staffid", "YS-DOC1");
		assertTrue(page.contains("<span id=\"staffname\">李时珍</span>") && page.contains("仁和医馆 内科 主任医师"), page);
		// "var schedules = " is 16 characters long, so the slice is the JSON literal up to the
		// next semicolon.
		String json = page.substring(page.indexOf("var schedules = ") + 16, page.indexOf(";", page.indexOf("var schedules = ")));
		JSONArray schedules = new JSONArray(json);
		// Only DOC1's own two schedules appear, today's first.
		assertEquals(2, schedules.length(), json);
		// The fields are DocSchId, xulh, WorkType, WebRegVNum and leftnum as the page renders
		// them.
		assertEquals("YS-SCH1|1|3|5|0", line(schedules.getJSONObject(0)));
		assertEquals("YS-SCH2|1|1|3|1", line(schedules.getJSONObject(1)));
		assertTrue(page.contains("<td>" + TODAY + " 星期"), page);
	}

	@Test
	void doctorIntroductions() throws Exception {
		String intr = "擅长：千金方 著《千金要方》";
		assertTrue(new Portal().page("findAllDocUnderDept", "deptid", "YS-D1", "type", "1").contains(intr));
		assertTrue(new Portal().page("findAllDocUnderDate", "deptid", "YS-D1", "type", "2").contains(intr));
		assertTrue(new Portal().page("switchDate", "type", "2", "deptid", "YS-D1", "date", TODAY + " 星期").contains("\"doctorintr\":\"著《千金要方》\""));
		// doctorintr is set only for DOC3 by the later update in data(), and each of these four
		// views shows it.
		assertTrue(new Portal().page("doctorGh", "staffid", "YS-DOC3").contains("<p id=\"intr\">著《千金要方》</p>"));
	}

	@Test
	void orderForm() throws Exception {
		Portal wx = new Portal();
		wx.page("getOpenId");
		// The session has called getOpenId, so the form comes prefilled with the seeded patient's
		// name.
		String page = wx.page("order", "staffid", "YS-DOC1", "docSchId", "YS-SCH1", "xulh", "1");
		// timeSectionId is today's ISO weekday, 1 for Monday through 7 for Sunday; SCH1 has
		// WorkType 3 and its half-hour slots run from 18:00-18:30 to 20:30-21:00.
		assertTrue(page.contains("name=\"username\" value=\"王五\"") && page.contains("name=\"timeSectionId\" value=\""
				+ LocalDate.now().getDayOfWeek().getValue() + "\""), page);
		assertTrue(page.contains("<option>18:00-18:30</option><option>18:30-19:00</option>") && page.contains("<option>20:30-21:00</option>"), page);
	}

	static String line(JSONObject s) throws Exception {
		return s.getString("DocSchId") + "|" + s.getString("xulh") + "|" + s.getString("WorkType") + "|" + s.getString("WebRegVNum") + "|"
				+ s.getString("leftnum");
	}

	@Test
	void bookAndCancel() throws Exception {
		Portal wx = new Portal();
		wx.page("getOpenId");
		// recnum of prefix F in SysCode is the billno the next booking gets; each booking raises
		// it by one.
		String before = Program.value("select recnum from SysCode where prefix = 'F'");
		String first = book(wx);
		assertTrue(first.contains("<span id=\"billno\">" + before + "</span>") && first.contains("<span id=\"contact\">王五</span>"), first);
		assertTrue(first.contains("<span id=\"staffname\">孙思邈</span>") && first.contains("<span id=\"treat\">" + TODAY + " 18:00-18:30</span>"), first);
		assertTrue(first.contains("孙思邈</span> 初诊") && first.contains("挂号费 12.00"), first);
		// A 初诊 booking stores RegTreCat P and the fee with two decimals.
		assertEquals("P|12.00", Program.value("select concat_ws('|', RegTreCat, RegFee) from TreatReg where billno = " + before));
		book(wx);
		String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		// billcode is today's date as yyyyMMdd plus a three-digit sequence, 001 then 002, and both
		// bookings use SCH4.
		assertEquals("[" + before + "|" + day + "001|YS-C9|YS-ORG1|YS-D1|YS-SCH4, " + (Integer.parseInt(before) + 1) + "|" + day + "002|YS-C9|YS-ORG1|YS-D1|YS-SCH4]",
				Program.values("select concat_ws('|', billno, billcode, contactid, treatorgid, treatdeptid, docschid) from TreatReg "
						+ "where treatdoctid = 'YS-DOC3' order by billno").toString());
		assertEquals(String.valueOf(Integer.parseInt(before) + 2), Program.value("select recnum from SysCode where prefix = 'F'"));
		// The two bookings took SCH4's WebRegVNum from 5 to 3.
		assertEquals("3", Program.value("select WebRegVNum from DoctorSchDt where DocSchId = 'YS-SCH4'"));
		String orders = wx.page("viewOrder");
		assertTrue(orders.contains("billno=" + before + "\">") && orders.contains("billno=" + (Integer.parseInt(before) + 1) + "\">"), orders);
		String detail = wx.page("submitOrder", "billno", before);
		assertTrue(detail.contains("取消预约"), detail);
		// Cancelling sets iscancel to Y and raises webreglnum from 0 to 1; a second cancel of the
		// same bill leaves it at 1, and the detail page no longer offers 取消预约.
		String cancelled = wx.post("cancelOrder", "billno", before, "docschid", "YS-SCH4", "xulh", "1");
		assertTrue(cancelled.contains("我的预约") && cancelled.contains("已取消"), cancelled);
		assertEquals("Y", Program.value("select iscancel from TreatReg where billno = " + before));
		assertEquals("1", Program.value("select webreglnum from DoctorSchDt where DocSchId = 'YS-SCH4'"));
		wx.post("cancelOrder", "billno", before, "docschid", "YS-SCH4", "xulh", "1");
		assertEquals("1", Program.value("select webreglnum from DoctorSchDt where DocSchId = 'YS-SCH4'"));
		assertFalse(wx.page("submitOrder", "billno", before).contains("取消预约"));
	}

	@Test
	void cancelFromList() throws Exception {
		Portal wx = new Portal();
		wx.page("getOpenId");
		assertTrue(wx.page("viewOrder").contains("submitOrder&billno=990101\""));
		// Gathers each hidden input's name and value from the detail page in order and posts them
		// back as the cancel form.
		Matcher field = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(wx.page("submitOrder", "billno", "990101"));
		List<String> form = new ArrayList<String>();
		while (field.find()) {
			form.add(field.group(1));
			form.add(field.group(2));
		}
		wx.post("cancelOrder", form.toArray(new String[0]));
		assertEquals("Y", Program.value("select iscancel from TreatReg where billno = 990101"));
	}

	@Test
	void anotherPatientsBookingStaysBooked() throws Exception {
		// A second patient YS-C8 with its own schedule and booking 990108, while the session below
		// is opened the same way as in the other order tests.
		Program.sql("insert into contactdoc(contactid, entid, contact, mobile) values ('YS-C8', 'YS-ENT', '赵六', '13900000088')",
				"insert into wxinfodoc values ('oYS-8', 'YS-C8', '2024-01-01 00:00:00')",
				"insert into DoctorSchDt(DocSchId, xulh, entid, staffid, dates, WorkType, WebRegVNum, webreglnum) values "
						+ "('YS-SCH8', 1, 'YS-ENT', 'YS-DOC8', '" + TODAY + "', 3, 5, 0)",
				"insert into TreatReg(billno, entid, contactid, docschid) values (990108, 'YS-ENT', 'YS-C8', 'YS-SCH8')");
		Portal wx = new Portal();
		wx.page("getOpenId");
		// A cancel from another patient's session leaves iscancel null and webreglnum at 0.
		wx.post("cancelOrder", "billno", "990108", "docschid", "YS-SCH8", "xulh", "1");
		assertNull(Program.value("select iscancel from TreatReg where billno = 990108"));
		assertEquals("0", Program.value("select webreglnum from DoctorSchDt where DocSchId = 'YS-SCH8'"));
	}

	static String book(Portal wx) throws Exception {
		// Books SCH4 today in the 18:00-18:30 slot with DOC3 for a fee of 12 as 初诊, with card left
		// empty.
		return wx.post("submitOrder", "entid", "YS-ENT", "staffid", "YS-DOC3", "orgid", "YS-ORG1", "deptid", "YS-D1", "regfee", "12", "dates", TODAY,
				"time", "18:00-18:30", "staffname", "孙思邈", "DocSchId", "YS-SCH4", "xulh", "1", "department", "内科", "orgname", "仁和医馆",
				"worktype", "3", "username", "王五", "sex", "男", "age", "34", "pho", "13900000009", "card", "", "timeSectionId", "5", "type", "初诊");
	}
}
