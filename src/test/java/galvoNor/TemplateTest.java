/*
 * Runs XMLTemplate and XMLExport on the template inOutBill.xml with the same query over imeihis,
 * then reads each generated Event back as one "bill:codes" string. The parameters give the query,
 * the bill numbers bound to :billnos, and the tags of the Event list and its Data rows. For
 * XMLTemplate they also name the code, order-id and date columns and add a write-back statement.
 * The four imeihis rows are inserted once for both tests.
 */
package galvoNor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.Program;

class TemplateTest {

	private static final String SQL = "select 'SalesWareHouseOut' name, 'WareHouseOut' mainaction, imeino code, billcode corporderid,"
			+ " '2019-05-01' actdate from imeihis where billcode in (:billnos) order by billcode, imeino";

	@BeforeAll
	static void codes() throws Exception {
		Program.sql("insert into imeihis(entid,billcode,imeino,busiattr) values"
				+ "('TP','TB1','K1','N'),('TP','TB1','K2','N'),('TP','TB2','K3','N'),('TP','TB3','K4','N')");
	}

	@Test
	void eachOrderBecomesAnEventAndIsMarkedSent() throws Exception {
		net.sf.json.JSONObject jo = new net.sf.json.JSONObject();
		jo.put("sql", SQL);
		// backsql takes a sent bill number as its parameter; afterwards K1 to K3 of TB1 and TB2
		// read Y, while K4 of TB3, which was not requested, stays N.
		jo.put("backsql", "update imeihis set busiattr = 'Y' where billcode = ?");
		jo.put("billnos", net.sf.json.JSONArray.fromObject(new String[] { "TB1", "TB2" }));
		jo.put("xmlfname", "src/main/resources/galvoNor/inOutBill.xml");
		jo.put("masterTag", "Event");
		jo.put("mastersTag", "Events");
		jo.put("detailTag", "Data");
		jo.put("detailsTag", "DataField");
		jo.put("codefield", "code");
		jo.put("corporderidfield", "corporderid");
		jo.put("actdatefield", "actdate");
		Element root = new XMLTemplate().execute(jo);
		// One Event per bill: TB1 holds K1 and K2, and TB2 holds K3, in the order the query sorts
		// them.
		assertEquals(Arrays.asList("TB1:K1,K2", "TB2:K3"), events(root.element("Events")));
		assertEquals(Arrays.asList("K1|Y", "K2|Y", "K3|Y", "K4|N"),
				Program.values("select imeino || '|' || busiattr from imeihis where entid = 'TP' order by imeino"));
	}

	@Test
	void theExportGroupsRowsByBillNumber() throws Exception {
		org.json.JSONObject jo = new org.json.JSONObject();
		jo.put("sql", SQL);
		jo.put("billnos", new org.json.JSONArray(Arrays.asList("TB2", "TB3")));
		// billnofield names the column that splits rows into Events; it is given in upper case
		// while the query's alias is lower case, and TB2 and TB3 still come out as separate
		// Events.
		jo.put("billnofield", "CORPORDERID");
		jo.put("xmlfname", "src/main/resources/galvoNor/inOutBill.xml");
		jo.put("masterTag", "Event");
		jo.put("mastersTag", "Events");
		jo.put("detailTag", "Data");
		jo.put("detailsTag", "DataField");
		Element root = new XMLExport().execute(jo);
		// All Events sit under a single Events element rather than one per bill.
		assertEquals(1, root.elements("Events").size());
		assertEquals(Arrays.asList("TB2:K3", "TB3:K4"), events(root.element("Events")));
	}

	/** 每个 Event 写成“单号:追溯码,...” */
	private static List<String> events(Element events) {
		List<String> result = new java.util.ArrayList<String>();
		for (Object e : events.elements("Event")) {
			StringBuilder codes = new StringBuilder();
			String order = "";
			for (Object d : ((Element) e).element("DataField").elements("Data")) {
				codes.append(codes.length() > 0 ? "," : "").append(((Element) d).attributeValue("Code"));
				// Every Data row repeats CorpOrderID, so the last one read names the bill; an
				// Event without Data yields an empty bill number.
				order = ((Element) d).attributeValue("CorpOrderID");
			}
			result.add(order + ":" + codes);
		}
		return result;
	}
}
