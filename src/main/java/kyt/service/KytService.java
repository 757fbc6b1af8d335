package kyt.service;

import com.artery.Configuration;
import com.taobao.api.ApiException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kyt.util.DMLUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阿里健康码上放心“快易通”接口的客户端：经淘宝开放平台网关（设置 kyt.serverUrl）按 TOP 协议（md5 签名）调用，
 * 应答 json 的键去掉下划线后（如 result_list → resultlist）交给 kyt.util.DMLUtil 入库。
 * 设置：kyt.appKey、kyt.appSecret 应用；kyt.refEntId 本企业在平台的唯一标识；kyt.entid、kyt.orgid ERP 的企业与机构。
 */
public class KytService {

	/**
	 * Rows asked for per page. pages() also uses it to tell when the last page has been read.
	 */
	private static final int PAGE_SIZE = 100;
	// 往来单位上次下载时间（alijklastdowntime.prefix）
	private static final String LISTPARTS = "kyt_listparts";

	/**
	 * 追溯码查药品：本地追溯码档案中有时返回本地的（rowCount、data），
	 * 否则返回平台的码关联信息，附上药品对应的 ERP 货品编码 goodsid
	 */
	public static String queryCode(String code) throws ApiException {
		JSONObject local = DMLUtil.findImeiDoc(code);
		// A local hit is returned in its own shape (rowCount, data), without goodsid.
		if (local.getInt("rowCount") > 0) {
			return local.toString();
		}
		JSONObject relation = singleRelation(code);
		JSONArray baseInfos = relation.getJSONObject("baseinfosdto").getJSONObject("baseinfolist").getJSONArray("baseinfodto");
		// Only the first base info's prodid is used. An empty baseinfodto array throws
		// JSONException.
		relation.put("goodsid", DMLUtil.findGoodsIdbyDrugId(baseInfos.getJSONObject(0).getString("prodid")));
		return relation.toString();
	}

