/*
 * Runs the dallaRen job through the scheduler and checks the XML files it writes to the configured
 * upload folder, along with the run times it records in alijkLastDownTime. runJob compares the
 * folder listing before and after the run so that only new files count. only picks the single file
 * of one kind, and pack walks to the PACKAGE element that holds the envelope and rows. Each test
 * calls reset before inserting data, because the export window starts from the stored times.
 */
package dallaRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;

import com.artery.Configuration;

import erp.JlyyYjzs;
import support.Program;

class QuartzJobTest {

	/**
	 * The folder is resolved once when the class loads; ServiceTest also reads its file from here.
	 */
	static final File UPLOAD = new File(Configuration.getProperty("dallaRen.uploadDir"));

	/** 清空数据，各种类上次导出时间设为 2024-03-01（init 从未导出） */
	static void reset() throws Exception {
		Program.sql("delete from jlyy_yjzs_data", "delete from alijkLastDownTime where prefix like 'dallaRen%'",
				"insert into alijkLastDownTime(prefix,lastModifyTime) values"
						+ "('dallaRen_out','2024-03-01 00:00:00'),('dallaRen_in','2024-03-01 00:00:00')");
	}

	/** 经调度器运行任务，返回新写出的文件 */
	static List<File> runJob() throws Exception {
		// mkdirs is needed because File.list returns null for a missing folder, and Arrays.asList
		// would then fail.
		UPLOAD.mkdirs();
		List<String> before = Arrays.asList(UPLOAD.list());
		Program.runJob("QuartzJob", "dallaRen");
		List<File> written = new ArrayList<File>();
		// Files present before the run are ignored, so output from earlier runs or tests is not
		// counted.
		for (File f : UPLOAD.listFiles()) {
			if (!before.contains(f.getName())) {
				written.add(f);
			}
		}
		return written;
	}

	static File only(List<File> files, String kind) {
		File found = null;
		for (File f : files) {
			// The prefix ends with an underscore so that one kind never matches another, for
			// example k_in_ does not match k_init_ names.
			if (f.getName().startsWith("k_" + kind + "_")) {
				// A second match fails at once, so the helper also proves there is exactly one
				// file of the kind.
				assertNull(found, "多于一个 " + kind + " 文件");
				found = f;
			}
		}
		assertTrue(found != null, "没有 " + kind + " 文件");
		return found;
	}

	static Element pack(File f) throws Exception {
		Document doc = new SAXReader().read(f);
		// ENVELOPINFO and DATAINFO both sit under PACKAGE, which sits under OBJECT below the root.
		return doc.getRootElement().element("OBJECT").element("PACKAGE");
	}

