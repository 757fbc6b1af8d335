/*
 * Tests the drug data download against the website stub: each test seeds stub records, may set the
 * saved progress in pageitem, runs the job, a Data service or a GetdataService call, and reads the
 * stored rows back with SQL. Each expected row joins a few detail columns with the page number and
 * position the record came from, so the numbers prove where the download started. Progress and
 * seeded data stay shared between tests, so each test uses its own prefix and filters on it with
 * like.
 */
package torraren;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import sfda.SfdaServlet;
import support.Program;
import torraren.service.GetdataService;

/**
 * 药品数据下载：DownLoadDataJob，Data 的处理程序，GetdataService 的公开调用；网站由替身 /stub/sfda/ 应答，每页 15 条。
 * 下载的每条记录：详情页各栏的值依次入表，其后为页码、页内序号、下载日期；进度存于 pageitem。
 */
class DownloadTest {

	/** 在网站替身中存入某库（tableId）的 n 条记录，各有 columns 栏，第 k 条第 i 栏的值为 前缀-k-i */
	static void seed(String tableId, String prefix, int n, int columns) throws Exception {
		// Builds a JSON array by hand, one object per record, then posts it as the stub's whole
		// data set for tableId; for example seed("36", "P36", 1, 10) yields one object whose keys
		// are 栏目0 to 栏目9 and whose values run from P36-1-0 to P36-1-9.
		StringBuilder json = new StringBuilder("[");
		for (int k = 1; k <= n; k++) {
			json.append(k > 1 ? ",{" : "{");
			for (int i = 0; i < columns; i++) {
				json.append(i > 0 ? "," : "").append("\"栏目").append(i).append("\":\"").append(prefix).append('-').append(k).append('-').append(i).append('"');
			}
			json.append('}');
		}
		Program.post("/stub/sfda/data/" + tableId, json.append(']').toString());
	}

	static void progress(String infoType, String curpage, String cursize) throws Exception {
		// Deletes before inserting so infoType keeps exactly one pageitem row, the saved position
		// a download resumes from.
		Program.sql("delete from pageitem where infoType = '" + infoType + "'",
				"insert into pageitem values('" + infoType + "','" + curpage + "','" + cursize + "')");
	}

	static String progress(String infoType) throws Exception {
		// Reads the saved position back as "curpage|cursize", for example "2|2".
		return Program.value("select curpage || '|' || cursize from pageitem where infoType = '" + infoType + "'");
	}

	/** 下载起点：页码、页内序号 */
	static JSONObject from(String curpage, String cursize) throws Exception {
		JSONObject param = new JSONObject();
		param.put("curpage", curpage);
		param.put("cursize", cursize);
		return param;
	}

