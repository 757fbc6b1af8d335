/*
 * Handles a middle-platform callback: it tags the incoming JSON with a fresh gzid and the entid
 * found by imei, then stores it in tmp_tanghudoc. For data_type "6" it also sends the rows from
 * the query procedure to the enterprise service, stores the decoded reply in tmp_cardContact and
 * runs the exec procedure under the same gzid. Any exception is printed and swallowed, so the
 * caller gets no failure signal.
 */
package cloud.jalteren;

import cloud.zaltalio.ZaltaLio;
import cloud.calnovan.DMLUtil;
import zfb.util.HttpUtil;

import java.net.URLDecoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 中台到应用 唐虎
 * 
 *
 */
public class CloudBelvavel extends ZaltaLio {

	/**
	 * 保存参数到tmp_tanghudoc临时表；data_type为"6"时查询名片数据发送到企业地址，
	 * 将返回结果保存到tmp_cardContact并调用存储过程处理
	 * 
	 * @param param 中台传过来的参数JSON数据
	 */
	public void execCallback(JSONObject param) {
		try {
			String uuid = UUID.randomUUID().toString();
			param.put("gzid", uuid);
			CloudBelvavel cloudBelvavel = new CloudBelvavel();
			String imei = param.getString("imei");
			JSONObject entInfo = DMLUtil.findEntInfoByImei(imei);
			String entid = entInfo.getString("useentid");
			String enturl = entInfo.getString("enturl");
			param.put("entid", entid);
			// Only keys that match columns of tmp_tanghudoc are inserted, so gzid and entid must
			// be in param before this save.
			cloudBelvavel.saveTmpTable(param, "tmp_tanghudoc");
			param.put("entid", entid);
			//如果是名片则去获取名片信息
			if ("6".equals(param.getString("data_type"))) {
				String querySql = "{call zyCloud_queryData(?,?)}";
				JSONArray sendParam = cloudBelvavel.callQueryProcedureTh(querySql, uuid, 1);
				String result = HttpUtil.httpPost(enturl + "/formservice?service=belvavelClient.queryContact",
						sendParam.toString());
				// Two decodes turn a twice URL-encoded body into plain JSON text; a single decode
				// would leave percent escapes and the JSONObject parse would fail.
				result = URLDecoder.decode(URLDecoder.decode(result, "utf-8"), "utf-8");
				JSONObject queryResult = new JSONObject(result);
				//获取到名片信息并保存
				cloudBelvavel.saveTmpTable(queryResult, "tmp_cardContact");
				String execSql = "{call zyCloud_execData(?,?)}";
				cloudBelvavel.callExecProcedure(execSql, uuid, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
