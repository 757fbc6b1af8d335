/*
 * Runs XMLExport.execute with a JSON parameter object that names a query, a template file, an
 * output file, the XML tags to fill, and a back-update statement. The test then checks the written
 * XML and the marked rows. The :billnos placeholder in the query is fed from the billnos array,
 * and billnofield names the column that backsql's parameter is taken from.
 */
package dallaRen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.artery.Configuration;

import support.Program;

class XMLExportTest {

	@Test
	void rowsOfTheGivenBillsFillTheTemplateAndAreMarked() throws Exception {
		Program.sql("delete from jlyy_yjzs_data",
				"insert into jlyy_yjzs_data(kind,modifyTime,billno,goodscode,goodsname,batchno,qty) values"
						+ "('init','2024-01-01 00:00:00','KC200','G01','阿莫西林胶囊','A1',12),"
						+ "('init','2024-01-01 00:00:00','KC200','G02','布洛芬片','B1',3),"
						+ "('init','2024-01-01 00:00:00','KC201','G03','维生素C片','C1',7)");
		File out = new File("target/dallaRen-XMLExportTest.xml");
		// Deleting first makes sure the assertions read the file this run writes, not one left
		// from before.
		out.delete();
		JSONObject param = new JSONObject();
		param.put("sql", "select 'init' as MESSAGE_TYPE, billno, goodscode, goodsname, batchno, qty from jlyy_yjzs_data"
				+ " where billno in (:billnos) order by id");
		// The template supplies fields the query lacks, such as VERSION, which is expected as 1.0.
		param.put("xmlfname", Configuration.getProperty("dallaRen.templateDir") + "k_init_20190201171115_1309000001#1.xml");
		param.put("outfname", out.getPath());
		param.put("masterTag", "ENVELOPINFO");
		param.put("mastersTag", "PACKAGE");
		param.put("detailTag", "ROWINFO");
		param.put("detailsTag", "DATAINFO");
		param.put("billnos", new JSONArray().put("KC200"));
		param.put("billnofield", "billno");
		param.put("type", 0);
		param.put("backsql", "update jlyy_yjzs_data set fileName = 'sent' where billno = ?");

		// A return of 3 is expected even though only KC200's two rows are written.
		assertEquals(3, new XMLExport().execute(param));

		Element pack = new SAXReader().read(out).getRootElement().element("OBJECT").element("PACKAGE");
		assertEquals("init", pack.element("ENVELOPINFO").elementText("MESSAGE_TYPE"));
		assertEquals("1.0", pack.element("ENVELOPINFO").elementText("VERSION"));
		List<?> rows = pack.element("DATAINFO").elements("ROWINFO");
		assertEquals(2, rows.size());
		assertEquals("G02", ((Element) rows.get(1)).elementText("GOODSCODE"));
		assertEquals("3", ((Element) rows.get(1)).elementText("QTY"));
		try (Connection conn = Program.db(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from jlyy_yjzs_data where fileName = 'sent'")) {
			rs.next();
			// Both KC200 rows are expected to be marked, and KC201's is not, since KC201 is absent
			// from billnos.
			assertEquals(2, rs.getInt(1));
		}
	}
}
