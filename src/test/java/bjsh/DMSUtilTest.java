/*
 * Tests DMSUtil against the ERP intermediate tables. findToken reads a shop's tokens from
 * o2ooauthdoc. findData returns the unsent rows of a table once and flags them sent. findCkBillNo
 * followed by findCkBill builds one JSON parameter per unsent outbound bill, which
 * IWebServiceProxy sends on. saveMulti, saveSingle and saveBatchSqls write platform results back
 * into the result tables.
 */
package bjsh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import support.Program;

/** DMS/WMS 平台：中间表的取数（ISDONE N→0→Y）、出库单组装后经 IWebServiceProxy 发送、平台结果的保存 */
class DMSUtilTest {

	@BeforeAll
	static void start() {
		Program.url("/");
	}

	@Test
	void findTokenReadsTheTokensOfTheShop() throws Exception {
		Program.sql("insert into o2ooauthdoc(EntId, ECShopId, AccessToken, RefreshToken) values ('BJ-E1', 'BJ-S1', 'AT-1', 'RT-1'), ('BJ-E1', 'BJ-S2', 'AT-2', 'RT-2')");
		// Two shops of the same enterprise are seeded so the lookup must choose by shop: BJ-S2
		// gives AT-2 and RT-2, not the BJ-S1 pair.
		JSONObject token = DMSUtil.findToken("BJ-E1", "BJ-S2");
		assertEquals("AT-2|RT-2", token.getString("accesstoken") + "|" + token.getString("refreshtoken"));
	}

	@Test
	void findDataHandsEachUnsentRowOnceAndMarksItSent() throws Exception {
		Program.sql("insert into ReqPubGoodsErp(ERP_GOODS_CODE, GOODSNAME, PACKNUM, ISDONE) values ('BJG-1', '阿莫西林', 10, 'N'), ('BJG-2', '布洛芬', 20, 'N'), ('BJG-0', '已发', 1, 'Y')",
				"insert into ReqScmAsnErpMt(billno, VENDOR_CODE, ISDONE) values (9101, 'V1', 'N'), (9102, 'V2', 'Y')",
				"insert into ReqScmAsnErpDt(billno, ERP_BILLNO, ERP_GOODS_CODE, QTY) values (9101, 'ASN-1', 'BJG-1', 5), (9101, 'ASN-1', 'BJG-2', 6), (9102, 'ASN-2', 'BJG-1', 7)");
		// Only rows with ISDONE 'N' come back, in code order; PACKNUM is read back as the text
		// 10.0, so the number arrives as a decimal.
		assertEquals(Arrays.asList("BJG-1|阿莫西林|10.0", "BJG-2|布洛芬|20.0"), rows(DMSUtil.findData("ReqPubGoodsErp"), "erp_goods_code", "goodsname", "packnum"));
		// After the read every row shows 'Y', including BJG-0, which was already sent. A second
		// call therefore finds nothing, which is what keeps a row from being handed out twice.
		assertEquals(Arrays.asList("BJG-0|Y", "BJG-1|Y", "BJG-2|Y"), Program.values("select ERP_GOODS_CODE || '|' || ISDONE from ReqPubGoodsErp order by 1"));
		assertEquals(0, DMSUtil.findData("ReqPubGoodsErp").length());
		// These address rows are inserted without any ISDONE value, yet they still come back
		// exactly once.
		Program.sql("insert into ReqPubAddressErp(ERP_ADDRESSCODE, ADDERSS_DESC) values ('BJD-1', '和平路1号'), ('BJD-2', '南京路2号')");
		assertEquals(Arrays.asList("BJD-1|和平路1号", "BJD-2|南京路2号"), rows(DMSUtil.findData("ReqPubAddressErp"), "erp_addresscode", "adderss_desc"));
		assertEquals(0, DMSUtil.findData("ReqPubAddressErp").length());

		// 入库订单：汇总与明细连接取出，汇总标为已发
		assertEquals(Arrays.asList("V1|ASN-1|BJG-1", "V1|ASN-1|BJG-2"), rows(DMSUtil.findData("ReqScmAsnErp"), "vendor_code", "erp_billno", "erp_goods_code"));
		assertEquals(Arrays.asList("9101|Y", "9102|Y"), Program.values("select billno || '|' || ISDONE from ReqScmAsnErpMt order by 1"));
	}

