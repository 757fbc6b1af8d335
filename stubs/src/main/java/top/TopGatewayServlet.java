package top;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;

/**
 * 淘宝开放平台（TOP）网关的替身（stand-in），/stub/top/*，答复 kyt.service.KytService 调用的阿里健康码上放心“快易通”接口。
 * POST /stub/top/router/rest：表单参数 method、app_key、timestamp、sign_method=md5、sign 及业务参数；
 * app_key 须与设置 kyt.appKey 相同，sign 按设置 kyt.appSecret 校验（md5(密钥 + 按名排序的 名值… + 密钥)，大写）。
 * 应答 {"<method 的 . 换成 _>_response":{"result":{…,"msg_code":"SUCCESS","response_success":true}}}，网关错误时 {"error_response":{code,msg}}。
 * 答复取自存入的资料：POST /stub/top/data/<资料名>（json 数组，替换原有的）：partners 往来单位（按 last_mod_date 筛选）、
 * drugs 药品目录（按子类中的 physic_name、approve_no 筛选）、relations 码关联（按 code 查）。
 * 上传的单据（file_content 为 base64 的 xml）解开后存下，同一单据号不能再传；POST /stub/top/received 取回收到的请求。
 */
public class TopGatewayServlet extends HttpServlet {

	private final JSONObject data = new JSONObject();
	private final JSONArray received = new JSONArray();

	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		Object reply;
		if (path.startsWith("data/")) {
			data.put(path.substring(5), JSON.parseArray(new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
			reply = list(path.substring(5));
		} else if (path.equals("received")) {
			reply = received;
		} else if (path.equals("router/rest")) {
			Map<String, String> param = new TreeMap<String, String>();
			for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
				param.put(e.getKey(), e.getValue()[0]);
			}
			JSONObject record = new JSONObject(new java.util.LinkedHashMap<String, Object>(param));
			received.add(record);
			reply = answer(param, record);
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSONString(reply));
	}

