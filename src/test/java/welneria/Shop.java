/*
 * Gives the welneria tests one entry point each for ERP SQL, job runs, form-service calls and
 * reads of what the stubs received. erp, value, run and call all go through ready first. The
 * static paused flag makes the pause happen only once, however many calls follow. doc and mall
 * only read stub data and skip it.
 */
package welneria;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import support.Program;

/** 测试用：ERP 替身库（PostgreSQL）中的行，商城与旧网店替身存下的单据，经调度器运行 welneria 的任务 */
public final class Shop {

	private static boolean paused;

	private Shop() {
	}

	/** 先停下 welneria 组的定时触发，免得任务在测试中途自行运行 */
	private static synchronized void ready() throws Exception {
		if (!paused) {
			Program.scheduler().pauseTriggerGroup("welneria");
			paused = true;
		}
	}

	public static void erp(String... sql) throws Exception {
		ready();
		Program.sql(sql);
	}

	public static String value(String sql) throws Exception {
		ready();
		return Program.value(sql);
	}

	public static void run(String job) throws Exception {
		ready();
		Program.runJob(job, "welneria");
	}

	/** 经 /formservice 调用处理方法，返回应答 */
	public static JSONObject call(String service, String body) throws Exception {
		ready();
		return JSONObject.fromObject(Program.service(service, body));
	}

	/** 替身（welneria 商城或 ystrshop 网店）在某路径下存下的单据中 key 为 value 的一个，没有时为 null */
	public static JSONObject doc(String shop, String path, String key, String value) throws Exception {
		// The stub answers with all it has received, as one object keyed by path. A missing path
		// gives null from optJSONArray, and the loop guard then falls through to return null
		// instead of failing.
		JSONObject stored = JSONObject.fromObject(Program.post("/stub/" + shop + "/received", ""));
		JSONArray docs = stored.optJSONArray(path);
		for (int i = 0; docs != null && i < docs.size(); i++) {
			if (value.equals(docs.getJSONObject(i).optString(key))) {
				return docs.getJSONObject(i);
			}
		}
		return null;
	}

	/** 商城替身存下的单据 */
	public static JSONObject mall(String path, String key, String value) throws Exception {
		// Mall documents are stored under sync/<path>/save, so mall("user", ...) reads
		// sync/user/save.
		return doc("welneria", "sync/" + path + "/save", key, value);
	}
}
