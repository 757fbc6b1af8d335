/*
 * Checks the ruikanggoodsimpl services that exchange goods with a product library. standard_send
 * posts one goods record to a configured URL. standard_down runs a search and loads the hits into
 * a temp table under a returned gzid. standard_receive takes pushed results and passes them
 * through a tmp_ table into the table named by func. Failures come back as error text or an
 * unsuccessful JSON answer and are written to ixrotra_log.
 */
package ixrotra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.artery.Configuration;

import support.Program;

class RuikangGoodsImplTest {

	/**
	 * The body these services read: the target URL and the data to send to it.
	 */
	static final String SEND = "{\"url\":\"%s\",\"data\":%s}";

	static String url(String key) throws Exception {
		// Requests the root path before reading the key's URL from Configuration.
		Program.url("/");
		return Configuration.getProperty(key);
	}

	@Test
	void goodsSentToTheLibraryAreFoundAndDownloadedIntoTheTempTable() throws Exception {
		String sent = Program.service("ruikanggoodsimpl.standard_send", String.format(SEND, url("ixrotra.add_review_standard_url"),
				"{\"goodsid\":\"IX-1\",\"goodsname\":\"IX头孢克肟片\",\"Goodsspec\":\"0.1g*6片\",\"manufacturer\":\"甲药厂\",\"approvalno\":\"国药准字H2\",\"unit\":\"盒\",\"IsMedicare\":1}"));
		assertEquals("OK", sent);
		// The returned gzid keys this download's temp-table rows; goodsname IX头孢 finds the record
		// sent above, with IsMedicare 1 stored as ismedicare.
		String gzid = Program.service("ruikanggoodsimpl.standard_down", "{\"url\":\"" + url("ixrotra.search_standard_goods_url")
				+ "\",\"tmptbname\":\"tmp_standard_goods\",\"data\":{\"goodsname\":\"IX头孢\"}}");
		assertEquals("[IX-1|IX头孢克肟片|0.1g*6片|1]", Program.values("select goodsid || '|' || goodsname || '|' || goodsspec || '|' || ismedicare"
				+ " from tmp_standard_goods where gzid = '" + gzid + "'").toString());
	}

	@Test
	void receivedResultsGoThroughTheTempTableIntoTheProcedure() throws Exception {
		// 产品库回传的格式同 ruikanggoodsimpl.main 的样例：键的大小写不一
		String reply = Program.service("ruikanggoodsimpl.standard_receive", "{\"func\":\"result_goods_verify\",\"data\":["
				+ "{\"approvalno\":\"国药准字h10940187\",\"IsMedicare\":1,\"Sepc_id\":1,\"goodscode\":\"IX-G1\",\"StandCode\":\"S360\",\"goodsname\":\"注射用头孢哌酮钠\","
				+ "\"manufacturer\":\"广州白云山天心制药股份有限公司\",\"Goodsspec\":\"120片\",\"Formula\":\"注射剂\",\"unit\":\"盒\",\"ID\":360,\"place\":\"\","
				+ "\"barcode\":\"66666669999999\",\"Goodsid\":\"G33DMXW4P2K\"}]}");
		JSONObject jo = new JSONObject(reply);
		// The answer must be SUCCESS with success true, and the row must land in
		// result_goods_verify with ID, Goodsid and Goodsspec read whatever their key case.
		assertEquals("SUCCESS", jo.getString("code"));
		assertTrue(jo.getBoolean("success"));
		assertEquals("360|G33DMXW4P2K|120片|S360|1|66666669999999", Program.value("select id || '|' || goodsid || '|' || goodsspec || '|' || standcode"
				+ " || '|' || ismedicare || '|' || barcode from result_goods_verify where goodscode = 'IX-G1'"));
		// Nothing for IX-G1 is left in the temp table tmp_result_goods_verify.
		assertEquals("0", Program.value("select count(*) from tmp_result_goods_verify where goodscode = 'IX-G1'"));
	}

	@Test
	void failuresAreAnsweredAndLogged() throws Exception {
		String sent = Program.service("ruikanggoodsimpl.standard_send", String.format(SEND, url("ixrotra.add_review_standard_url"), "{\"goodsid\":\"IX-2\"}"));
		// A record without goodsname is refused with that error text and logged as an error under
		// search_standard_goods.
		assertEquals("error:缺少goodsname", sent);
		assertEquals("error", Program.value("select logtype from ixrotra_log where ifname = 'search_standard_goods' and remark = '缺少goodsname'"));

		// A func with no matching table fails; the log remark names the table it tried, tmp_
		// followed by the func.
		JSONObject jo = new JSONObject(Program.service("ruikanggoodsimpl.standard_receive", "{\"func\":\"IX_none\",\"data\":[{\"goodscode\":\"IX-3\"}]}"));
		assertEquals(false, jo.getBoolean("success"));
		assertTrue(jo.getString("message").startsWith("接收失败！"), jo.toString());
		assertEquals("1", Program.value("select count(*) from ixrotra_log where ifname = 'standard_receive' and remark like '%tmp_IX_none%'"));
	}
}
