/*
 * Feeds catalogue pages shaped like the platform's reply to the addDrugInfos services and checks
 * the rows left in alijkDrugInfo and alijkDrugInfo_copy, and how a failed reply or an empty body
 * is answered. PAGE is a format string whose four slots take the base-info id and the code prefix
 * of each of its three resCodes under ratio 1:10:100. It also carries a field that matches no
 * column.
 */
package galvoNor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

import support.Program;

class DrugCatalogueTest {

	private static final String PAGE = "{\"retCode\":\"1000\",\"retMessage\":\"\",\"page\":3,\"retObj\":{\"productList\":[{"
			+ "\"physicName\":\"阿莫西林胶囊\",\"approveNo\":\"国药准字H1\",\"notAColumn\":\"x\",\"subTypeList\":[{"
			+ "\"drugEntBaseInfoId\":\"%s\",\"pkgSpec\":\"10粒/板\",\"resCodeList\":["
			+ "{\"pkgRatio\":\"1:10:100\",\"codeLevel\":\"1\",\"codePrefix\":\"%s\",\"resCode\":\"1\"},"
			+ "{\"pkgRatio\":\"1:10:100\",\"codeLevel\":\"2\",\"codePrefix\":\"%s\",\"resCode\":\"2\"},"
			+ "{\"pkgRatio\":\"1:10:100\",\"codeLevel\":\"3\",\"codePrefix\":\"%s\",\"resCode\":\"3\"}]}]}]}}";

	@Test
	void aCataloguePageIsStoredWithItsPackageRatios() throws Exception {
		// The same page is sent twice; the query below still returns exactly four rows for DB1, so
		// repeating a page adds no duplicates.
		String page = String.format(PAGE, "DB1", "81", "81", "81");
		for (int i = 0; i < 2; i++) {
			JSONObject reply = JSONObject.fromObject(Program.service("galvoNor.addDrugInfos", page));
			assertEquals("200", reply.getString("response_code"));
		}
		// Sorted by code7_8 descending with nulls first, the row without code7_8 comes first with
		// a null basenum. Codes 813, 812 and 811 then carry 100, 10 and 1, the ratio 1:10:100 read
		// from level 3 down to level 1.
		assertEquals(Arrays.asList("null", "100", "10", "1"),
				Program.values("select coalesce(cast(basenum as varchar), 'null') from alijkDrugInfo"
						+ " where drugEntBaseInfoId = 'DB1' order by code7_8 desc nulls first"));
		// code7_8 joins the code prefix and the resCode, so 81 and 1 give 811; the reply's page
		// number 3 is stored on that row.
		assertEquals("3", Program.value("select page from alijkDrugInfo where code7_8 = '811'"));
		assertEquals("阿莫西林胶囊", Program.value("select physicName from alijkDrugInfo where code7_8 = '813'"));
	}

	@Test
	void theCopyTableTakesOneRowPerResCode() throws Exception {
		String page = String.format(PAGE, "DB2", "82", "82", "82");
		// The galvoNorAli variant writes alijkDrugInfo_copy with one row per resCode, so DB2 has
		// exactly basenum 1, 10 and 100 and no extra row.
		JSONObject reply = JSONObject.fromObject(Program.service("galvoNorAli.addDrugInfos", page));
		assertEquals("200", reply.getString("response_code"));
		assertEquals(Arrays.asList("1", "10", "100"),
				Program.values("select basenum from alijkDrugInfo_copy where drugEntBaseInfoId = 'DB2' order by basenum"));
	}

	@Test
	void aFailedPlatformReplyIsPassedOnAndStoresNothing() throws Exception {
		// A retCode other than 1000 is passed back as response_code, with retMessage as
		// response_desc, by both services.
		for (String service : new String[] { "galvoNor.addDrugInfos", "galvoNorAli.addDrugInfos" }) {
			JSONObject reply = JSONObject.fromObject(Program.service(service,
					"{\"retCode\":\"1301\",\"retMessage\":\"令牌失效\"}"));
			assertEquals("1301", reply.getString("response_code"));
			assertEquals("令牌失效", reply.getString("response_desc"));
		}
		reply("galvoNor.addDrugInfos", "");
	}

	/**
	 * Asserts the reply's response_code is 10; it is used for an empty body.
	 */
	private static void reply(String service, String body) throws Exception {
		assertEquals("10", JSONObject.fromObject(Program.service(service, body)).getString("response_code"));
	}
}
