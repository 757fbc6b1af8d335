/*
 * Reads a JSON array of contact records from the request body, turns each record's sex value into
 * M or F, and inserts each record into tmp_tanghudoc through DMLUtil.saveTmpTable. It then runs
 * the zyClient_queryData procedure with the first record's gzid and type 1. It adds errcode,
 * thopenid and gzid to that result and writes it back URL-encoded twice.
 */
package local.main;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import local.util.DMLUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import zfb.util.HttpUtil;

public class BelvavelLocal {

	/**
	 * 从堂护获取通讯录内容
	 */
	public void queryContact(HttpServletRequest request, HttpServletResponse response) {
		 response.setCharacterEncoding("UTF-8");
		 PrintWriter out = null;
		 JSONObject queryInfo = new JSONObject();
		 try {
			out = response.getWriter();
			String info = HttpUtil.readRequest(request);
			JSONArray infoArray = new JSONArray(info);
			String sql = "";
			for (int i = 0 ; i < infoArray.length() ; i++) {
				JSONObject infoJSON = infoArray.getJSONObject(i);
				String gender = infoJSON.getString("sex");
				// Only the exact values 男 and 女 are mapped; any other sex value is stored
				// unchanged.
				if("男".equals(gender)){
					gender="M";
				}else if("女".equals(gender)){
					gender="F";
				}
				infoJSON.put("sex", gender);
				//保存数据
				DMLUtil.saveTmpTable(infoJSON,"tmp_tanghudoc");
			}
			sql = "{call zyClient_queryData(?,?,?,?)}";
			// Only the first element supplies gzid and open_id. An empty array makes
			// getJSONObject(0) throw a JSONException, which the IOException handler does not
			// catch.
			queryInfo = DMLUtil.queryProc(sql, infoArray.getJSONObject(0).getString("gzid"),1,null,null);
			queryInfo.put("errcode", 0);
			queryInfo.put("thopenid", infoArray.getJSONObject(0).getString("open_id"));
			queryInfo.put("gzid", infoArray.getJSONObject(0).getString("gzid"));
			
			// Encoding twice turns a space into "+" and then "%2B", so the receiver has to decode
			// twice.
			String sendParam = URLEncoder.encode(URLEncoder.encode(queryInfo.toString(), "UTF-8"), "UTF-8");
			out.write(sendParam);
			out.flush(); 
		} catch (IOException e) {
			queryInfo.put("errcode", 0);
			queryInfo.put("errMsg", e.toString());
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