	@Test
	void outboundBillsAreBuiltOnceAndSentThroughTheProxy() throws Exception {
		Program.sql("insert into ReqScmPktErpMt(billno, ERP_CLIENTSNAME, DTLLINES, ISDONE) values (9201, '和平医院', 2, 'N'), (9202, '南开医院', 1, 'Y')",
				"insert into ReqScmPktErpDt(billno, ERP_BILLNO, ERP_GOODS_CODE, QTY) values (9201, 'PKT-1', 'BJG-1', 3), (9201, 'PKT-1', 'BJG-2', 4), (9202, 'PKT-2', 'BJG-1', 1)");
		// findCkBillNo picks the unsent outbound bills, and findCkBill turns each one into a JSON
		// text with a MsgBody built from the header and a DetailInfo array built from the lines;
		// only 9201 qualifies, so one string is expected.
		List<String> params = DMSUtil.findCkBill(DMSUtil.findCkBillNo());
		assertEquals(1, params.size());
		JSONObject param = new JSONObject(params.get(0));
		assertEquals("和平医院", param.getJSONObject("MsgBody").getString("ERP_CLIENTSNAME"));
		assertEquals(Arrays.asList("PKT-1|BJG-1|3", "PKT-1|BJG-2|4"), rows(param.getJSONArray("DetailInfo"), "ERP_BILLNO", "ERP_GOODS_CODE", "QTY"));
		// Building the parameter flags the header as sent, which is why the next call below
		// returns an empty list.
		assertEquals("Y", Program.value("select ISDONE from ReqScmPktErpMt where billno = 9201"));
		// 已发的单不再取出
		assertTrue(DMSUtil.findCkBill(DMSUtil.findCkBillNo()).isEmpty());

		// The proxy's reply echoes the operation name and the data it sent.
		com.alibaba.fastjson.JSONObject answer = JSON.parseObject(new IWebServiceProxy().reqScmPktErp(params.get(0)));
		assertEquals("reqScmPktErp", answer.getString("op"));
		assertEquals("和平医院", answer.getJSONObject("data").getJSONObject("MsgBody").getString("ERP_CLIENTSNAME"));
		// The request log is read back, and its newest entry must carry exactly the same reqJson
		// text that was passed in.
		com.alibaba.fastjson.JSONArray received = JSON.parseArray(Program.post("/stub/dms/received", ""));
		assertEquals(params.get(0), received.getJSONObject(received.size() - 1).getJSONObject("params").getString("reqJson"));
	}

	@Test
	void asnResultsAreSavedOncePerOrderWithTheirDetails() throws Exception {
		// The header includes a key, NOTACOLUMN, that is not a column of GetAsnRstErpMt; the save
		// is expected to go through anyway.
		DMSUtil.saveMulti(new JSONObject("{\"MsgBody\":{\"LORDERID\":\"BJA-1\",\"ERP_BILLNO\":\"ASN-1\",\"NOTACOLUMN\":\"x\"},"
				+ "\"DetailInfo\":[{\"ERP_GOODS_CODE\":\"BJG-1\",\"QTY\":5,\"PRODDATE\":\"2024-01-02 00:00:00\"},{\"ERP_GOODS_CODE\":\"BJG-2\",\"QTY\":6}]}"),
				"GetAsnRstErpMt", "GetAsnRstErpDt");
		// findAsnRst returns the gzid of the header saved for LORDERID BJA-1, which is a
		// 32-character key.
		String gzid = DMSUtil.findAsnRst("BJA-1");
		assertEquals(32, gzid.length());
		// 同一订单的又一批结果：明细挂在原有的汇总下
		DMSUtil.saveMulti(new JSONObject("{\"MsgBody\":{\"LORDERID\":\"BJA-1\",\"ERP_BILLNO\":\"ASN-1\"},\"DetailInfo\":{\"ERP_GOODS_CODE\":\"BJG-3\",\"QTY\":7}}"),
				"GetAsnRstErpMt", "GetAsnRstErpDt");
		// The second batch reuses LORDERID BJA-1 and sends DetailInfo as a single object rather
		// than an array. saveMulti accepts both shapes and hangs the new line under the existing
		// header, so only one gzid exists.
		assertEquals(Arrays.asList(gzid), Program.values("select gzid from GetAsnRstErpMt where LORDERID = 'BJA-1'"));
		// QTY comes back with four decimals and PRODDATE as a date only; the lines sent without
		// PRODDATE stay null.
		assertEquals(Arrays.asList("BJG-1|5.0000|2024-01-02", "BJG-2|6.0000|null", "BJG-3|7.0000|null"), Program.values(
				"select ERP_GOODS_CODE || '|' || QTY || '|' || coalesce(PRODDATE, 'null') from GetAsnRstErpDt where gzid = '" + gzid + "' order by 1"));

		DMSUtil.saveSingle(new JSONObject("{\"ERP_GOODS_CODE\":\"BJK-1\",\"LOTNO\":\"L1\",\"QTY\":8,\"NOTACOLUMN\":\"x\"}"), "ReqStockDataErp");
		// The statements run as given, so the update changes the row saveSingle just wrote, and
		// the insert adds a second row whose WMS_LOTID and QTY stay null.
		DMSUtil.saveBatchSqls(Arrays.asList("update ReqStockDataErp set WMS_LOTID = 'W1' where ERP_GOODS_CODE = 'BJK-1'",
				"insert into ReqStockDataErp(ERP_GOODS_CODE, LOTNO) values ('BJK-2', 'L2')"));
		assertEquals(Arrays.asList("BJK-1|L1|W1|8.0000", "BJK-2|L2|null|null"), Program.values(
				"select ERP_GOODS_CODE || '|' || LOTNO || '|' || coalesce(WMS_LOTID, 'null') || '|' || coalesce(cast(QTY as varchar), 'null') from ReqStockDataErp where ERP_GOODS_CODE like 'BJK-%' order by 1"));
	}

	/** 每行按列名取值，以 | 连接 */
	static List<String> rows(JSONArray array, String... keys) throws Exception {
		// Gives one string per array element, joining the values of the given keys with a bar in
		// key order; an empty array gives an empty list.
		List<String> rows = new java.util.ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			StringBuilder row = new StringBuilder();
			for (String key : keys) {
				row.append(row.length() > 0 ? "|" : "").append(array.getJSONObject(i).getString(key));
			}
			rows.add(row.toString());
		}
		return rows;
	}
}
