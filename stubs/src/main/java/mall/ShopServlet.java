package mall;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * welneria 对接的商城（/stub/welneria/sync/<x>/save）与旧网店（/stub/ystrshop/api/<x>、/stub/ystrshop/erpdocking/<x>）的替身（stand-in），
 * 同一个类注册两次，各存各的。
 * POST <路径>：请求体各数组中的每个单据存在该路径下，应答 {"rstFlag":0}；单据的键（KEYS 中它含有的第一个）为空或没有键时不收，
 * 应答 {"rstFlag":11, "docInfo":[{"CrmBillCode", "ErrorMsg"}]}，其余照收。erpdocking/addCrmLog 整个请求体是一个单据。
 * api/getMemInfo：应答所存会员中 lastmodifytime 晚于请求的（请求的 memberid 不为空时只取该会员）；
 * erpdocking/qryCrmLog：请求体为单号，应答该单号存下的日志。
 * POST data/memInfo：存入网店的会员（json 数组，替换原有的）；POST received：取回各路径存下的单据。
 */
public class ShopServlet extends HttpServlet {

	private static final String[] KEYS = { "billno", "crmbillcode", "CrmBillCode", "docschid", "wfid", "doctorid", "tokerid", "memberid", "goodscode", "orgid" };

	private final JSONObject stored = new JSONObject();
	private JSONArray members = new JSONArray();

	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		String body = new String(request.getInputStream().readAllBytes(), "UTF-8");
		Object reply;
		if (path.equals("received")) {
			reply = stored;
		} else if (path.equals("data/memInfo")) {
			members = JSON.parseArray(body);
			reply = members;
		} else if (path.equals("api/getMemInfo")) {
			reply = members(JSON.parseObject(body).getJSONObject("memInfo"));
		} else if (path.equals("erpdocking/qryCrmLog")) {
			reply = crmLog(body.trim());
		} else {
			JSONObject in = JSON.parseObject(body);
			JSONArray docs = new JSONArray();
			if (path.equals("erpdocking/addCrmLog")) {
				docs.add(in);
			} else {
				for (Object value : in.values()) {
					if (value instanceof JSONArray) {
						docs.addAll((JSONArray) value);
					}
				}
			}
			reply = save(path, docs);
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSONString(reply));
	}

	/** 存下有键的单据，没有键的列为错误 */
	private JSONObject save(String path, JSONArray docs) {
		if (!stored.containsKey(path)) {
			stored.put(path, new JSONArray());
		}
		JSONArray errors = new JSONArray();
		for (int i = 0; i < docs.size(); i++) {
			JSONObject doc = docs.getJSONObject(i);
			String key = null;
			for (String k : KEYS) {
				if (key == null && doc.containsKey(k)) {
					key = k;
				}
			}
			if (key == null || doc.getString(key).isEmpty()) {
				JSONObject error = new JSONObject();
				error.put("CrmBillCode", doc.containsKey("crmbillcode") ? doc.getString("crmbillcode") : "");
				error.put("ErrorMsg", "单据缺少" + (key == null ? "单号" : key));
				errors.add(error);
			} else {
				stored.getJSONArray(path).add(doc);
			}
		}
		JSONObject reply = new JSONObject();
		reply.put("rstFlag", errors.isEmpty() ? 0 : 11);
		if (!errors.isEmpty()) {
			reply.put("docInfo", errors);
		}
		return reply;
	}

	private JSONObject members(JSONObject query) {
		JSONArray found = new JSONArray();
		for (int i = 0; i < members.size(); i++) {
			JSONObject member = members.getJSONObject(i);
			if (member.getString("lastmodifytime").compareTo(query.getString("lastmodifytime")) > 0
					&& (query.getString("memberid").isEmpty() || query.getString("memberid").equals(member.getString("memberid")))) {
				found.add(member);
			}
		}
		JSONObject reply = new JSONObject();
		reply.put("rstFlag", 0);
		reply.put("memInfo", found);
		return reply;
	}

	private JSONObject crmLog(String crmBillCode) {
		JSONArray logs = new JSONArray();
		JSONArray added = stored.containsKey("erpdocking/addCrmLog") ? stored.getJSONArray("erpdocking/addCrmLog") : new JSONArray();
		for (int i = 0; i < added.size(); i++) {
			if (crmBillCode.equals(added.getJSONObject(i).getString("CrmBillCode"))) {
				logs.addAll(added.getJSONObject(i).getJSONArray("LogInfo"));
			}
		}
		JSONObject reply = new JSONObject();
		reply.put("rstFlag", 0);
		reply.put("CrmBillCode", crmBillCode);
		reply.put("LogInfo", logs);
		return reply;
	}
}
