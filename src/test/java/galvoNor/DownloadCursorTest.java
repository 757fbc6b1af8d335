/*
 * Checks, for both galvoNor and galvoNorAli, that the download cursor kept per prefix starts with
 * no row. The first writeBackLastModDate creates it, and the second overwrites that same row, so
 * rowCount stays 1 and holds the latest time, isInit and page.
 */
package galvoNor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

import support.Program;

class DownloadCursorTest {

	@Test
	void theCursorIsCreatedThenMovedOn() throws Exception {
		for (String alias : new String[] { "galvoNor", "galvoNorAli" }) {
			// The prefix is the alias's last three letters, Nor or Ali, so each alias reads and
			// writes its own cursor row.
			String prefix = alias.substring(alias.length() - 3);
			assertEquals("0", JSONObject.fromObject(Program.service(alias + ".getLastModDate", "{\"prefix\":\"" + prefix + "\"}"))
					.getString("rowCount"));
			Program.service(alias + ".writeBackLastModDate", "{\"prefix\":\"" + prefix + "\",\"lastModifyTime\":\"2019-01-01 00:00:00\"}");
			Program.service(alias + ".writeBackLastModDate", "{\"prefix\":\"" + prefix + "\",\"lastModifyTime\":\"2019-02-01 00:00:00\","
					+ "\"isInit\":\"N\",\"curPage\":4}");
			JSONObject cursor = JSONObject.fromObject(Program.service(alias + ".getLastModDate", "{\"prefix\":\"" + prefix + "\"}"));
			assertEquals(1, cursor.getInt("rowCount"));
			JSONObject row = cursor.getJSONArray("data").getJSONObject(0);
			assertEquals("2019-02-01 00:00:00|N|4", row.getString("lastmodifytime") + "|" + row.getString("isinit") + "|" + row.getString("curpage"));
		}
	}
}
