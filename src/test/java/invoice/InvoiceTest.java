/*
 * Each test inserts bills with bill, acts on them, then compares the invoice found by invoice
 * against header columns read by column. The list number is used three ways: it is the request
 * serial number FPQQLSH the /stub/baiwang/ service records, and it is the billCode the handlers
 * and MainService take. Red-flush bills carry the code and number of the invoice they cancel.
 */
package invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import invoice.service.MainService;
import invoice.util.CacheUtil;
import support.Program;

/** 百望电子发票：GetFpJob、GetKpmJob，Invoice 的处理程序，MainService 的公开调用；百望接口由替身 /stub/baiwang/ 应答 */
class InvoiceTest {

	/** 一张待开票单据：表头一行（kk_iskfp = 'N'），明细两行，价税合计 113 + 22.6 */
	static void bill(int list, String kplx, String buyer, String fphm, String fpdm) throws Exception {
		// The day of the bill date is list % 9 + 1, always one digit; for example 94001 % 9 = 5
		// gives 2024-03-06.
		Program.sql("insert into kk_dzfp_hz(list,billcode,dates,ontime,kk_iskfp,kk_fphm,kk_fpdm,kplx,ghdwmc,gmfnsrsbh,kpr,sprsjh,jsbh,yhlx,fplxdm)"
				+ " values(" + list + ",'FPB" + list + "','2024-03-0" + (list % 9 + 1) + "','10:30:00','N','" + fphm + "','" + fpdm + "','"
				+ kplx + "','" + buyer + "','91320100MA1BUYER1','张三','13800000000','661','0','026')",
				"insert into kk_dzfp_mx(billcode,fphxz,spmc,spgg,unit,spsl,dj,je,sl,se,spbm,yhzcbs,lslbs,taxamount) values"
						+ "('FPB" + list + "','0','阿莫西林胶囊','0.25g*24粒','盒',2,50,100,13,13,'1070301','0','',113),"
						+ "('FPB" + list + "','0','布洛芬片','0.2g*20片','盒',1,20,20,13,2.6,'1070301','0','',22.6)");
	}