	static String today() {
		// Matches the downDate stored rows get, so expected rows built on the same day agree.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@Test
	void pageCountsAreReadFromEachDatabasesPager() throws Exception {
		seed("25", "P25", 16, 11);
		seed("34", "P34", 31, 18);
		seed("36", "P36", 1, 10);
		seed("41", "P41", 46, 11);
		// Page counts are record counts divided by 15 and rounded up: 16 gives 2, 31 gives 3, 1
		// gives 1, 46 gives 4.
		assertEquals(Arrays.asList(2, 3, 1, 4), Arrays.asList(GetdataService.getGCYPPage(), GetdataService.getSCQYPage(),
				GetdataService.getJKYPPage(), GetdataService.getJYQYPage()));
	}

	@Test
	void jobResumesTheDistributorDownloadFromItsProgress() throws Exception {
		seed("41", "JY", 17, 11);
		// A position of page 1 with cursize equal to the page size marks page 1 as done, so the
		// job starts at page 2, which holds records 16 and 17 at positions 1 and 2.
		progress("jyqy", "1", String.valueOf(SfdaServlet.PAGE_SIZE));

		Program.runJob("DownLoadDataJob", "torraren");

		// The three values are detail columns 0, 1 and 10 of the 11 seeded, so they show which
		// column each field of DrugOperate is taken from.
		assertEquals(Arrays.asList("JY-16-0|JY-16-1|JY-16-10|2|1|" + today(), "JY-17-0|JY-17-1|JY-17-10|2|2|" + today()),
				Program.values("select yingYzz || '|' || entName || '|' || ValDate || '|' || curpage || '|' || cursize || '|' || downDate"
						+ " from DrugOperate where yingYzz like 'JY-%' order by yingYzz"));
		assertEquals("2|2", progress("jyqy"));
	}

	@Test
	void test1ResumesTheManufacturerDownloadOnItsPage() throws Exception {
		seed("34", "SC", 16, 18);
		// Page 2 of 16 records holds only record 16, so a run resuming there stores that one
		// record and the saved position stays 2|1.
		progress("scqy", "2", "1");

		Program.service("Data.test1", "");

		assertEquals(Arrays.asList("SC-16-0|SC-16-4|SC-16-17|2|1"), Program.values("select entCode || '|' || entName || '|' || supportPhone"
				+ " || '|' || curpage || '|' || cursize from drugproductent where entCode like 'SC-%'"));
		assertEquals("2|1", progress("scqy"));
	}

	@Test
	void manufacturersWithAnApostropheInTheirNameAreStored() throws Exception {
		seed("34", "Reddy's", 16, 18);
		GetdataService.getSCQY(from("2", "1"));

		// In the SQL string literal the doubled quote stands for one apostrophe, so the like
		// matches entCodes starting with Reddy's-.
		assertEquals("Reddy's-16-0|Reddy's-16-4|2|1", Program.value("select entCode || '|' || entName || '|' || curpage || '|' || cursize"
				+ " from drugproductent where entCode like 'Reddy''s-%'"));
	}

	@Test
	void domesticDrugsAreDownloadedFromTheGivenPage() throws Exception {
		seed("25", "GC", 16, 11);
		GetdataService.getGCYP(from("2", "1"));

		assertEquals(Arrays.asList("GC-16-0|GC-16-1|GC-16-10|2|1|" + today()), Program.values("select approvalNo || '|' || productName || '|'"
				+ " || standardCode || '|' || curpage || '|' || cursize || '|' || downDate from guochandruginfo where approvalNo like 'GC-%'"));
		assertEquals("2|1", progress("gcyp"));
	}

	@Test
	void importedDrugsAreDownloadedFromTheGivenPage() throws Exception {
		seed("36", "JK", 16, 10);
		GetdataService.getJKYP(from("2", "1"));

		assertEquals(Arrays.asList("JK-16-0|JK-16-9|2|1"), Program.values("select regNo || '|' || validDate || '|' || curpage || '|' || cursize"
				+ " from jinkouDrugInfo where regNo like 'JK-%'"));
		assertEquals("2|1", progress("jkyp"));
	}

	@Test
	void getLoseDataFetchesTheRecordsMissingFromFullPages() throws Exception {
		seed("34", "LS", 16, 18);
		seed("41", "LJ", 16, 11);
		seed("25", "LG", 16, 11);
		seed("36", "LK", 16, 10);
		// 第 1 页各有 14 条，缺第 7 条；最后一页（第 2 页）不在查缺之列
		Program.sql("insert into drugproductent(entCode,curpage,cursize) select 'LS-' || x || '-0', '1', x from system_range(1, " + SfdaServlet.PAGE_SIZE + ") where x <> 7",
				"insert into DrugOperate(yingYzz,curpage,cursize) select 'LJ-' || x || '-0', '1', x from system_range(1, " + SfdaServlet.PAGE_SIZE + ") where x <> 7",
				"insert into guochandruginfo(approvalNo,curpage,cursize) select 'LG-' || x || '-0', '1', x from system_range(1, " + SfdaServlet.PAGE_SIZE + ") where x <> 7",
				"insert into jinkouDrugInfo(regNo,curpage,cursize) select 'LK-' || x || '-0', '1', x from system_range(1, " + SfdaServlet.PAGE_SIZE + ") where x <> 7");

		// Only the record at position 7 of page 1 should be fetched for each table, keyed on its
		// first column as the seeded rows are.
		Program.service("Data.getLoseData", "");

		assertEquals("LS-7-0|LS-7-4|1|7", Program.value("select entCode || '|' || entName || '|' || curpage || '|' || cursize from drugproductent where entCode = 'LS-7-0'"));
		assertEquals("LJ-7-0|LJ-7-1|1|7", Program.value("select yingYzz || '|' || entName || '|' || curpage || '|' || cursize from DrugOperate where yingYzz = 'LJ-7-0'"));
		assertEquals("LG-7-0|LG-7-1|1|7", Program.value("select approvalNo || '|' || productName || '|' || curpage || '|' || cursize from guochandruginfo where approvalNo = 'LG-7-0'"));
		assertEquals("LK-7-0|LK-7-1|1|7", Program.value("select regNo || '|' || productName || '|' || curpage || '|' || cursize from jinkouDrugInfo where regNo = 'LK-7-0'"));
		// No row from page 2 means the last page, which was never stored, was not fetched as
		// missing.
		assertEquals("0", Program.value("select count(*) from drugproductent where entCode like 'LS-%' and curpage = '2'"));
	}
}