	private JSONObject answer(Map<String, String> param, JSONObject record) {
		// Only app_key and sign are checked; timestamp is never compared with the clock, whereas
		// TOP rejects a request whose timestamp is too far from its own time.
		if (!String.valueOf(param.get("app_key")).equals(Configuration.getProperty("kyt.appKey"))) {
			return error(29, "Invalid app Key");
		}
		// sign_method is not read: every request is checked as md5, unlike TOP, which also accepts
		// hmac and hmac-sha256 signatures.
		String secret = Configuration.getProperty("kyt.appSecret");
		StringBuilder sign = new StringBuilder(secret);
		for (Map.Entry<String, String> e : param.entrySet()) {
			if (!e.getKey().equals("sign")) {
				sign.append(e.getKey()).append(e.getValue());
			}
		}
		sign.append(secret);
		if (!DigestUtils.md5Hex(sign.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase().equals(param.get("sign"))) {
			return error(25, "Invalid signature");
		}
		String method = String.valueOf(param.get("method"));
		JSONObject result = new JSONObject();
		switch (method) {
		case "alibaba.alihealth.drug.kyt.listparts":
			JSONArray partners = new JSONArray();
			for (Object row : list("partners")) {
				String date = String.valueOf(((JSONObject) row).getString("last_mod_date"));
				if ((param.get("begin_date") == null || date.compareTo(param.get("begin_date")) >= 0)
						&& (param.get("end_date") == null || date.compareTo(param.get("end_date")) <= 0)) {
					partners.add(row);
				}
			}
			page(result, "p_ent_par_dto", partners, param);
			break;
		case "alibaba.alihealth.drug.kyt.drugtable":
			JSONArray drugs = new JSONArray();
			for (Object row : list("drugs")) {
				if (matches((JSONObject) row, param.get("physic_name"), param.get("approval_licence_no"))) {
					drugs.add(row);
				}
			}
			page(result, "drug_table_dto", drugs, param);
			break;
		case "alibaba.alihealth.drug.kyt.singlerelation":
			JSONArray relations = new JSONArray();
			for (Object row : list("relations")) {
				if (String.valueOf(param.get("code")).equals(((JSONObject) row).getString("code"))) {
					relations.add(row);
				}
			}
			if (relations.isEmpty()) {
				return response(method, fail(result, "CODE_NOT_EXIST", "码不存在或无权查询"));
			}
			JSONObject modelList = new JSONObject();
			modelList.put("code_relation_dto", relations);
			result.put("model_list", modelList);
			break;
		case "alibaba.alihealth.drug.kyt.uploadcircubill":
			for (Object row : received) {
				if (row != record && ((JSONObject) row).containsKey("xml")
						&& String.valueOf(param.get("bill_code")).equals(((JSONObject) row).getString("bill_code"))) {
					return response(method, fail(result, "BILL_CODE_EXIST", "单据号已存在"));
				}
			}
			try {
				record.put("xml", new String(Base64.getMimeDecoder().decode(String.valueOf(param.get("file_content"))), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				return response(method, fail(result, "FILE_ERROR", "单据文件不是 base64：" + e.getMessage()));
			}
			result.put("model", param.get("bill_code"));
			break;
		default:
			return error(22, "Invalid method");
		}
		result.put("msg_code", "SUCCESS");
		result.put("response_success", true);
		return response(method, result);
	}

	/** 药品的某个子类通用名含 physic_name、批准文号为 approval_licence_no（条件为空时不筛） */
	private static boolean matches(JSONObject drug, String physicName, String approvalNo) {
		JSONObject subTypes = drug.getJSONObject("sub_type_list");
		JSONArray list = subTypes == null ? new JSONArray() : subTypes.getJSONArray("sub_type_list");
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONObject subType = list.getJSONObject(i);
			if ((physicName == null || physicName.isEmpty() || String.valueOf(subType.getString("physic_name")).contains(physicName))
					&& (approvalNo == null || approvalNo.isEmpty() || approvalNo.equals(subType.getString("approve_no")))) {
				return true;
			}
		}
		return false;
	}

	/** 第 page 页（每页 page_size 条）放入 model.result_list.<元素名>，没有时不带 result_list */
	private static void page(JSONObject result, String element, JSONArray rows, Map<String, String> param) {
		int pageSize = param.get("page_size") == null ? 20 : Integer.parseInt(param.get("page_size"));
		int page = param.get("page") == null ? 1 : Math.max(1, Integer.parseInt(param.get("page")));
		int from = Math.min(rows.size(), (page - 1) * pageSize);
		JSONObject model = new JSONObject();
		if (from < rows.size()) {
			JSONObject resultList = new JSONObject();
			resultList.put(element, new JSONArray(rows.subList(from, Math.min(rows.size(), from + pageSize))));
			model.put("result_list", resultList);
		}
		model.put("total_num", rows.size());
		model.put("page", page);
		model.put("page_size", pageSize);
		result.put("model", model);
	}

	private JSONArray list(String name) {
		if (!data.containsKey(name)) {
			data.put(name, new JSONArray());
		}
		return data.getJSONArray(name);
	}

	private static JSONObject fail(JSONObject result, String msgCode, String msgInfo) {
		result.put("msg_code", msgCode);
		result.put("msg_info", msgInfo);
		result.put("response_success", false);
		return result;
	}

	private static JSONObject response(String method, JSONObject result) {
		JSONObject body = new JSONObject();
		body.put("result", result);
		body.put("request_id", Long.toString(System.nanoTime(), 36));
		JSONObject reply = new JSONObject();
		reply.put(method.replace('.', '_') + "_response", body);
		return reply;
	}

	private static JSONObject error(int code, String msg) {
		JSONObject error = new JSONObject();
		error.put("code", code);
		error.put("msg", msg);
		// This error carries only code and msg, with no request_id, unlike TOP's error responses.
		JSONObject reply = new JSONObject();
		reply.put("error_response", error);
		return reply;
	}
}
