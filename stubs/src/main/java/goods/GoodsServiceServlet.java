package goods;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品库（标准货品服务）的替身（stand-in），/stub/goods/*，供 ixrotra 调用；应答 {success, message, data[]}。
 * POST .../add_review_standard：json 货品记录（须有 goodsname），收入产品库，data 为这条记录；
 * POST .../search_standard_goods：json 查询条件，data 为产品库中各条件的值都包含在同名字段中的记录（条件为空时给出全部）。
 * 请求体不是 json 对象时应答 success 为 false。
 */
public class GoodsServiceServlet extends HttpServlet {

	private final JSONArray records = new JSONArray();

	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "" : request.getPathInfo();
		String body = new String(request.getInputStream().readAllBytes(), "UTF-8");
		JSONObject reply = new JSONObject();
		JSONArray data = new JSONArray();
		JSONObject in;
		try {
			in = new JSONObject(body);
		} catch (Exception e) {
			in = null;
		}
		if (in == null) {
			reply.put("success", false);
			reply.put("message", "请求不是json对象");
		} else if (path.endsWith("/add_review_standard")) {
			if (in.optString("goodsname").length() == 0) {
				reply.put("success", false);
				reply.put("message", "缺少goodsname");
			} else {
				records.put(in);
				data.put(in);
				reply.put("success", true);
				reply.put("message", "");
			}
		} else if (path.endsWith("/search_standard_goods")) {
			for (int i = 0; i < records.length(); i++) {
				if (matches(records.getJSONObject(i), in)) {
					data.put(records.getJSONObject(i));
				}
			}
			reply.put("success", true);
			reply.put("message", "");
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "无此接口 " + path);
			return;
		}
		reply.put("data", data);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(reply.toString());
	}

	private static boolean matches(JSONObject record, JSONObject query) {
		for (Iterator<?> it = query.keys(); it.hasNext();) {
			String key = (String) it.next();
			if (!record.optString(key).contains(query.optString(key))) {
				return false;
			}
		}
		return true;
	}
}
