/*
 * Tests the addElecCode services of galvoNor and galvoNorAli, which take a code lookup reply and
 * write its production info and code tree into imeiDoc. It also tests the queryNotSubLinkCode and
 * writeBackSubLink pair. Each new child code takes its RandomId from the IME counter in
 * specialCode, so the first test reads the counter before the call and checks the values derived
 * from it afterwards.
 */
package galvoNor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

import support.Program;

class CodeRelationTest {

	@Test
	void aCodeRelationFillsTheCodeTreeWithNewRandomIds() throws Exception {
		// The parent code C100 is inserted first; the call below fills in its package ratio,
		// level, amount and production sequence.
		Program.sql("insert into imeiDoc(RandomId,GoodsId,IMEINo,EntId,OrgId,isSubLink) values('R-900','G1','C100','CR','O1','N')");
		// Counter value before the call; the children's RandomIds are counted on from it.
		int recnum = Integer.parseInt(Program.value("select recnum from specialCode where prefix = 'IME'"));
		String reply = Program.service("galvoNor.addElecCode", "{\"retCode\":\"1000\",\"retMessage\":\"\","
				+ "\"goodsid\":\"G1\",\"entid\":\"CR\",\"orgid\":\"O1\",\"angleid\":\"A1\",\"retObj\":{"
				+ "\"baseInfos\":{\"baseInfo\":[{\"prodseqno\":\"PS1\",\"productCode\":\"86900001\",\"physicType\":\"2\",\"pkgRatio\":\"1:10\","
				+ "\"proInfos\":[{\"proInfo\":[{\"produceBatchNo\":\"B1\",\"produceDate\":\"2019-01-02\",\"validEndDate\":\"20210101\","
				+ "\"pkgAmount\":\"10\",\"piatsCode\":\"C100\"}]}]}]},"
				+ "\"codeRelation\":{\"codeInfoList\":[{\"code\":\"C100\",\"codeLevel\":\"2\",\"parentCode\":\"\"},"
				+ "{\"code\":\"C101\",\"codeLevel\":\"1\",\"parentCode\":\"C100\"},{\"code\":\"C102\",\"codeLevel\":\"1\",\"parentCode\":\"C100\"}]}}}");
		assertEquals("200", JSONObject.fromObject(reply).getString("response_code"));

		assertEquals("1:10|2|10|PS1", Program.value(
				"select PkgRatio || '|' || CodeLevel || '|' || basenum || '|' || prodSeqNo from imeiDoc where IMEINo = 'C100'"));
		// C101 and C102 get recnum + 1 and recnum + 2 in code order, parent C100, basenum 1, batch
		// and dates from proInfo, and isSubLink Y; the eight-digit validEndDate is stored in
		// dashed form.
		assertEquals(Arrays.asList((recnum + 1) + "|C101|C100|1|B1|2019-01-02|2021-01-01|Y", (recnum + 2) + "|C102|C100|1|B1|2019-01-02|2021-01-01|Y"),
				Program.values("select RandomId || '|' || IMEINo || '|' || PElecCode || '|' || basenum || '|' || batchcode || '|'"
						+ " || producedate || '|' || valdate || '|' || isSubLink from imeiDoc where PElecCode = 'C100' order by IMEINo"));
		// The counter has moved on by two, one step per child code.
		assertEquals(String.valueOf(recnum + 2), Program.value("select recnum from specialCode where prefix = 'IME'"));
	}

	@Test
	void theAliServiceTakesBatchAndDatesOfTheChildCodesFromTheProductionInfo() throws Exception {
		// No C200 row is inserted, and the only code listed is the child; its batch and dates come
		// from the proInfo whose piatsCode C200 is its parent.
		String reply = Program.service("galvoNorAli.addElecCode", "{\"retCode\":\"1000\",\"retMessage\":\"\","
				+ "\"goodsid\":\"G1\",\"entid\":\"CA\",\"orgid\":\"O1\",\"angleid\":\"A1\",\"retObj\":{"
				+ "\"baseInfos\":{\"baseInfo\":[{\"prodseqno\":\"PS2\",\"productCode\":\"86900001\",\"physicType\":\"2\",\"pkgRatio\":\"1:10\","
				+ "\"proInfos\":[{\"proInfo\":[{\"produceBatchNo\":\"B2\",\"produceDate\":\"2019-02-03\",\"validEndDate\":\"2021-02-03\","
				+ "\"pkgAmount\":\"10\",\"piatsCode\":\"C200\"}]}]}]},"
				+ "\"codeRelation\":{\"codeInfoList\":[{\"code\":\"C201\",\"codeLevel\":\"1\",\"parentCode\":\"C200\"}]}}}");
		assertEquals("200", JSONObject.fromObject(reply).getString("response_code"));
		assertEquals("C200|B2|2019-02-03|2021-02-03", Program.value(
				"select PElecCode || '|' || batchcode || '|' || producedate || '|' || valdate from imeiDoc where IMEINo = 'C201'"));
	}

	@Test
	void codesWithoutSubLinksAreListedUntilWrittenBack() throws Exception {
		// Only S1 qualifies: S2 already has sub links, and S3 is in org O2.
		Program.sql("insert into imeiDoc(RandomId,GoodsId,IMEINo,EntId,OrgId,isSubLink) values"
				+ "('R-1','G1','S1','SL','O1','N'),('R-2','G1','S2','SL','O1','Y'),('R-3','G1','S3','SL','O2','N')");
		JSONArray codes = JSONObject.fromObject(Program.service("galvoNorAli.queryNotSubLinkCode",
				"{\"entid\":\"SL\",\"orgid\":\"O1\"}")).getJSONArray("data");
		assertEquals(1, codes.size());
		assertEquals("S1", codes.getJSONObject(0).getString("imeino"));

		// The listed rows are passed back as data; after that, galvoNor's query reports rowCount
		// 0, so S1 is no longer listed.
		Program.service("galvoNor.writeBackSubLink", "{\"data\":" + codes + "}");
		assertEquals("0", JSONObject.fromObject(Program.service("galvoNor.queryNotSubLinkCode",
				"{\"entid\":\"SL\",\"orgid\":\"O1\"}")).getString("rowCount"));
	}
}
