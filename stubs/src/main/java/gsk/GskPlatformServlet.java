package gsk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;

/**
 * 药品追溯平台（阿里健康码上放心开放接口）的替身（stand-in），/stub/gsk/*。
 * POST /stub/gsk/<接口名>：json 入参，应答 {retCode, retMessage, retObj}，取自存入的平台资料和已上传的单据；
 * 识别key编码（入参 uKeyCode）与密码（请求头 ukeyPwd）须与设置 gsk.ukeyCode、gsk.ukeyPwd 相同。
 * POST /stub/gsk/data/<资料名>：存入平台资料（json 数组，替换原有的）：productList 药品目录、entPartnerList 往来企业、
 * entList 授权企业、codeRelation 码关联（含 code）、baseInfo 码对应药品（含 code）、uperEntChkOutInfo 上游出库单。
 * 上传的单据（base64、gzip）解开后存下并应答；收到的请求都记下，POST /stub/gsk/received 取回。
 */
public class GskPlatformServlet extends HttpServlet {

	private final JSONObject data = new JSONObject();
	private final JSONArray uploads = new JSONArray();
	private final JSONArray received = new JSONArray();

	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		String body = new String(request.getInputStream().readAllBytes(), "UTF-8");
		Object reply;
		if (path.startsWith("data/")) {
			data.put(path.substring(5), JSON.parseArray(body));
			reply = list(path.substring(5));
		} else if (path.equals("received")) {
			reply = received;
		} else {
			JSONObject in = JSON.parseObject(body);
			JSONObject record = new JSONObject();
			record.put("method", path);
			record.put("ukeyPwd", request.getHeader("ukeyPwd"));
			record.put("body", in);
			received.add(record);
			reply = answer(path, in, record);
			if (reply == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "无此接口 " + path);
				return;
			}
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSONString(reply));
	}

	private JSONObject answer(String method, JSONObject in, JSONObject record) {
		if (!String.valueOf(in.getString("uKeyCode")).equals(Configuration.getProperty("gsk.ukeyCode"))) {
			return result("1201", "数字证书对应的企业没有找到", null);
		}
		if (!String.valueOf(record.getString("ukeyPwd")).equals(Configuration.getProperty("gsk.ukeyPwd"))) {
			return result("1205", "数字证书无效", null);
		}
		JSONObject retObj = new JSONObject();
		switch (method) {
		case "queryDrugProductList":
			return page(retObj, "productList", find("productList", "physicName", in.getString("physicName"), "approveNo", in.getString("approveNo")), in);
		case "queryMyEntPartnerList":
			return page(retObj, "entPartnerList", find("entPartnerList", "partnerName", in.getString("partnerName"), "partnerSeqNo", in.getString("partnerSeqNo")), in);
		case "queryMyEntPartnerDetail":
			return one(retObj, "entPartner", find("entPartnerList", null, null, "partnerSeqNo", in.getString("partnerSeqNo")));
		case "queryMyAuthEntList":
			retObj.put("entList", list("entList"));
			return result("1000", "调用成功", retObj);
		case "queryEntDetail":
			return one(retObj, "ent", find("entList", null, null, "seqNo", in.getString("seqNo")));
		case "queryCodeRelationFromOneCode":
			JSONArray relation = find("codeRelation", null, null, "code", in.getString("piatsCode"));
			return relation.isEmpty() ? result("1102", "您无权查此监管码", null) : result("1000", "调用成功", relation.getJSONObject(0));
		case "queryCodeRelationFromCodeList":
			return one(retObj, "codeRelationList", byCodes("codeRelation", in));
		case "queryDrugInfoFromCodeList":
		case "queryDrugInfoFromCodeListRP":
			JSONArray baseInfo = byCodes("baseInfo", in);
			retObj.put("baseInfo", baseInfo);
			return baseInfo.isEmpty() ? result("1102", "您无权查此监管码", null) : result("1000", "调用成功", retObj);
		case "queryUperEntChkOutInfoWithCode":
			JSONArray bill = find("uperEntChkOutInfo", null, null, "billCode", in.getString("billCode"));
			return one(retObj, "uperEntChkOutInfo", find(bill, null, null, "entSendId", in.getString("entSendId")));
		case "queryUperEntChkOutInfoList":
			JSONArray bills = find("uperEntChkOutInfo", null, null, "entSendId", in.getString("entSendId"));
			return page(retObj, "uperEntChkOutInfoList", between(find(bills, null, null, "billType", in.getString("billType")), "billTime", in), in);
		case "queryStoreInfoFromBillDate":
			return page(retObj, "billList", between(find(uploads, null, null, "billType", in.getString("billType")), "billInOutDate", in), in);
		case "queryBillProcess":
			return page(retObj, "billList", between(find(uploads, null, null, "billCode", in.getString("billCode")), "billInOutDate", in), in);
		case "uploadInOutBillInfo":
		case "autotollUploadRemnantBill":
			return upload(in.getJSONArray("uploadInBillInfo").getJSONObject(0), "dataType", in, record);
		case "autotollUploadSpecBill":
			return upload(in, "billType", in, record);
		default:
			return null;
		}
	}

	/** 存下上传的单据：fileContent 为 base64，uploadModel 为 1 时另经 gzip 压缩 */
	private JSONObject upload(JSONObject bill, String typeKey, JSONObject in, JSONObject record) {
		JSONObject stored = new JSONObject();
		stored.put("method", record.getString("method"));
		stored.put("billCode", bill.getString("billCode"));
		stored.put("billType", bill.getString(typeKey));
		stored.put("billInOutDate", bill.getString("billInOutDate"));
		if (in.containsKey("fileContent")) {
			try {
				byte[] file = Base64.getMimeDecoder().decode(in.getString("fileContent"));
				if ("1".equals(in.getString("uploadModel"))) {
					InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(file));
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					gzip.transferTo(out);
					file = out.toByteArray();
				}
				stored.put("xml", new String(file, "UTF-8"));
			} catch (IOException | IllegalArgumentException e) {
				return result("1104", "上传文件失败：" + e.getMessage(), null);
			}
			record.put("xml", stored.getString("xml"));
		}
		uploads.add(stored);
		JSONObject retObj = new JSONObject();
		retObj.put("billCode", stored.getString("billCode"));
		return result("1000", "上传成功", retObj);
	}

	private JSONArray list(String name) {
		if (!data.containsKey(name)) {
			data.put(name, new JSONArray());
		}
		return data.getJSONArray(name);
	}

	private JSONArray find(String name, String likeKey, String like, String key, String value) {
		return find(list(name), likeKey, like, key, value);
	}

	/** 按 likeKey 包含 like、key 等于 value 筛选；条件为空时不筛 */
	private static JSONArray find(JSONArray rows, String likeKey, String like, String key, String value) {
		JSONArray found = new JSONArray();
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if ((like == null || like.isEmpty() || String.valueOf(row.getString(likeKey)).contains(like))
					&& (value == null || value.isEmpty() || value.equals(row.getString(key)))) {
				found.add(row);
			}
		}
		return found;
	}

	/** 日期在入参 beginDate、endDate 之间的记录 */
	private static JSONArray between(JSONArray rows, String dateKey, JSONObject in) {
		JSONArray found = new JSONArray();
		for (int i = 0; i < rows.size(); i++) {
			String date = String.valueOf(rows.getJSONObject(i).getString(dateKey));
			if (date.compareTo(String.valueOf(in.getString("beginDate"))) >= 0 && date.compareTo(String.valueOf(in.getString("endDate"))) <= 0) {
				found.add(rows.get(i));
			}
		}
		return found;
	}

	private JSONArray byCodes(String name, JSONObject in) {
		JSONArray found = new JSONArray();
		JSONArray codes = in.getJSONArray("piatsCodeList");
		for (int i = 0; codes != null && i < codes.size(); i++) {
			found.addAll(find(name, null, null, "code", codes.getJSONObject(i).getString("code")));
		}
		return found;
	}

	/** 第 curPage 页（小于 1 时按第 1 页），每页 pageSize 条，附 pageResponse */
	private static JSONObject page(JSONObject retObj, String listName, JSONArray rows, JSONObject in) {
		int pageSize = in.getIntValue("pageSize") > 0 ? in.getIntValue("pageSize") : 10;
		int curPage = Math.max(1, in.getIntValue("curPage"));
		int from = Math.min(rows.size(), (curPage - 1) * pageSize);
		retObj.put(listName, new JSONArray(rows.subList(from, Math.min(rows.size(), from + pageSize))));
		JSONObject pageResponse = new JSONObject();
		pageResponse.put("curPage", curPage);
		pageResponse.put("pageSize", pageSize);
		pageResponse.put("totalRecords", rows.size());
		pageResponse.put("totalPages", (rows.size() + pageSize - 1) / pageSize);
		retObj.put("pageResponse", pageResponse);
		return result("1000", "调用成功", retObj);
	}

	private static JSONObject one(JSONObject retObj, String name, JSONArray rows) {
		if (rows.isEmpty()) {
			return result("1013", "未找到对应资料", null);
		}
		retObj.put(name, name.endsWith("List") ? rows : rows.get(0));
		return result("1000", "调用成功", retObj);
	}

	private static JSONObject result(String retCode, String retMessage, JSONObject retObj) {
		JSONObject result = new JSONObject();
		result.put("retCode", retCode);
		result.put("retMessage", retMessage);
		result.put("retObj", retObj);
		return result;
	}
}
