/*
 * Reshapes an outbound order {"hz":{...,"mx":[...]}} into a request with upper-cased summary
 * fields under MsgBody and upper-cased detail rows under DetailInfo.
 */
package bjsh;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormatXmlService {
	/**
	 * 出库单（汇总加明细）组装为接口参数：{"MsgBody":{汇总字段},"DetailInfo":[明细]}，字段名大写
	 */
	public static String buildParamMultCk(JSONObject data) {
		JSONObject hz = data.getJSONObject("hz");
		JSONObject msgBody = upper(hz);
		// upper() turned the nested "mx" key into "MX", so it is dropped from MsgBody; the rows
		// are read from the original lowercase key below.
		msgBody.remove("MX");
		JSONArray mx = hz.getJSONArray("mx");
		JSONArray detailInfo = new JSONArray();
		for (int i = 0; i < mx.length(); i++) {
			detailInfo.put(upper(mx.getJSONObject(i)));
		}
		JSONObject param = new JSONObject();
		param.put("MsgBody", msgBody);
		param.put("DetailInfo", detailInfo);
		return param.toString();
	}

	/**
	 * Copies only the top-level keys, upper-cased; nested objects keep their own key case.
	 */
	private static JSONObject upper(JSONObject jo) {
		JSONObject result = new JSONObject();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			result.put(key.toUpperCase(), jo.get(key));
		}
		return result;
	}
}