	@Test
	void exportsEachKindSinceItsLastRunAndRecordsTheRunTime() throws Exception {
		reset();
		// The out row modified before the stored out time is left out, leaving two out rows. The
		// in row is newer than its stored time. The init row is old, but init has no stored time,
		// so it is still expected in the export.
		Program.sql("insert into jlyy_yjzs_data(kind,modifyTime,billno,billdate,corpcode,corpname,goodscode,goodsname,"
				+ "spec,producer,batchno,producedate,validdate,qty,unit) values"
				+ "('out','2024-02-20 09:00:00','CK000','2024-02-20','C01','甲医院','G01','阿莫西林胶囊','0.25g*24粒','甲药厂','P1','2023-01-01','2025-12-31',1,'盒'),"
				+ "('out','2024-03-02 09:00:00','CK001','2024-03-02','C01','甲医院','G01','阿莫西林胶囊','0.25g*24粒','甲药厂','P1','2023-01-01','2025-12-31',10,'盒'),"
				+ "('out','2024-03-02 09:00:00','CK001','2024-03-02','C01','甲医院','G02','布洛芬片','0.2g*20片','乙药厂','P7','2023-05-01','2026-04-30',4,'盒'),"
				+ "('in','2024-03-05 15:30:00','RK001','2024-03-05','S01','丙医药公司','G02','布洛芬片','0.2g*20片','乙药厂','P7','2023-05-01','2026-04-30',50,'盒'),"
				+ "('init','2020-01-01 00:00:00','KC001',null,null,null,'G01','阿莫西林胶囊','0.25g*24粒','甲药厂','P0','2019-06-01','2022-05-31',30,'盒')");
		// The pattern matches lastModifyTime's format, so the recorded times can be bounded by
		// plain string comparison.
		String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		List<File> files = runJob();

		String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Three files are expected, one per kind. Each name is k_, the kind, a 14-digit timestamp
		// and the fixed suffix.
		assertEquals(3, files.size(), files.toString());
		for (File f : files) {
			assertTrue(f.getName().matches("k_(out|in|init)_\\d{14}_1309000001#1\\.xml"), f.getName());
		}

		Element out = pack(only(files, "out"));
		assertEquals("out", out.element("ENVELOPINFO").elementText("MESSAGE_TYPE"));
		assertEquals(only(files, "out").getName(), out.element("ENVELOPINFO").elementText("FILE_NAME"));
		List<?> rows = out.element("DATAINFO").elements("ROWINFO");
		assertEquals(2, rows.size());
		// The second row is expected to be CK001's second goods line, in insertion order.
		Element row = (Element) rows.get(1);
		assertEquals("CK001", row.elementText("BILLNO"));
		assertEquals("甲医院", row.elementText("CORPNAME"));
		assertEquals("布洛芬片", row.elementText("GOODSNAME"));
		assertEquals("P7", row.elementText("BATCHNO"));
		assertEquals("4", row.elementText("QTY"));

		Element in = pack(only(files, "in"));
		assertEquals("in", in.element("ENVELOPINFO").elementText("MESSAGE_TYPE"));
		rows = in.element("DATAINFO").elements("ROWINFO");
		assertEquals(1, rows.size());
		assertEquals("RK001", ((Element) rows.get(0)).elementText("BILLNO"));
		assertEquals("丙医药公司", ((Element) rows.get(0)).elementText("CORPNAME"));

		Element init = pack(only(files, "init"));
		rows = init.element("DATAINFO").elements("ROWINFO");
		assertEquals(1, rows.size());
		assertEquals("KC001", ((Element) rows.get(0)).elementText("BILLNO"));
		assertEquals("30", ((Element) rows.get(0)).elementText("QTY"));

		// After the run all three kinds, init included, are expected to have a stored time between
		// start and end.
		Map<String, String> times = new HashMap<String, String>();
		try (Connection conn = Program.db(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select prefix,lastModifyTime from alijkLastDownTime where prefix like 'dallaRen%'")) {
			while (rs.next()) {
				times.put(rs.getString(1), rs.getString(2));
			}
		}
		assertEquals(3, times.size(), times.toString());
		for (String time : times.values()) {
			assertTrue(time.compareTo(start) >= 0 && time.compareTo(end) <= 0, time + " 不在 " + start + " 与 " + end + " 之间");
		}

		// 再运行一次：上次以来没有新数据，不写文件
		assertEquals(0, runJob().size());
	}

	@Test
	void moreThan5000RowsOfAKindGoIntoSeveralFiles() throws Exception {
		reset();
		// system_range yields BATCH + 1 rows with distinct bill numbers, one row more than BATCH.
		Program.sql("insert into jlyy_yjzs_data(kind,modifyTime,billno,goodscode,goodsname,qty) "
				+ "select 'out', '2024-03-02 09:00:00', 'CK' || (1000000 + x), 'G01', '阿莫西林胶囊', 1"
				+ " from system_range(1, " + (JlyyYjzs.BATCH + 1) + ")");

		List<File> files = runJob();

		// The BATCH + 1 rows are expected to split into two out files, one holding exactly BATCH
		// rows.
		assertEquals(2, files.size(), files.toString());
		int total = 0;
		List<Integer> sizes = new ArrayList<Integer>();
		for (File f : files) {
			assertTrue(f.getName().startsWith("k_out_"), f.getName());
			Element pack = pack(f);
			assertEquals(f.getName(), pack.element("ENVELOPINFO").elementText("FILE_NAME"));
			int n = pack.element("DATAINFO").elements("ROWINFO").size();
			sizes.add(n);
			total += n;
		}
		// Summing the rows across files shows that no row is lost or duplicated by the split.
		assertEquals(JlyyYjzs.BATCH + 1, total, sizes.toString());
		assertTrue(sizes.contains(JlyyYjzs.BATCH), sizes.toString());
		// Both files have the same kind and run, so their names must still differ; a repeated name
		// in the folder would overwrite the first file.
		assertFalse(files.get(0).getName().equals(files.get(1).getName()));
	}
}
