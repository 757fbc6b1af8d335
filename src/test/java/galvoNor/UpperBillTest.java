/*
 * Checks the upstream-bill services of galvoNor and galvoNorAli. A bill list is stored one row per
 * drug, listed by entid and orgid with the partner's reference number, and no longer listed once
 * its bill code is written back. A single bill is stored one row per trace code. LIST takes the
 * entid, which also forms its bill code and sender id; BILL takes the bill code, which also
 * prefixes its two codes.
 */
package galvoNor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

import support.Program;

class UpperBillTest {

	private static final String LIST = "{\"retCode\":\"1000\",\"retMessage\":\"\",\"entid\":\"%1$s\",\"orgid\":\"O1\",\"retObj\":{\"uperEntChkOutInfo\":["
			+ "{\"billCode\":\"%1$s-1\",\"billTime\":\"2019-03-01\",\"entSendId\":\"S%1$s\",\"entSendName\":\"上游公司\",\"drugInfos\":["
			+ "{\"drugInfoList\":{\"prodSeqNo\":\"PS1\",\"physicName\":\"甲药\",\"produceBatchNo\":\"B1\",\"pkgAmount\":\"5\"}},"
			+ "{\"drugInfoList\":{\"prodSeqNo\":\"PS2\",\"physicName\":\"乙药\",\"produceBatchNo\":\"B2\",\"pkgAmount\":\"6\"}}]}]}}";

	private static final String BILL = "{\"retCode\":\"1000\",\"retMessage\":\"\",\"retObj\":{\"uperEntChkOutInfo\":"
			+ "{\"billCode\":\"%1$s\",\"billTime\":\"2019-03-01\",\"entSendId\":\"S%1$s\",\"entSendName\":\"上游公司\",\"drugInfos\":["
			+ "{\"drugInfoList\":{\"prodSeqNo\":\"PS1\",\"physicName\":\"甲药\",\"prepnSpec\":\"10mg\",\"produceBatchNo\":\"B1\","
			+ "\"produceDate\":\"2019-01-01\",\"validEndDate\":\"2021-01-01\",\"pkgAmount\":\"1\",\"codeInfoList\":["
			+ "{\"code\":\"%1$s01\",\"codeLevel\":\"1\",\"prepnSpec\":\"盒\"},{\"code\":\"%1$s02\",\"codeLevel\":\"1\",\"prepnSpec\":\"盒\"}]}}]}}}";

	@Test
	void upstreamBillListsAreStoredListedAndWrittenBack() throws Exception {
		for (String service : new String[] { "galvoNor", "galvoNorAli" }) {
			// The entids are U8 and U11, from the lengths 8 and 11 of the two service names, so
			// the two services write separate rows.
			String ent = "U" + service.length();
			// The partner whose entSeqNo equals the sender id (SU8 or SU11) supplies the
			// refentseqno that the listing returns.
			Program.sql("insert into alijkMyEntInfo(partnerSeqNo,entSeqNo,refEntSeqNo) values('P" + ent + "','S" + ent + "','REF" + ent + "')");
			// Posting the same list twice still leaves exactly two rows, one per drug, each with
			// isdone N.
			for (int i = 0; i < 2; i++) {
				assertEquals("200", JSONObject.fromObject(Program.service(service + ".addUperOutBillList",
						String.format(LIST, ent))).getString("response_code"));
			}
			assertEquals(Arrays.asList("PS1|甲药|B1|5|N", "PS2|乙药|B2|6|N"), Program.values("select prodSeqNo || '|' || physicName"
					+ " || '|' || produceBatchNo || '|' || pkgAmount || '|' || isdone from alijkUpperOutBillList where entid = '" + ent + "' order by prodSeqNo"));

			JSONArray bills = JSONObject.fromObject(Program.service(service + ".queryUperBillList",
					"{\"entid\":\"" + ent + "\",\"orgid\":\"O1\"}")).getJSONArray("data");
			assertEquals(1, bills.size());
			assertEquals("REF" + ent, bills.getJSONObject(0).getString("refentseqno"));

			// After bill code U8-1 (or U11-1) is written back with its sender, the listing for
			// that entid and orgid returns rowCount 0.
			Program.service(service + ".writeBackBillCode", "{\"data\":[{\"billCode\":\"" + ent + "-1\",\"entSendId\":\"S" + ent + "\"}]}");
			assertEquals("0", JSONObject.fromObject(Program.service(service + ".queryUperBillList",
					"{\"entid\":\"" + ent + "\",\"orgid\":\"O1\"}")).getString("rowCount"));
		}
	}

	@Test
	void anUpstreamBillIsStoredOneRowPerCode() throws Exception {
		for (String service : new String[] { "galvoNor", "galvoNorAli" }) {
			String bill = "UB" + service.length();
			for (int i = 0; i < 2; i++) {
				assertEquals("200", JSONObject.fromObject(Program.service(service + ".addUperOutBill",
						String.format(BILL, bill))).getString("response_code"));
			}
			// Each code row repeats the drug's batch, dates and prepnSpec, while the code entry's
			// own prepnSpec goes to prepnSpec1; posting twice still leaves two rows.
			assertEquals(Arrays.asList(bill + "01|B1|2019-01-01|2021-01-01|10mg|盒", bill + "02|B1|2019-01-01|2021-01-01|10mg|盒"),
					Program.values("select code || '|' || produceBatchNo || '|' || produceDate || '|' || validEndDate || '|' || prepnSpec"
							+ " || '|' || prepnSpec1 from alijkUpperOutBill where billCode = '" + bill + "' order by code"));
		}
	}

	@Test
	void anUpstreamBillListingItsCodesAsCodListsIsStoredOneRowPerCode() throws Exception {
		// The same bill with its codes under codLists instead of codeInfoList yields the same
		// one-row-per-code result.
		assertEquals("200", JSONObject.fromObject(Program.service("galvoNor.addUperOutBill",
				String.format(BILL, "UCL").replace("codeInfoList", "codLists"))).getString("response_code"));
		assertEquals(Arrays.asList("UCL01|B1|盒", "UCL02|B1|盒"), Program.values("select code || '|' || produceBatchNo || '|' || prepnSpec1"
				+ " from alijkUpperOutBill where billCode = 'UCL' order by code"));
	}
}