	/** 替身开具的发票（按流水号），没有时为 null */
	static JSONObject invoice(int fpqqlsh) throws Exception {
		// The service returns every invoice it has issued as a JSON array; the first one whose
		// FPQQLSH matches is returned.
		JSONArray all = new JSONArray(Program.post("/stub/baiwang/invoices", ""));
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("FPQQLSH").equals(String.valueOf(fpqqlsh))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	static String column(String column, int list) throws Exception {
		return Program.value("select " + column + " from kk_dzfp_hz where list = " + list);
	}

	@Test
	void getFpJobIssuesTheBillsNotYetIssuedAndRedFlushes() throws Exception {
		bill(91001, "0", "甲医院", "", "");
		bill(91002, "0", "", "", "");
		bill(91003, "0", "丙诊所", "", "");
		// 91003 is issued directly and then set back to N, so the job sends a serial number that
		// was already issued.
		MainService.getFp("91003");
		Program.sql("update kk_dzfp_hz set kk_iskfp = 'N' where list = 91003");
		bill(91005, "0", "丁医院", "", "");
		Program.service("Invoice.getFp&billCode=91005", "");

		Program.runJob("GetFpJob", "invoice");

		JSONObject blue = invoice(91001);
		assertEquals("Y", column("kk_iskfp", 91001));
		assertEquals("", column("kk_msg", 91001));
		assertEquals("0|甲医院|91320100MA1BUYER1|张三|91320100MA1XXXXX0X", blue.getString("KPLX") + "|" + blue.getString("GMF_MC") + "|"
				+ blue.getString("GMF_NSRSBH") + "|" + blue.getString("KPR") + "|" + blue.getString("XSF_NSRSBH"));
		JSONArray lines = blue.getJSONArray("XMXX");
		assertEquals(2, lines.length());
		// On the second line the quantity shows four decimals, the rate 13 is sent as 0.13, and
		// the tax is 2.6.
		assertEquals("布洛芬片|0.2g*20片|盒|1.0000|20.0|0.13|2.6", lines.getJSONObject(1).getString("XMMC") + "|" + lines.getJSONObject(1).getString("GGXH")
				+ "|" + lines.getJSONObject(1).getString("DW") + "|" + lines.getJSONObject(1).getString("XMSL") + "|"
				+ lines.getJSONObject(1).getString("XMJE") + "|" + lines.getJSONObject(1).getString("SL") + "|" + lines.getJSONObject(1).getString("SE"));
		// 替身拒开：错误信息记下，仍待开票
		assertNull(invoice(91002));
		assertEquals("N|购买方名称不能为空", column("kk_iskfp", 91002) + "|" + column("kk_msg", 91002));
		// 流水号已开具：记下信息，任务末尾置为已开票
		assertEquals("Y|发票请求流水号已开具", column("kk_iskfp", 91003) + "|" + column("kk_msg", 91003));
		// 经 Invoice.getFp 开具（存了代码、号码和 PDF）的，同样一次置为已开票
		assertEquals("Y", column("kk_iskfp", 91005));

		// 红冲单据带着原发票的代码号码
		bill(91004, "1", "甲医院", blue.getString("FP_HM"), blue.getString("FP_DM"));
		// The second run red-flushes 91004; afterwards the blue invoice records 91004 as the
		// serial number that flushed it (CHFPQQLSH).
		Program.runJob("GetFpJob", "invoice");
		JSONObject red = invoice(91004);
		assertEquals("1|" + blue.getString("FP_DM") + "|" + blue.getString("FP_HM"),
				red.getString("KPLX") + "|" + red.getString("YFP_DM") + "|" + red.getString("YFP_HM"));
		assertEquals("91004", invoice(91001).getString("CHFPQQLSH"));
		assertEquals("Y|", column("kk_iskfp", 91004) + "|" + column("kk_msg", 91004));
	}

	@Test
	void getKpmJobFetchesAnAccessToken() throws Exception {
		Program.runJob("GetKpmJob", "invoice");

		JSONArray received = new JSONArray(Program.post("/stub/baiwang/received", ""));
		JSONObject last = received.getJSONObject(received.length() - 1);
		// The last request received is the token request; the token in its reply must equal the
		// one CacheUtil now holds, so the job stores it there.
		assertEquals("/info/xml/accessToken.jspx", last.getString("path"));
		assertTrue(last.getString("xml").contains("<userName>fpuser</userName>"), last.getString("xml"));
		assertTrue(last.getString("reply").contains("<TOKEN>" + CacheUtil.getKpm() + "</TOKEN>"), last.getString("reply"));
	}

	@Test
	void getFpHandlerIssuesOrRedFlushesAndStoresCodeNumberAndPdf() throws Exception {
		bill(92001, "0", "乙医院", "", "");
		Program.service("Invoice.getFp&billCode=92001", "");
		JSONObject blue = invoice(92001);
		// After the handler, the bill holds the issued invoice's code, number and PDF, and its
		// message is empty (the trailing bar).
		assertEquals(blue.getString("FP_DM") + "|" + blue.getString("FP_HM") + "|" + blue.getString("PDF") + "|",
				column("kk_fpdm", 92001) + "|" + column("kk_fphm", 92001) + "|" + column("kk_pdf", 92001) + "|" + column("kk_msg", 92001));

		bill(92002, "1", "乙医院", blue.getString("FP_HM"), blue.getString("FP_DM"));
		Program.service("Invoice.getFp&billCode=92002", "");
		JSONObject red = invoice(92002);
		assertEquals(blue.getString("FP_HM"), red.getString("YFP_HM"));
		// The red invoice gets its own number while naming the blue one as the original.
		assertFalse(red.getString("FP_HM").equals(blue.getString("FP_HM")));
		assertEquals(red.getString("FP_HM") + "|" + red.getString("PDF"), column("kk_fphm", 92002) + "|" + column("kk_pdf", 92002));

		// 再红冲一次：替身拒绝，记下原因
		bill(92003, "1", "乙医院", blue.getString("FP_HM"), blue.getString("FP_DM"));
		Program.service("Invoice.getFp&billCode=92003", "");
		assertNull(invoice(92003));
		assertEquals("原发票已冲红", column("kk_msg", 92003));
	}

	@Test
	void giveInvoiceAndChInvoiceOnlyCallBaiwang() throws Exception {
		bill(93001, "0", "丁药店", "", "");
		Program.service("Invoice.giveInvoice&billCode=93001", "");
		JSONObject blue = invoice(93001);
		assertEquals("丁药店", blue.getString("GMF_MC"));
		// giveInvoice reaches the service but leaves the bill as it was: still N and without an
		// invoice number.
		assertEquals("N|", column("kk_iskfp", 93001) + "|" + column("kk_fphm", 93001));

		bill(93002, "0", "丁药店", blue.getString("FP_HM"), blue.getString("FP_DM"));
		Program.service("Invoice.chInvoice&billCode=93002", "");
		// chInvoice red-flushes against the blue number 93002 carries, even though that bill's
		// kplx is 0.
		assertEquals("1|" + blue.getString("FP_HM"), invoice(93002).getString("KPLX") + "|" + invoice(93002).getString("YFP_HM"));
		assertEquals("93002", invoice(93001).getString("CHFPQQLSH"));
	}

	@Test
	void queryFpCompletesAnIssuedBillAndQrCodeCarriesTheBillTotal() throws Exception {
		bill(94001, "0", "戊医院", "", "");
		MainService.getFp("94001");
		// MainService.getFp sets the bill to Y but stores no number; queryFp then fills in the
		// number and PDF from the issued invoice.
		assertEquals("Y|", column("kk_iskfp", 94001) + "|" + column("kk_fphm", 94001));

		MainService.queryFp("94001");
		JSONObject blue = invoice(94001);
		assertEquals(blue.getString("FP_HM") + "|" + blue.getString("PDF"), column("kk_fphm", 94001) + "|" + column("kk_pdf", 94001));

		String ewm = MainService.getQRcode("94001").getJSONObject("body").getJSONObject("data").getJSONObject("EWMJG").getString("EWM");
		// ddje 135.6 is the detail total 113 + 22.6, and ddrq joins the bill date with its time
		// 10:30:00.
		assertTrue(ewm.endsWith("fpqqlsh=94001&ddje=135.6&ddrq=" + column("dates", 94001) + " 10:30:00"), ewm);

		// 百望查无此流水号：记下原因
		bill(94002, "0", "戊医院", "", "");
		MainService.queryFp("94002");
		assertEquals("未查到开票结果", column("kk_msg", 94002));
	}
}
