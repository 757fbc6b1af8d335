package baiwang;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;

/**
 * 百望电子发票接口（kk.bwfapiao.com/connect/oauth2/）的替身（stand-in），/stub/baiwang/*，XML 报文进出，
 * 应答头 header 为 mark（1 成功，0 失败）、msg、mx（失败原因，令牌不对时含 TOKEN）：
 * info/xml/accessToken.jspx：用户名、密码与设置 fp.userName、fp.passWd 相同时发一个令牌（body.data.YZLPJG.KPJG.TOKEN）；
 * 其余接口先查请求头的 TOKEN 是否是它发出的。
 * invoice/xml/issue.jspx：KPLX 0 开具蓝票（流水号没用过、销方税号为 fp.nsrsbh、有购买方名称和明细），
 * KPLX 1 红冲它开具且未冲红的原发票（YFP_DM、YFP_HM）；开出的发票编上发票代码、号码存下。
 * invoice/xml/query.jspx：按流水号应答开票结果 body.data.KPJGLB.KPJG（KPZT 2 已开具、FP_DM、FP_HM），
 * 查无时 mark 0 并在 body.data.KPJG.YCMX 给出原因；invoice/xml/download.jspx：PDF 地址 body.data.PDFHQ.DZFPPDF；
 * info/xml/qrCode.jspx：带订单金额、日期的二维码地址 body.data.EWMJG.EWM。
 * POST /stub/baiwang/invoices 列出开具的发票，POST /stub/baiwang/received 列出收到的请求报文及应答。
 */
public class BaiwangServlet extends HttpServlet {

	/** 发票代码 */
	private static final String FP_DM = "050001900211";

