/*
 * Tests XMLExport.execute, which queries the chosen bill numbers and builds one master element per
 * bill with its lines nested in a details element. It writes the document to a file when outfname
 * is given and runs backsql for each bill. A scratch table is recreated before each test, and
 * checkOrder applies the same checks to the file and to the returned element.
 */
package test.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import support.Program;

class XMLExportTest {

	static final String TEMPLATE = "src/test/resources/test/main/psfk.xml";

	@BeforeEach
	void seed() throws Exception {
		// D1 and D2 belong to O1 and D3 to O2; sent starts at 0 and counts how often backsql
		// touched a row.
		Program.sql("create table if not exists test_main_order (ordorderid varchar(20), hospitalname nvarchar(50),"
				+ " orddetailid varchar(20), goodsname nvarchar(50), qty int, sent int)",
				"delete from test_main_order",
				"insert into test_main_order values ('O1','甲医院','D1','阿莫西林胶囊',2,0),('O1','甲医院','D2','布洛芬片',5,0),"
						+ "('O2','乙医院','D3','维生素C片',1,0)");
	}

	static JSONObject param(String outfname) throws Exception {
		JSONObject param = new JSONObject();
		// :billnos is filled from the billnos array, and sent = 0 limits the export to rows not
		// yet sent.
		param.put("sql", "select ordorderid, hospitalname, orddetailid, goodsname, qty from test_main_order"
				+ " where ordorderid in (:billnos) and sent = 0 order by orddetailid");
		// Each run adds 1 to every row of the order, so sent() tells how many times it ran for O1.
		param.put("backsql", "update test_main_order set sent = sent + 1 where ordorderid = ?");
		param.put("xmlfname", TEMPLATE);
		param.put("masterTag", "PSFKBussModel");
		// With mastersTag empty, the returned element and the file root are the PSFKBussModel
		// master itself.
		param.put("mastersTag", "");
		param.put("detailTag", "OrderDetail");
		param.put("detailsTag", "OrderDetails");
		param.put("billnos", new JSONArray().put("O1"));
		// billnofield is upper case, like the ORDORDERID and other element names that checkOrder
		// reads.
		param.put("billnofield", "ORDORDERID");
		param.put("type", 1);
		// Leaving out outfname means no file is written, which the second test relies on.
		if (outfname != null) {
			param.put("outfname", outfname);
		}
		return param;
	}

	static void checkOrder(Element order) {
		assertEquals("PSFKBussModel", order.getName());
		assertEquals("O1", order.elementText("ORDORDERID"));
		assertEquals("甲医院", order.elementText("HOSPITALNAME"));
		List<?> lines = order.elements("OrderDetails");
		// A single OrderDetails wrapper holds both lines of O1, ordered by orddetailid, so D1
		// comes first.
		assertEquals(1, lines.size());
		lines = ((Element) lines.get(0)).elements("OrderDetail");
		assertEquals(2, lines.size());
		assertEquals("D1", ((Element) lines.get(0)).elementText("ORDDETAILID"));
		assertEquals("布洛芬片", ((Element) lines.get(1)).elementText("GOODSNAME"));
		assertEquals("5", ((Element) lines.get(1)).elementText("QTY"));
	}

	/**
	 * After one export the result is 1; two runs for O1 would make it 2 even though O1 has two
	 * lines.
	 */
	static int sent() throws Exception {
		try (Connection conn = Program.db(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select max(sent) from test_main_order where ordorderid = 'O1'")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void anOrderWithItsLinesIsWrittenAndReturned() throws Exception {
		File out = new File("target/test-main-XMLExportTest.xml");
		// The file is deleted first so that the file read back below comes from this run.
		out.delete();

		Element returned = new XMLExport().execute(param(out.getPath()));

		checkOrder(new SAXReader().read(out).getRootElement());
		assertNotNull(returned);
		checkOrder(returned);
		assertEquals(1, sent());
	}

	@Test
	void withoutOutfnameTheOrderIsOnlyReturned() throws Exception {
		Element returned = new XMLExport().execute(param(null));

		assertNotNull(returned);
		checkOrder(returned);
		assertEquals(1, sent());
	}
}
