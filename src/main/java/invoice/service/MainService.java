/*
 * Builds XML requests for a remote invoicing service, posts each one with RequestUtil.httpPost to
 * a path under the configured fp.serverUrl, and turns each XML reply into a JSONObject through
 * MyUtil.xml2Json. Every request method first calls getKpm, which posts the configured credentials
 * to get a TOKEN and caches it in CacheUtil, so each service call costs one extra token round
 * trip. getFp(String) loads a bill's header and line rows through DMLUtil.useProc and, by the
 * header's kplx, either issues an invoice or sends a reversal, then records status or the reply
 * message through DMLUtil. queryFp polls the result query with pauses and, once FP_DM and FP_HM
 * come back, fetches the PDF address and stores it. Configuration values are read once into static
 * fields when the class loads.
 */
package invoice.service;

import com.artery.Configuration;
import com.artery.db.Database;

import invoice.bean.Info;
import invoice.util.CacheUtil;
import invoice.util.DMLUtil;
import invoice.util.MyUtil;
import invoice.util.RequestUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

public class MainService {
	/**
	 * These fields are read from Configuration only when the class is initialised, so
	 * configuration changed later is not seen until the class is loaded again; each defaults to
	 * the given string when the property is absent.
	 */
	private static String orgCode = Configuration.getProperty("fp.orgCode", "");// 机构代码
	private static String userName = Configuration.getProperty("fp.userName", "");// 用户名
	private static String passWd = Configuration.getProperty("fp.passWd", "");// 密码
	private static String topicName = Configuration.getProperty("fp.topicName", "");// 客户名称
	private static String topicCode = Configuration.getProperty("fp.topicCode", "YOUR_TOPIC_CODE");// 客户编码
	private static String nsrsbh = Configuration.getProperty("fp.nsrsbh", "");// 销方税号
	private static String xsfbh = Configuration.getProperty("fp.xsfbh", "");// 销方编号

	/**
	 * 获取开票密令
	 */
	public static String getKpm() {
		// The token request sends the configured credentials in the header and the current time,
		// formatted yyyy-MM-dd HH:mm:ss, in CXSJ.
		StringBuffer sb = new StringBuffer();
		String kpm = "";
		Date now = new Date();
		// A new SimpleDateFormat is made on every call because that class is not thread-safe and
		// these static methods can run concurrently.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNow = sdf.format(now);
		try {
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<root>");
			sb.append("  <header>");
			sb.append("\t   <orgCode>" + orgCode + "</orgCode>");

			sb.append("    <userName>" + userName + "</userName>");
			sb.append("    <passWd>" + passWd + "</passWd>");
			sb.append("    <topicName>" + topicName + "</topicName>");
			sb.append("    <topicCode>" + topicCode + "</topicCode>");
			sb.append("  </header>");
			sb.append("  <body>");
			sb.append("    <data>");
			sb.append("      <YZLPCX class=\"REQUEST_COMMON_YZLPCX\">");
			sb.append("        <CXTJ>");
			sb.append("          <CXSJ>" + dateNow + "</CXSJ>");
			sb.append("        </CXTJ>");
			sb.append("      </YZLPCX>");
			sb.append("    </data>");
			sb.append("  </body>");
			sb.append("</root>");

			// The path is appended straight onto fp.serverUrl, so a configured base URL must end
			// with a slash or the request goes to a different path.
			String url = Configuration.getProperty("fp.serverUrl", "http://kk.bwfapiao.com/connect/oauth2/") + "info/xml/accessToken.jspx";
			String xml = RequestUtil.httpPost(url, sb.toString());
			JSONObject json = MyUtil.xml2Json(xml);
			// The TOKEN is read from body.data.YZLPJG.KPJG and cached only when header mark is
			// "1"; otherwise kpm stays "". Any exception from the post, the parse or a missing key
			// is swallowed, which also leaves "".
			if ("1".equals(json.getJSONObject("header").getString("mark"))) {
				kpm = json.getJSONObject("body").getJSONObject("data").getJSONObject("YZLPJG").getJSONObject("KPJG")
						.getString("TOKEN");
				CacheUtil.setKpm(kpm);
			} else {
				System.out.println("获取开票密令失败");
			}
		} catch (Exception e) {

		}
		// Callers do not check for "" and send it as TOKEN anyway, so a failed token fetch shows
		// up only as the service's rejection of the later request.
		return kpm;
	}