	/**
	 * 药品对码：按通用名、批准文号查平台药品目录，存入 alijkDrugInfo
	 */
	public static void drugTable(String goodsName, String approvalNo) throws ApiException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("physic_name", goodsName);
		param.put("approval_licence_no", approvalNo);
		for (JSONObject page : pages("alibaba.alihealth.drug.kyt.drugtable", param)) {
			DMLUtil.saveDrugInfo(page);
		}
	}

	/**
	 * 下载上次以来修改过的往来单位，存入 alijkentinfo，再按名称补上供应商、客户的电子监管编码
	 */
	public static void queryListParts() throws ApiException {
		String beginDate = DMLUtil.getLastDownTime(LISTPARTS);
		// endDate is fixed before downloading and saved only after every page and saveSupCltId
		// succeed. A failed run therefore repeats from the old begin date, and changes made during
		// the download are picked up next time.
		String endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Map<String, String> param = new HashMap<String, String>();
		// With no earlier download time, begin_date is left out.
		if (beginDate != null && !"".equals(beginDate)) {
			param.put("begin_date", beginDate);
		}
		param.put("end_date", endDate);
		for (JSONObject page : pages("alibaba.alihealth.drug.kyt.listparts", param)) {
			DMLUtil.saveEntInfo(page);
		}
		DMLUtil.saveSupCltId();
		DMLUtil.saveLastDownTime(LISTPARTS, endDate);
	}

	/**
	 * 取本机构一个尚未关联子码的追溯码，向平台查它的码关联，存下它的子码，并标记为已关联
	 */
	public static void queryCodeRelation() throws ApiException {
		JSONArray rows = DMLUtil.queryNotSublink(Configuration.getProperty("kyt.entid"), Configuration.getProperty("kyt.orgid"));
		// One platform call per row. Any exception stops the loop before saveSublink, so no row is
		// marked and a rerun repeats them all.
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			JSONObject relation = singleRelation(row.getString("imeino"));
			JSONObject goodsInfo = new JSONObject();
			goodsInfo.put("goodsid", row.getString("goodsid"));
			goodsInfo.put("entid", row.getString("entid"));
			goodsInfo.put("orgid", row.getString("orgid"));
			goodsInfo.put("angleid", row.getString("angleid"));
			relation.put("goodsInfo", goodsInfo);
			DMLUtil.saveSublinkCode(relation);
		}
		DMLUtil.saveSublink(rows);
	}

	/**
	 * 本机构待上传的出入库追溯码按单据生成单据 xml 上传平台，上传成功的单据的追溯码流水转入 imeiHisBak
	 */
	public static void getXml() throws ApiException {
		String entid = Configuration.getProperty("kyt.entid");
		JSONArray rows = DMLUtil.findUpBill(entid, Configuration.getProperty("kyt.orgid"));
		Map<String, List<JSONObject>> bills = new LinkedHashMap<String, List<JSONObject>>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// Rows are grouped by delcode plus eventname, and each group becomes one uploaded
			// bill. LinkedHashMap keeps the groups in query order.
			String key = row.optString("delcode") + "," + row.optString("eventname");
			if (!bills.containsKey(key)) {
				bills.put(key, new ArrayList<JSONObject>());
			}
			bills.get(key).add(row);
		}
		for (List<JSONObject> lines : bills.values()) {
			// Bill-level fields come from the group's first row only.
			JSONObject bill = lines.get(0);
			Document doc = DocumentHelper.createDocument();
			// Layout is Document/Events/Event/DataField, with one Data element per row.
			Element dataField = doc.addElement("Document").addAttribute("License", "").addAttribute("Version", "3.0")
					.addElement("Events").addElement("Event").addAttribute("Name", bill.optString("eventname"))
					.addElement("DataField");
			for (JSONObject line : lines) {
				dataField.addElement("Data").addAttribute("Code", line.optString("code"))
						.addAttribute("CorpOrderID", line.optString("corporderid"))
						.addAttribute("Actor", line.optString("actor"))
						.addAttribute("ActDate", line.optString("actdate"))
						.addAttribute("FromCorpID", line.optString("fromcorpid"))
						.addAttribute("ToCorpID", line.optString("tocorpid"))
						.addAttribute("Comment", line.optString("comment"));
			}
			Map<String, String> param = new HashMap<String, String>();
			param.put("bill_code", bill.optString("billid"));
			// bill_time joins dates and ontime with one space.
			param.put("bill_time", bill.optString("dates") + " " + bill.optString("ontime"));
			param.put("bill_type", bill.optString("eventname"));
			// 89 开头的码为特药（2），其它为普药（3）
			param.put("physic_type", bill.optString("code").startsWith("89") ? "2" : "3");
			param.put("ref_user_id", Configuration.getProperty("kyt.refEntId"));
			param.put("from_user_id", bill.optString("fromcorpid"));
			param.put("to_user_id", bill.optString("tocorpid"));
			param.put("oper_ic_code", Configuration.getProperty("kyt.appKey"));
			param.put("client_type", "2");
			param.put("upload_file_name", bill.optString("billid") + ".xml");
			try {
				// UTF-8 is always available, so this catch only satisfies the checked exception.
				param.put("file_content", Base64.getEncoder().encodeToString(doc.asXML().getBytes("UTF-8")));
			} catch (IOException e) {
				throw new ApiException(e);
			}
			// call throws when the upload is refused. write2His then runs only for accepted bills,
			// and later bills in the loop are not attempted.
			call("alibaba.alihealth.drug.kyt.uploadcircubill", param);
			JSONObject his = new JSONObject();
			// The history record is keyed by delcode, the grouping key, not by the billid sent as
			// bill_code.
			his.put("billcode", bill.optString("delcode"));
			his.put("entid", entid);
			DMLUtil.write2His(his);
		}
	}

	/** 单码关联关系：这个码的药品基础信息、生产信息和它下面的所有子码 */
	private static JSONObject singleRelation(String code) throws ApiException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("code", code);
		param.put("des_ref_ent_id", Configuration.getProperty("kyt.refEntId"));
		JSONObject result = call("alibaba.alihealth.drug.kyt.singlerelation", param);
		// Only the first relation in modellist is used.
		return result.getJSONObject("modellist").getJSONArray("coderelationdto").getJSONObject(0);
	}

	/** 逐页调用分页接口，返回各页的列表（result.model.resultlist） */
	private static List<JSONObject> pages(String method, Map<String, String> param) throws ApiException {
		List<JSONObject> lists = new ArrayList<JSONObject>();
		// Writes page_size and page into the caller's map.
		param.put("page_size", String.valueOf(PAGE_SIZE));
		for (int page = 1;; page++) {
			param.put("page", String.valueOf(page));
			JSONObject model = call(method, param).getJSONObject("model");
			// A reply without resultlist ends paging; an empty result gives an empty list.
			if (!model.has("resultlist")) {
				break;
			}
			lists.add(model.getJSONObject("resultlist"));
			// Stops once page*100 covers totalnum. With totalnum 250, pages 1, 2 and 3 are read
			// (300 >= 250). With 200, the loop stops after page 2.
			if (page * PAGE_SIZE >= model.getInt("totalnum")) {
				break;
			}
		}
		return lists;
	}

	/**
	 * 按 TOP 协议调用一个接口，返回应答中的 result（键已去掉下划线）；
	 * 网关报错（error_response）或接口未成功（response_success 不为 true）时抛出 ApiException
	 */
	private static JSONObject call(String method, Map<String, String> param) throws ApiException {
		// TreeMap orders the keys ascending, as the signature needs. Fixed parameters put after
		// the copy override caller keys of the same name.
		Map<String, String> all = new TreeMap<String, String>(param);
		all.put("method", method);
		all.put("app_key", Configuration.getProperty("kyt.appKey"));
		all.put("ref_ent_id", Configuration.getProperty("kyt.refEntId"));
		// The timestamp uses the JVM's default time zone.
		all.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		all.put("format", "json");
		all.put("v", "2.0");
		all.put("sign_method", "md5");
		StringBuilder sign = new StringBuilder(Configuration.getProperty("kyt.appSecret"));
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : all.entrySet()) {
			// Signature text is secret + k1v1k2v2… + secret, with no separators. "sign" itself is
			// added afterwards, so it is not part of it.
			sign.append(e.getKey()).append(e.getValue());
			form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		sign.append(Configuration.getProperty("kyt.appSecret"));
		form.add(new BasicNameValuePair("sign", DigestUtils.md5Hex(sign.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)).toUpperCase()));
		String body;
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpPost post = new HttpPost(Configuration.getProperty("kyt.serverUrl"));
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			// The body is read whatever the HTTP status. Errors are detected from the JSON below.
			body = EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
		} catch (IOException e) {
			throw new ApiException(e);
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Keys are stripped first, so error_response is looked up as errorresponse. The reply key
		// is the method without dots plus "response", e.g.
		// alibabaalihealthdrugkytlistpartsresponse.
		JSONObject reply = (JSONObject) strip(new JSONObject(body));
		if (reply.has("errorresponse")) {
			throw new ApiException(reply.getJSONObject("errorresponse").toString());
		}
		JSONObject result = reply.getJSONObject(method.replace(".", "") + "response").getJSONObject("result");
		// A missing responsesuccess counts as failure.
		if (!result.optBoolean("responsesuccess")) {
			throw new ApiException(method + "：" + result.optString("msgcode") + " " + result.optString("msginfo"));
		}
		return result;
	}

	/** 键去掉下划线：result_list → resultlist */
	private static Object strip(Object value) {
		if (value instanceof JSONObject) {
			JSONObject in = (JSONObject) value;
			JSONObject out = new JSONObject();
			Iterator<?> keys = in.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// Two keys that differ only by underscores collide, and one overwrites the other.
				out.put(key.replace("_", ""), strip(in.get(key)));
			}
			return out;
		}
		if (value instanceof JSONArray) {
			JSONArray in = (JSONArray) value;
			JSONArray out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				out.put(strip(in.get(i)));
			}
			return out;
		}
		// Only keys change. Scalar values, JSONObject.NULL included, are returned unchanged.
		return value;
	}
}
