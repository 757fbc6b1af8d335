package sfda;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * 原国家食品药品监督管理局数据查询网站（app1.sfda.gov.cn）的替身（stand-in），/stub/sfda/*，静态 HTML，不带脚本。
 * POST /stub/sfda/data/<tableId>：存入该数据库的记录（json 数组，每条记录为 {栏目名: 值, …}，栏目按给出的顺序；替换原有的）。
 * GET …/search.jsp、…/base.jsp?tableId=&curstart=：列表页，每页 15 条，第 3 个 tbody 中每条记录占两行
 * （记录行的链接 href 中带 'content.jsp?…',null），第 5 个 tbody 为“第N页共M页”；
 * GET …/content.jsp?tableId=&Id=：记录详情页，第一个 tbody 首行为标题，其后每行一对 栏目名、值，再一行注释、一行返回。
 * 其它地址给出首页。
 */
public class SfdaServlet extends HttpServlet {

	public static final int PAGE_SIZE = 15;

	private static final Map<String, String> NAMES = new HashMap<String, String>();
	static {
		NAMES.put("25", "国产药品");
		NAMES.put("34", "药品生产企业");
		NAMES.put("36", "进口药品");
		NAMES.put("41", "药品经营企业");
	}

	private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();

	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = String.valueOf(request.getPathInfo());
		if (!path.startsWith("/data/")) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		JSONArray records = (JSONArray) JSON.parse(new String(request.getInputStream().readAllBytes(), "UTF-8"), Feature.OrderedField);
		tables.put(path.substring(6), records);
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(String.valueOf(records.size()));
	}

	@Override
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = String.valueOf(request.getPathInfo());
		String tableId = String.valueOf(param(request, "tableId"));
		JSONArray records = tables.containsKey(tableId) ? tables.get(tableId) : new JSONArray();
		String title = NAMES.containsKey(tableId) ? NAMES.get(tableId) : "数据查询";
		StringBuilder html = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title>")
				.append(title).append("</title></head><body>");
		if (path.endsWith("/search.jsp") || path.endsWith("/base.jsp")) {
			int page = param(request, "curstart") == null ? 1 : Integer.parseInt(param(request, "curstart"));
			int pages = (records.size() + PAGE_SIZE - 1) / PAGE_SIZE;
			html.append("<table><tbody><tr><td>国家食品药品监督管理总局 数据查询</td></tr></tbody></table>");
			html.append("<table><tbody><tr><td>").append(title).append("</td></tr></tbody></table>");
			html.append("<table><tbody>");
			for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, records.size()); i++) {
				JSONObject record = records.getJSONObject(i);
				html.append("<tr><td><a href=\"javascript:commitForECMA(callbackC,'content.jsp?tableId=").append(tableId)
						.append("&amp;tableName=TABLE").append(tableId).append("&amp;Id=").append(i + 1).append("',null)\">")
						.append(i + 1).append(".").append(escape(String.valueOf(record.values().iterator().next())))
						.append("</a></td></tr><tr><td></td></tr>");
			}
			html.append("</tbody></table>");
			html.append("<table><tbody><tr><td>共").append(records.size()).append("条</td></tr></tbody></table>");
			html.append("<table><tbody><tr><td>第").append(page).append("页共").append(pages).append("页</td></tr></tbody></table>");
			html.append("<table><tbody><tr><td>版权所有</td></tr></tbody></table>");
		} else if (path.endsWith("/content.jsp")) {
			int id = Integer.parseInt(param(request, "Id"));
			html.append("<table><tbody><tr><td colspan=\"2\">").append(title).append("</td></tr>");
			if (id >= 1 && id <= records.size()) {
				for (Map.Entry<String, Object> field : records.getJSONObject(id - 1).entrySet()) {
					html.append("<tr><td>").append(escape(field.getKey())).append("</td><td>")
							.append(escape(String.valueOf(field.getValue()))).append("</td></tr>");
				}
			}
			html.append("<tr><td>注</td><td>详情请见相关批件</td></tr><tr><td colspan=\"2\">返回</td></tr></tbody></table>");
		} else {
			html.append("<table><tbody><tr><td>数据查询</td></tr></tbody></table>");
		}
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().write(html.append("</body></html>").toString());
	}

	/** 查询串按原网站的 GBK 解码（生产企业地址的 title 为 GBK 编码，容器按 UTF-8 解析会拒绝） */
	private static String param(HttpServletRequest request, String name) throws IOException {
		for (String pair : String.valueOf(request.getQueryString()).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "GBK");
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