	/**
	 * 开发票的接口
	 */
	public static JSONObject getFp(List<Info> hzInfo, List<Info> mxInfo) {
		StringBuffer sb = new StringBuffer();
		// hzInfo.get(0) and getKpm run before the try, so an empty hzInfo throws
		// IndexOutOfBoundsException out to the caller instead of yielding null.
		String kpm = getKpm();
		// 发票头部
		// 小票编号
		String fpqqlsh = hzInfo.get(0).getFpqqlsh();
		JSONObject result = null;
		try {
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			sb.append("<root>");
			sb.append("  <header>");
			sb.append("    <TOKEN>" + kpm + "</TOKEN>");
			sb.append("    <topicName>" + topicName + "</topicName>");
			sb.append("    <topicCode>" + topicCode + "</topicCode>");
			sb.append("  </header>");
			sb.append("  <body>");
			sb.append("    <data>");
			sb.append("      <REQUEST_COMMON_FPKJ class=\"REQUEST_COMMON_FPKJ\">");
			sb.append("        <COMMON_FPKJ_FPT class=\"COMMON_FPKJ_FPT\">");
			sb.append("          <FPQQLSH>" + fpqqlsh + "</FPQQLSH>");
			// KPLX is sent as 0 here, while chFp sends 1 together with the original invoice code
			// and number.
			sb.append("          <KPLX>0</KPLX>");
			sb.append("          <XSF_BM>" + xsfbh + "</XSF_BM>");
			sb.append("          <XSF_NSRSBH>" + nsrsbh + "</XSF_NSRSBH>");
			sb.append("          <GMF_NSRSBH>" + hzInfo.get(0).getGmfnsrsbh() + "</GMF_NSRSBH>");
			sb.append("          <GMF_MC>" + hzInfo.get(0).getGhdwmc() + "</GMF_MC>");
			sb.append("          <GMF_DZDH>" + hzInfo.get(0).getGmfdzdh() + "</GMF_DZDH>");
			sb.append("          <GMF_YHZH>" + hzInfo.get(0).getGmfyhzh() + "</GMF_YHZH>");
			sb.append("          <SKR>" + hzInfo.get(0).getSkr() + "</SKR>");
			sb.append("          <FHR>" + hzInfo.get(0).getFhr() + "</FHR>");
			sb.append("          <KPR>" + hzInfo.get(0).getKpr() + "</KPR>");
			sb.append("        </COMMON_FPKJ_FPT>");
			// The size attribute equals mxInfo.size() and one COMMON_FPKJ_XMXX element follows per
			// line, so an empty list gives size="0" with no items.
			sb.append("        <COMMON_FPKJ_XMXXS class=\"COMMON_FPKJ_XMXX\" size=\"" + mxInfo.size() + "\">");
			for (int i = 0; i < mxInfo.size(); i++) {
				sb.append("          <COMMON_FPKJ_XMXX>");
				// Values are joined in by string concatenation, so a null getter result is written
				// as the text "null" inside the element.
				sb.append("            <FPHXZ>" + mxInfo.get(i).getFphxz() + "</FPHXZ>");
				sb.append(" \t\t   <SPBM>" + mxInfo.get(i).getSpbm() + "</SPBM>");
				sb.append("            <ZXBM>" + mxInfo.get(i).getZxbm() + "</ZXBM>");
				sb.append("            <YHZCBS>" + mxInfo.get(i).getYhzcbs() + "</YHZCBS>");
				sb.append("\t\t\t   <LSLBS>" + mxInfo.get(i).getLslbs() + "</LSLBS>");
				sb.append("\t\t\t   <XMMC>" + mxInfo.get(i).getSpmc() + "</XMMC>");
				sb.append("            <GGXH>" + mxInfo.get(i).getSpgg() + "</GGXH>");
				sb.append("            <DW>" + mxInfo.get(i).getUnit() + "</DW>");
				sb.append("\t\t\t   <XMSL>" + mxInfo.get(i).getSpsl() + "</XMSL>");
				sb.append("\t\t\t   <XMDJ>" + mxInfo.get(i).getDj() + "</XMDJ>");
				sb.append("\t\t\t   <XMJE>" + mxInfo.get(i).getJe() + "</XMJE>");
				sb.append("      \t   <SL>" + mxInfo.get(i).getSl() + "</SL>");
				sb.append("      \t   <SE>" + mxInfo.get(i).getSe() + "</SE>");
				sb.append("         </COMMON_FPKJ_XMXX>");
			}
			sb.append("        </COMMON_FPKJ_XMXXS>");
			sb.append("      </REQUEST_COMMON_FPKJ>");
			sb.append("    </data>");
			sb.append("  </body>");
			sb.append("</root>");
			// Any exception during posting or parsing leaves result null, which getFp(String)
			// checks before reading the reply.
			String xml = RequestUtil.httpPost(Configuration.getProperty("fp.serverUrl", "http://kk.bwfapiao.com/connect/oauth2/") + "invoice/xml/issue.jspx",
					sb.toString());
			result = MyUtil.xml2Json(xml);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 冲红
	 */
	public static JSONObject chFp(List<Info> hzInfo, List<Info> mxInfo, String fphm, String fpdm) {
		// Like getFp, this builds an FPKJ request with the same line-item layout, but the header
		// carries the original invoice code and number, KPLX 1, and from hzInfo only the buyer
		// name and issuer.
		StringBuffer sb = new StringBuffer();
		// This runs before the try, so an empty hzInfo throws to the caller.
		String fpqqlsh = hzInfo.get(0).getFpqqlsh();
		String kpm = getKpm();
		JSONObject result = null;
		try {
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			sb.append("<root>");
			sb.append("  <header>");
			sb.append("    <TOKEN>" + kpm + "</TOKEN>");
			sb.append("    <topicName>" + topicName + "</topicName>");
			sb.append("    <topicCode>" + topicCode + "</topicCode>");
			sb.append("  </header>");
			sb.append("  <body>");
			sb.append("    <data>");
			sb.append("      <REQUEST_COMMON_FPKJ class=\"REQUEST_COMMON_FPKJ\">");
			sb.append("        <COMMON_FPKJ_FPT class=\"COMMON_FPKJ_FPT\">");
			sb.append("          <FPQQLSH>" + fpqqlsh + "</FPQQLSH>");
			// fpdm fills YFP_DM and fphm fills YFP_HM, while the signature takes fphm first, so
			// callers must pass the number before the code.
			sb.append("          <YFP_DM>" + fpdm + "</YFP_DM>");
			sb.append("          <YFP_HM>" + fphm + "</YFP_HM>");
			sb.append("          <KPLX>1</KPLX>");
			sb.append("          <XSF_BM>" + xsfbh + "</XSF_BM>");
			sb.append("          <XSF_NSRSBH>" + nsrsbh + "</XSF_NSRSBH>");
			sb.append("          <GMF_MC>" + hzInfo.get(0).getGhdwmc() + "</GMF_MC>");
			sb.append("          <KPR>" + hzInfo.get(0).getKpr() + "</KPR>");
			sb.append("        </COMMON_FPKJ_FPT>");
			sb.append("        <COMMON_FPKJ_XMXXS class=\"COMMON_FPKJ_XMXX\" size=\"" + mxInfo.size() + "\">");
			for (int i = 0; i < mxInfo.size(); i++) {
				sb.append("          <COMMON_FPKJ_XMXX>");
				sb.append("            <FPHXZ>" + mxInfo.get(i).getFphxz() + "</FPHXZ>");
				sb.append(" \t\t   <SPBM>" + mxInfo.get(i).getSpbm() + "</SPBM>");
				sb.append("            <ZXBM>" + mxInfo.get(i).getZxbm() + "</ZXBM>");
				sb.append("            <YHZCBS>" + mxInfo.get(i).getYhzcbs() + "</YHZCBS>");
				sb.append("\t\t\t   <LSLBS>" + mxInfo.get(i).getLslbs() + "</LSLBS>");
				sb.append("\t\t\t   <XMMC>" + mxInfo.get(i).getSpmc() + "</XMMC>");
				sb.append("            <GGXH>" + mxInfo.get(i).getSpgg() + "</GGXH>");
				sb.append("            <DW>" + mxInfo.get(i).getUnit() + "</DW>");
				sb.append("\t\t\t   <XMSL>" + mxInfo.get(i).getSpsl() + "</XMSL>");
				sb.append("\t\t\t   <XMDJ>" + mxInfo.get(i).getDj() + "</XMDJ>");
				sb.append("\t\t\t   <XMJE>" + mxInfo.get(i).getJe() + "</XMJE>");
				sb.append("      \t   <SL>" + mxInfo.get(i).getSl() + "</SL>");
				sb.append("      \t   <SE>" + mxInfo.get(i).getSe() + "</SE>");
				sb.append("         </COMMON_FPKJ_XMXX>");
			}
			sb.append("        </COMMON_FPKJ_XMXXS>");
			sb.append("      </REQUEST_COMMON_FPKJ>");
			sb.append("    </data>");
			sb.append("  </body>");
			sb.append("</root>");
			// This posts to the same issue endpoint as getFp; only the request body, above all
			// KPLX and the original-invoice fields, tells the two apart.
			String xml = RequestUtil.httpPost(Configuration.getProperty("fp.serverUrl", "http://kk.bwfapiao.com/connect/oauth2/") + "invoice/xml/issue.jspx",
					sb.toString());
			result = MyUtil.xml2Json(xml);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 查询发票的开票结果
	 */
	public static JSONObject queryInvoice(String fpqqlsh) {
		// This looks up a submission by its request serial number fpqqlsh; failures print a stack
		// trace and return null.
		StringBuffer sb = new StringBuffer();
		String kpm = getKpm();
		JSONObject result = null;

		try {
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			sb.append("<root>");
			sb.append("  <header>");
			sb.append("    <TOKEN>" + kpm + "</TOKEN>");
			sb.append("    <topicName>" + topicName + "</topicName>");
			sb.append("    <topicCode>" + topicCode + "</topicCode>");
			sb.append("  </header>");
			sb.append("  <body>");
			sb.append("    <data>");
			sb.append("      <KPJGCX class=\"REQUEST_COMMON_KPJGCX\" size=\"3\">");
			sb.append("        <KPSJ>");
			sb.append("          <FPQQLSH>" + fpqqlsh + "</FPQQLSH>");
			sb.append("        </KPSJ>");
			sb.append("      </KPJGCX>");
			sb.append("    </data>");
			sb.append("  </body>");
			sb.append("</root>");
			String xml = RequestUtil.httpPost(Configuration.getProperty("fp.serverUrl", "http://kk.bwfapiao.com/connect/oauth2/") + "invoice/xml/query.jspx",
					sb.toString());
			result = MyUtil.xml2Json(xml);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取二维码
	 */
	public static JSONObject getQRcode(String fpqqlsh) {
		StringBuffer sb = new StringBuffer();
		// This database lookup sits outside the try, so its exceptions reach the caller, while a
		// missing key in the returned object throws inside the try and yields null.
		org.json.JSONObject result = DMLUtil.findJeAndDate(fpqqlsh);
		String kpm = getKpm();
		JSONObject fResult = null;
		Database dbc = null;
		try {
			String dates = result.getString("dates");
			String time = result.getString("ontime");
			// DDJE gets the double's Java string form, for example a price of 100 becomes "100.0"
			// and 12.5 stays "12.5"; DDRQ is dates and ontime joined by one space.
			double je = result.getDouble("price");
			String date = dates + " " + time;
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			sb.append("<root>");
			sb.append("  <header>");
			sb.append("    <TOKEN>" + kpm + "</TOKEN>");
			sb.append("    <topicName>" + topicName + "</topicName>");
			sb.append("    <topicCode>" + topicCode + "</topicCode>");
			sb.append("  </header>");
			sb.append("  <body>");
			sb.append("    <data>");
			sb.append("      <EWMCX class=\"REQUEST_COMMON_EWMCX\">");
			sb.append("        <CXTJ>");
			sb.append("          <FPQQLSH>" + fpqqlsh + "</FPQQLSH>");
			sb.append("          <XSF_BM>" + xsfbh + "</XSF_BM>");
			sb.append("          <DDJE>" + je + "</DDJE>");
			sb.append("          <DDRQ>" + date + "</DDRQ>");
			sb.append("        </CXTJ>");
			sb.append("      </EWMCX>");
			sb.append("    </data>");
			sb.append("  </body>");
			sb.append("</root>");
			String xml = RequestUtil.httpPost(Configuration.getProperty("fp.serverUrl", "http://kk.bwfapiao.com/connect/oauth2/") + "info/xml/qrCode.jspx",
					sb.toString());
			fResult = MyUtil.xml2Json(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fResult;
	}

	/**
	 * 获取发票PDF
	 */
	public static JSONObject downPdf(String fpqqlsh) {
		// This requests the PDF for a submission by fpqqlsh; any exception is swallowed and null
		// is returned.
		StringBuffer sb = new StringBuffer();
		String kpm = getKpm();
		JSONObject result = null;
		try {
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			sb.append("<root>");
			sb.append("  <header>");
			sb.append("    <TOKEN>" + kpm + "</TOKEN>");
			sb.append("    <topicName>" + topicName + "</topicName>");
			sb.append("    <topicCode>" + topicCode + "</topicCode>");
			sb.append("  </header>");
			sb.append("  <body>");
			sb.append("    <data>");
			sb.append("      <PDFHQ class=\"REQUEST_PDFHQ\">");
			sb.append("        <FPQQLSH>" + fpqqlsh + "</FPQQLSH>");
			sb.append("      </PDFHQ>");
			sb.append("    </data>");
			sb.append("  </body>");
			sb.append("</root>");
			String xml = RequestUtil.httpPost(Configuration.getProperty("fp.serverUrl", "http://kk.bwfapiao.com/connect/oauth2/") + "invoice/xml/download.jspx",
					sb.toString());
			result = MyUtil.xml2Json(xml);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 轮询开票结果，开票成功后保存发票号码、代码及PDF地址，失败时保存错误信息
	 */
	public static void saveCodeOrPdf(String billCode) throws InterruptedException {
		// count is shared by two retry paths: waiting for the result and refreshing the token.
		// Each loop pass calls queryInvoice, which itself fetches a fresh token first.
		int count = 1;
		while (true) {
			JSONObject csfp = queryInvoice(billCode);
			System.out.println(csfp);

			// A null or empty reply, such as after a swallowed exception, stops polling at once
			// without writing anything for the bill.
			if (csfp != null && csfp.size() != 0) {
				if (csfp.has("header")) {
					if ("1".equals(csfp.getJSONObject("header").getString("mark"))) {

						// On KPZT "2" the invoice code and number are saved first, then the PDF is
						// requested. Only a PDF reply with mark "1" stores the URL, with flag 1,
						// and clears the message by saving "". Every other PDF outcome returns
						// with only a console line.
						if ("2".equals(
								csfp.getJSONObject("body").getJSONObject("data").getJSONObject("KPJGLB").getJSONObject("KPJG").getString("KPZT"))) {
							String fpdm = csfp.getJSONObject("body").getJSONObject("data").getJSONObject("KPJGLB").getJSONObject("KPJG").getString("FP_DM");
							String fphm = csfp.getJSONObject("body").getJSONObject("data").getJSONObject("KPJGLB").getJSONObject("KPJG").getString("FP_HM");
							DMLUtil.saveFpStatus(billCode, fphm, fpdm);
							JSONObject pdf = downPdf(billCode);
							if (pdf != null && pdf.size() != 0) {
								if (pdf.has("header")) {
									if ("1".equals(pdf.getJSONObject("header").getString("mark"))) {
										String pdfUrl = pdf.getJSONObject("body").getJSONObject("data").getJSONObject("PDFHQ").getString("DZFPPDF");
										DMLUtil.savePdfOrCode(pdfUrl, billCode, 1);
										DMLUtil.saveMsg(billCode, "");
										return;
									} else {
										System.out.println("下载发票PDF失败");
										return;
									}
								} else {
									System.out.println("连接超时或者结果为空");
									return;
								}

							} else {
								System.out.println("连接超时或者结果为空");
								return;
							}
						} else {
							// A non-empty YCMX is stored as the bill's message and polling stops.
							// A missing key in this chain makes net.sf.json throw JSONException,
							// and nothing in this method catches it.
							if (csfp.getJSONObject("body").getJSONObject("data").getJSONObject("KPJGLB").getJSONObject("KPJG").getString("YCMX") != null
									&& !"".equals(csfp.getJSONObject("body").getJSONObject("data").getJSONObject("KPJGLB").getJSONObject("KPJG")
											.getString("YCMX"))) {
								DMLUtil.saveMsg(billCode,
										csfp.getJSONObject("body").getJSONObject("data").getJSONObject("KPJGLB").getJSONObject("KPJG").getString("YCMX"));
								return;
							} else {
								// The wait is 10 seconds per round, and count is tested after the
								// sleep. Starting from 1 with no token retries, the tenth sleep
								// happens at count 10, then YCMX, possibly empty, is saved; that
								// is at most about 100 seconds of waiting.
								System.out.println("正在等待开票");
								Thread.sleep(10000);
								if (count == 10) {
									System.out.println("查询发票失败");
									String YCMX = csfp.getJSONObject("body").getJSONObject("data").getJSONObject("KPJGLB").getJSONObject("KPJG")
											.getString("YCMX");
									DMLUtil.saveMsg(billCode, YCMX);
									return;
								}
								count++;
								continue;
							}
						}

					} else {
						// count++ compares the old value, so token refreshes go on while count is
						// below 10. Each refresh uses up a round that waiting could have used: two
						// refreshes from count 1 leave count at 3. These retries loop without
						// sleeping.
						if (csfp.getJSONObject("header").getString("mx").contains("TOKEN") && count++ < 10) {
							String kpm = getKpm();
							CacheUtil.setKpm(kpm);
							continue;
						} else {
							// This covers a non-token rejection, or a token rejection once count
							// reaches 10; the header's mx text is stored as the bill's message.
							JSONObject newHeader = csfp.getJSONObject("header");
							String msg = newHeader.getString("mx");
							DMLUtil.saveMsg(billCode, msg);
							return;
						}
					}
				} else {
					System.out.println("连接超时或者结果为空");
					return;
				}
			} else {
				System.out.println("连接超时或者结果为空");
				return;
			}

		}
	}

	/**
	 * This overload takes a bill code and drives the whole submission. "HZ" rows give the invoice
	 * header, where only element 0 is used, and "MX" rows give the line items.
	 */
	public static void getFp(String billCode) throws InterruptedException {
		// 根据单号获取发票表头信息
		System.out.println("准备开发票");
		List<Info> hzInfo = DMLUtil.useProc(billCode, "HZ");
		// 根据单号获取商品信息
		List<Info> mxInfo = DMLUtil.useProc(billCode, "MX");
		// 1或者0
		if ("0".equals(hzInfo.get(0).getKplx())) {
			// kplx "0" issues a new invoice and "1" sends a reversal; any other value, null
			// included, does nothing, and an empty hzInfo throws.
			JSONObject kfp = getFp(hzInfo, mxInfo);
			// null means getFp hit an exception; nothing is written for the bill in that case.
			if (kfp == null) {
				System.out.println("连接超时或者结果为空");
				return;
			}
			// 判断开具
			if ("1".equals(kfp.getJSONObject("header").getString("mark"))) {
				// After an accepted issue, saveFpStatus is called with the bill code alone and the
				// result is queried once at once. Only a query mark other than "1" stores a
				// message, and the final code, number and PDF are left to queryFp. A null query
				// reply throws NullPointerException out of this method.
				DMLUtil.saveFpStatus(billCode);
				JSONObject csfp = queryInvoice(billCode);
				if (!"1".equals(csfp.getJSONObject("header").getString("mark"))) {
					if (!csfp.has("body")) {
						DMLUtil.saveMsg(billCode, csfp.getJSONObject("header").getString("mx"));
						return;
					}
					JSONObject body = csfp.getJSONObject("body");
					JSONObject data = body.getJSONObject("data");
					JSONObject KPJG = data.getJSONObject("KPJG");
					String YCMX = KPJG.getString("YCMX");
					DMLUtil.saveMsg(billCode, YCMX);
				}
			} else {
				// A rejection whose mx mentions TOKEN refreshes the cached token but does not
				// resend the invoice; the message is stored either way.
				if (kfp.getJSONObject("header").getString("mx").contains("TOKEN")) {
					String kpm = getKpm();
					CacheUtil.setKpm(kpm);
					DMLUtil.saveMsg(billCode, kfp.getJSONObject("header").getString("mx"));
				} else {
					JSONObject header = kfp.getJSONObject("header");

					String msg = header.getString("mx");
					DMLUtil.saveMsg(billCode, msg);
				}

			}
		} else if ("1".equals(hzInfo.get(0).getKplx())) {
			System.out.println("冲红");
			// The original invoice's number and code come from the kk_fphm and kk_fpdm columns;
			// org.json's getString throws if either is missing.
			org.json.JSONObject result = DMLUtil.findHmDm(billCode);
			String fphm = result.getString("kk_fphm");
			String fpdm = result.getString("kk_fpdm");
			JSONObject ch = chFp(hzInfo, mxInfo, fphm, fpdm);
			if (ch == null) {
				System.out.println("连接超时或者结果为空");
				return;
			}
			if ("1".equals(ch.getJSONObject("header").getString("mark"))) {
				// For a reversal, a query mark of "1" is what records the status, which is unlike
				// issuance, where saveFpStatus runs before the query.
				JSONObject csfp = queryInvoice(billCode);
				if ("1".equals(csfp.getJSONObject("header").getString("mark"))) {
					DMLUtil.saveFpStatus(billCode);
				} else if (!csfp.has("body")) {
					DMLUtil.saveMsg(billCode, csfp.getJSONObject("header").getString("mx"));
				} else {
					JSONObject body = csfp.getJSONObject("body");
					JSONObject data = body.getJSONObject("data");
					JSONObject KPJG = data.getJSONObject("KPJG");
					String YCMX = KPJG.getString("YCMX");
					DMLUtil.saveMsg(billCode, YCMX);
				}

			} else {
				// As with issuance, a TOKEN-related rejection only refreshes the cached token and
				// records the message, with no resend.
				if (ch.getJSONObject("header").getString("mx").contains("TOKEN")) {
					String kpm = getKpm();
					CacheUtil.setKpm(kpm);
					DMLUtil.saveMsg(billCode, ch.getJSONObject("header").getString("mx"));
				} else {
					JSONObject header = ch.getJSONObject("header");

					String msg = header.getString("mx");
					DMLUtil.saveMsg(billCode, msg);
				}
			}
		}

	}

	public static void test1() {
		System.out.println("进来没");
	}

	public static void queryFp(String billCode) throws InterruptedException {
		// This blocks the calling thread for as long as the polling runs, up to about 100 seconds
		// of sleeps plus request time.
		saveCodeOrPdf(billCode);
	}

	public static void main(String[] args) {
		// This builds the same token request as getKpm but posts it to an address written in the
		// code instead of fp.serverUrl, and it discards the reply without caching a token.
		StringBuffer sb = new StringBuffer();
		String kpm = "";
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNow = sdf.format(now);
		try {
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<root>");
			sb.append("  <header>");
			sb.append("\t   <orgCode>" + orgCode + "</orgCode>");

			sb.append("    <userName>" + userName + "</userName>");
			sb.append("    <passWd>" + passWd + "</passWd>");
			sb.append("    <topicName>" + topicName + "</topicName>");
			sb.append("    <topicCode>" + topicCode + "</topicCode>");
			sb.append("  </header>");
			sb.append("  <body>");
			sb.append("    <data>");
			sb.append("      <YZLPCX class=\"REQUEST_COMMON_YZLPCX\">");
			sb.append("        <CXTJ>");
			sb.append("          <CXSJ>" + dateNow + "</CXSJ>");
			sb.append("        </CXTJ>");
			sb.append("      </YZLPCX>");
			sb.append("    </data>");
			sb.append("  </body>");
			sb.append("</root>");

			String url = "http://kk.bwfapiao.com/connect/oauth2/info/xml/accessToken.jspx";
			RequestUtil.httpPost(url, sb.toString());

		} catch (Exception e) {

		}
	}
}
