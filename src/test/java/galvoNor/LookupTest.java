/*
 * Seeds goods, organisation, licence, code-file and upstream-bill rows with plain SQL and checks
 * the galvoNor lookups that read them back. Goods are found by electronic goods code,
 * organisations by entid and orgid, and licences by uKey and sKey. queryDrugInfo resolves a trace
 * code through a chain of sources and reports which one answered in dataSrc.
 */
package galvoNor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

import support.Program;

class LookupTest {

	@Test
	void goodsOrganisationsAndLicencesAreLookedUp() throws Exception {
		Program.sql("insert into goodsdoc(entid,goodsid,goodscode,goodsname) values('LK','G7','GC7','甲药')",
				"insert into goodsattr(entid,goodsid,ElecGoodsCode) values('LK','G7','8690007')",
				"insert into orgdoc(entid,orgid,orgName,elecCode,ElecKeyPass,ElecEntType) values('LK','O7','一店','EC7','pw','3')",
				"insert into alijkLicense(entid,orgid,ukey,skey,usStr) values('LK','O7','UK7','SK7','us')");
		// productCode is matched against goodsattr.ElecGoodsCode, which leads to goodsid G7.
		JSONObject goods = JSONObject.fromObject(Program.service("galvoNor.getGoodsIdFromCode", "{\"productCode\":\"8690007\"}"));
		assertEquals("G7", goods.getJSONArray("data").getJSONObject(0).getString("goodsid"));
		JSONObject org = JSONObject.fromObject(Program.service("galvoNor.queryOrgInfo", "{\"entid\":\"LK\",\"orgid\":\"O7\"}"));
		assertEquals("EC7", org.getJSONArray("data").getJSONObject(0).getString("eleccode"));
		JSONObject licence = JSONObject.fromObject(Program.service("galvoNor.queryLicense", "{\"uKey\":\"UK7\",\"sKey\":\"SK7\"}"));
		assertEquals("O7", licence.getJSONArray("data").getJSONObject(0).getString("orgid"));
		// With the right uKey but a wrong sKey nothing is found, so both keys must match; the
		// reply then has rowCount 0.
		assertEquals("0", JSONObject.fromObject(Program.service("galvoNor.queryLicense", "{\"uKey\":\"UK7\",\"sKey\":\"x\"}"))
				.getString("rowCount"));
	}

	@Test
	void aCodeIsFoundInTheCodeFileThenInUpstreamBillsElseAtAli() throws Exception {
		Program.sql("insert into imeiDoc(RandomId,GoodsId,IMEINo,EntId,angleid,PkgRatio,CodeLevel) values('R-70','G8','Q1','LQ','A8','1:10','2')",
				"insert into batchcode(entid,goodsid,angleid,BatchCode,producedate,valdate) values('LQ','G8','A8','B8','2019-01-01','2021-01-01')",
				"insert into goodsattr(entid,goodsid,ElecGoodsCode) values('LQ','G9','PS9')",
				"insert into alijkUpperOutBill(billCode,prodSeqNo,produceBatchNo,produceDate,validEndDate,code,pkgAmount) "
						+ "values('UB9','PS9','B9','2019-02-01','2021-02-01','Q2','10')");
		// Q1 is in imeiDoc, so the answer comes from the own code file (skzy). The batch is found
		// through angleid A8 in batchcode, and num 10 is what ratio 1:10 gives at code level 2.
		JSONObject own = JSONObject.fromObject(Program.service("galvoNor.queryDrugInfo", "{\"imeiNo\":\"Q1\"}"));
		assertEquals("skzy", own.getString("dataSrc"));
		JSONObject row = own.getJSONArray("data").getJSONObject(0);
		assertEquals("G8|B8|10", row.getString("goodsid") + "|" + row.getString("batchcode") + "|" + row.getString("num"));

		// Q2 is not in imeiDoc but is a code on upstream bill UB9. That bill's prodSeqNo PS9 is
		// G9's ElecGoodsCode, so the answer comes from upstream bills with goodsid G9.
		JSONObject upper = JSONObject.fromObject(Program.service("galvoNor.queryDrugInfo", "{\"imeiNo\":\"Q2\"}"));
		assertEquals("UpperBill", upper.getString("dataSrc"));
		assertEquals("G9", upper.getJSONArray("data").getJSONObject(0).getString("goodsid"));

		// Q3 is in neither table, so the lookup falls through to the Ali source.
		assertEquals("Ali", JSONObject.fromObject(Program.service("galvoNor.queryDrugInfo", "{\"imeiNo\":\"Q3\"}")).getString("dataSrc"));
	}
}