	private final Set<String> tokens = new HashSet<String>();
	private final JSONObject invoices = new JSONObject(true);
	private final JSONArray received = new JSONArray();
	private int lastNumber = 0;

	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = String.valueOf(request.getPathInfo());
		if (path.equals("/invoices") || path.equals("/received")) {
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(JSON.toJSONString(path.equals("/invoices") ? invoices.values() : received));
			return;
		}
		String xml = new String(request.getInputStream().readAllBytes(), "UTF-8");
		JSONObject record = new JSONObject(true);
		record.put("path", path);
		record.put("xml", xml);
		received.add(record);
		Element root;
		try {
			root = new SAXReader().read(new StringReader(xml)).getRootElement();
		} catch (DocumentException e) {
			reply(response, fail("报文格式错误：" + e.getMessage(), ""));
			return;
		}
		Element header = root.element("header");
		Element data = root.element("body") == null ? null : root.element("body").element("data");
		String base = request.getRequestURL().substring(0, request.getRequestURL().indexOf("/stub/baiwang/") + 14);
		String answer;
		if (path.endsWith("/accessToken.jspx")) {
			answer = token(header);
		} else if (header == null || !tokens.contains(header.elementTextTrim("TOKEN"))) {
			answer = fail("TOKEN无效或已过期", "");
		} else if (path.endsWith("/issue.jspx")) {
			answer = issue(data.element("REQUEST_COMMON_FPKJ"), base);
		} else if (path.endsWith("/query.jspx")) {
			answer = query(text(data, "KPJGCX", "KPSJ", "FPQQLSH"));
		} else if (path.endsWith("/download.jspx")) {
			answer = download(text(data, "PDFHQ", "FPQQLSH"));
		} else if (path.endsWith("/qrCode.jspx")) {
			Element cxtj = data.element("EWMCX").element("CXTJ");
			answer = qrCode(cxtj.elementTextTrim("FPQQLSH"), cxtj.elementTextTrim("DDJE"), cxtj.elementTextTrim("DDRQ"), base);
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "无此接口 " + path);
			return;
		}
		record.put("reply", answer);
		reply(response, answer);
	}

	private String token(Element header) {
		if (header == null || !String.valueOf(header.elementTextTrim("userName")).equals(Configuration.getProperty("fp.userName"))
				|| !String.valueOf(header.elementTextTrim("passWd")).equals(Configuration.getProperty("fp.passWd"))) {
			return fail("用户名或密码错误", "");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.add(token);
		return ok("<YZLPJG><KPJG><TOKEN>" + token + "</TOKEN></KPJG></YZLPJG>");
	}

	private String issue(Element fpkj, String base) {
		Element fpt = fpkj.element("COMMON_FPKJ_FPT");
		String fpqqlsh = fpt.elementTextTrim("FPQQLSH");
		String kplx = fpt.elementTextTrim("KPLX");
		List<?> items = fpkj.element("COMMON_FPKJ_XMXXS").elements("COMMON_FPKJ_XMXX");
		JSONObject original = null;
		if (fpqqlsh.isEmpty() || invoices.containsKey(fpqqlsh)) {
			return fail("发票请求流水号已开具", "");
		}
		if (!fpt.elementTextTrim("XSF_NSRSBH").equals(Configuration.getProperty("fp.nsrsbh"))) {
			return fail("销方纳税人识别号与开票点不符", "");
		}
		if (fpt.elementTextTrim("GMF_MC").isEmpty()) {
			return fail("购买方名称不能为空", "");
		}
		if (items.isEmpty()) {
			return fail("发票明细不能为空", "");
		}
		if ("1".equals(kplx)) {
			for (Object each : invoices.values()) {
				JSONObject blue = (JSONObject) each;
				if ("0".equals(blue.getString("KPLX")) && blue.getString("FP_DM").equals(fpt.elementTextTrim("YFP_DM"))
						&& blue.getString("FP_HM").equals(fpt.elementTextTrim("YFP_HM"))) {
					original = blue;
				}
			}
			if (original == null) {
				return fail("原发票不存在", "");
			}
			if (original.containsKey("CHFPQQLSH")) {
				return fail("原发票已冲红", "");
			}
		} else if (!"0".equals(kplx)) {
			return fail("开票类型有误", "");
		}
		JSONObject invoice = new JSONObject(true);
		for (Object each : fpt.elements()) {
			invoice.put(((Element) each).getName(), ((Element) each).getTextTrim());
		}
		JSONArray lines = new JSONArray();
		for (Object each : items) {
			JSONObject line = new JSONObject(true);
			for (Object field : ((Element) each).elements()) {
				line.put(((Element) field).getName(), ((Element) field).getTextTrim());
			}
			lines.add(line);
		}
		invoice.put("XMXX", lines);
		invoice.put("FP_DM", FP_DM);
		invoice.put("FP_HM", String.format("%08d", ++lastNumber));
		invoice.put("KPRQ", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		invoice.put("PDF", base + "pdf/" + FP_DM + "_" + invoice.getString("FP_HM") + ".pdf");
		invoices.put(fpqqlsh, invoice);
		if (original != null) {
			original.put("CHFPQQLSH", fpqqlsh);
		}
		return ok("");
	}

	private String query(String fpqqlsh) {
		JSONObject invoice = invoices.getJSONObject(fpqqlsh);
		if (invoice == null) {
			return fail("未查到开票结果", "<KPJG><FPQQLSH>" + escape(fpqqlsh) + "</FPQQLSH><KPZT>3</KPZT><YCMX>发票请求流水号不存在</YCMX></KPJG>");
		}
		return ok("<KPJGLB><KPJG><FPQQLSH>" + escape(fpqqlsh) + "</FPQQLSH><KPZT>2</KPZT><FP_DM>" + invoice.getString("FP_DM")
				+ "</FP_DM><FP_HM>" + invoice.getString("FP_HM") + "</FP_HM><KPRQ>" + invoice.getString("KPRQ")
				+ "</KPRQ></KPJG></KPJGLB>");
	}

	private String download(String fpqqlsh) {
		JSONObject invoice = invoices.getJSONObject(fpqqlsh);
		if (invoice == null) {
			return fail("发票请求流水号不存在", "");
		}
		return ok("<PDFHQ><FPQQLSH>" + escape(fpqqlsh) + "</FPQQLSH><DZFPPDF>" + escape(invoice.getString("PDF")) + "</DZFPPDF></PDFHQ>");
	}

	private String qrCode(String fpqqlsh, String ddje, String ddrq, String base) {
		if (!invoices.containsKey(fpqqlsh)) {
			return fail("发票请求流水号不存在", "");
		}
		return ok("<EWMJG><EWM>" + escape(base + "qr?fpqqlsh=" + fpqqlsh + "&ddje=" + ddje + "&ddrq=" + ddrq) + "</EWM></EWMJG>");
	}

	private static String text(Element data, String... path) {
		Element e = data;
		for (String name : path) {
			e = e.element(name);
		}
		return e.getTextTrim();
	}

	private static String ok(String data) {
		return "<header><mark>1</mark><msg>成功</msg><mx>成功</mx></header>"
				+ (data.isEmpty() ? "" : "<body><data>" + data + "</data></body>");
	}

	private static String fail(String mx, String data) {
		return "<header><mark>0</mark><msg>失败</msg><mx>" + escape(mx) + "</mx></header>"
				+ (data.isEmpty() ? "" : "<body><data>" + data + "</data></body>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(HttpServletResponse response, String content) throws IOException {
		response.setContentType("text/xml;charset=UTF-8");
		response.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + content + "</root>");
	}
}
