/*
 * Seeds prescription categories, one clinic with a department and a doctor, and three prescription
 * headers with their lines and goods. It then checks the query form, the summary list posted to
 * queryCfHz and the per-bill detail from queryYfmx. Bills 990001 and 990002 have billstate 1 and
 * 990003 has 0, which the summary assertions use to show which bills are listed.
 */
package ystr;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Program;

/**
 * ystr 的处方查询：条件页、处方汇总、处方明细，经 /formservice?service=ystr.*
 */
class PrescriptionTest {

	@BeforeAll
	static void data() throws Exception {
		// The DictDoc PresCat rows feed the category options on the query page. 990001's lines
		// point at ExpPresMt 77, whose name appears in the detail.
		Program.sql("insert into DictDoc values ('PresCat', '1', '中药处方'), ('PresCat', '2', '西药处方')",
				"insert into entdoc(entid) values ('YS-ENT')",
				"insert into orgdoc(entid, orgid, orgname, isclinic) values ('YS-ENT', 'YS-ORG5', '康宁医馆', 'Y')",
				"insert into deptdoc(deptid, entid, orgid, department) values ('YS-D5', 'YS-ENT', 'YS-ORG5', '中医科')",
				"insert into staffdoc(entid, staffid, staffname) values ('YS-ENT', 'YS-P1', '华佗')",
				"insert into PresMt(billno, entid, billcode, dates, ontime, contact, homeconid, treatdeptid, treatdoctid, doses, PresCat, caozy, "
						+ "orgid, deptid, taxamount, mailfee, billstate) values "
						+ "(990001, 'YS-ENT', 'YS-CF1', '2024-03-05', '09:00', '钱多多', '00000000000', 'YS-D5', 'YS-P1', 7, '1', 'YS-P1', 'YS-ORG5', 'YS-D5', 120.5, 10, 1),"
						+ "(990002, 'YS-ENT', 'YS-CF2', '2024-03-06', '10:00', '李四', '00000000000', 'YS-D5', 'YS-P1', 1, '2', 'YS-P1', 'YS-ORG5', 'YS-D5', 30, 0, 1),"
						+ "(990003, 'YS-ENT', 'YS-CF3', '2024-03-07', '10:00', '作废', '00000000000', 'YS-D5', 'YS-P1', 1, '1', 'YS-P1', 'YS-ORG5', 'YS-D5', 30, 0, 0)",
				"insert into PresDt(billno, entid, billsn, goodsid, unit, num, taxamount, doctguide, expbillno) values "
						+ "(990001, 'YS-ENT', 1, 'YS-G1', '克', 30, 60, '先煎', 77), (990001, 'YS-ENT', 2, 'YS-G2', '克', 15, 60.5, null, 77),"
						+ "(990002, 'YS-ENT', 1, 'YS-G2', '克', 10, 30, null, null), (990003, 'YS-ENT', 1, 'YS-G2', '克', 10, 30, null, null)",
				"insert into goodsdoc(entid, goodsid, goodsname, goodsspec, place) values ('YS-ENT', 'YS-G1', '黄芪', '统货', '甘肃'),"
						+ "('YS-ENT', 'YS-G2', '当归', '片', '岷县')",
				"insert into ExpPresMt values (77, 'YS-ENT', '补中益气汤')");
	}

	@Test
	void queryPage() throws Exception {
		String page = new Portal().page("queryCf", "entid", "YS-ENT");
		assertTrue(page.contains("<option value=\"1\">中药处方</option>") && page.contains("<option value=\"W\">全部处方</option>"), page);
		assertTrue(page.contains("<option value=\"YS-ORG5\">康宁医馆</option>") && page.contains("name=\"entid\" value=\"YS-ENT\""), page);
	}

	@Test
	void summaryAndDetail() throws Exception {
		Portal app = new Portal();
		// yfSelect W selects every category (the 全部处方 option), and ygSelect limits the list to
		// clinic YS-ORG5 across March.
		String all = app.post("queryCfHz", "entid", "YS-ENT", "start", "2024-03-01", "end", "2024-03-31", "yfSelect", "W", "ygSelect", "YS-ORG5");
		// The amount 130.5 is 990001's taxamount 120.5 plus mailfee 10, shown after its 7 doses;
		// the bill code links to the detail page by billNo.
		assertTrue(all.contains("billNo=990001\">YS-CF1</a></td>\n\t\t\t<td>2024-03-05 09:00</td><td>钱多多</td><td>康宁医馆</td>\n"
				+ "\t\t\t<td>中医科</td><td>华佗</td><td>1</td>\n\t\t\t<td>7</td><td>130.5</td>"), all);
		// 990003 is in the date range but has billstate 0, and must be missing.
		assertTrue(all.contains("YS-CF2") && !all.contains("YS-CF3"), all);
		String chinese = app.post("queryCfHz", "entid", "YS-ENT", "start", "2024-03-01", "end", "2024-03-31", "yfSelect", "1", "ygSelect", "YS-ORG5");
		// yfSelect 1 keeps only PresCat 1, so YS-CF2, which has PresCat 2, drops out.
		assertTrue(chinese.contains("YS-CF1") && !chinese.contains("YS-CF2"), chinese);
		String detail = app.page("queryYfmx", "billNo", "990001");
		// Line quantity and amount are printed with one decimal, 30 as 30.0 and 60 as 60.0,
		// followed by doctguide and the ExpPresMt name.
		assertTrue(detail.contains("<td>1</td><td>黄芪</td><td>统货</td><td>甘肃</td>\n\t\t\t<td>30.0</td><td>克</td><td>60.0</td>\n"
				+ "\t\t\t<td>先煎</td><td>补中益气汤</td>") && detail.contains("当归"), detail);
		// 990002's only line is 当归, so its detail must not mention 黄芪.
		assertFalse(app.page("queryYfmx", "billNo", "990002").contains("黄芪"));
	}
}
