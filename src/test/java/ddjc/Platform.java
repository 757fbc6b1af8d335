/*
 * Reads the requests recorded by the /stub/ddjc/received endpoint and narrows them for assertions.
 * It can filter by method and by a value in the items, or pick one object from an array by key.
 */
package ddjc;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Program;

/** 测试用：集采平台替身收下的请求 */
public final class Platform {

	private Platform() {
	}

	/** 平台收下的某接口请求中，items 含有该值的那些 */
	public static JSONArray received(String method, String value) throws Exception {
		JSONArray all = new JSONArray(Program.post("/stub/ddjc/received", ""));
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			// The match is a substring test on the serialized items, so DJ-S1 also matches
			// DJ-S1001 and any field holding that text.
			if (r.getString("method").equals(method) && r.getJSONArray("items").toString().contains(value)) {
				found.put(r);
			}
		}
		return found;
	}

	/** 数组中该键等于该值的对象 */
	public static JSONObject find(JSONArray rows, String key, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			// optString yields an empty string for a missing key, so rows without the key are
			// skipped instead of throwing; null comes back when nothing matches.
			if (value.equals(rows.getJSONObject(i).optString(key))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}
}
