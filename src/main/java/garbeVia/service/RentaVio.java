/*
 * Accepts bills posted as JSON over HTTP and writes each bill's header and detail lines to a
 * master table and a detail table through DMLUtil, replying with a JSON errcode and errmsg. The
 * table names come from the request, or else from a stored procedure keyed by appid. sendParam
 * publishes a bill's entid to a message queue, and main prints the result of a stored-procedure
 * query.
 */
package garbeVia.service;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import activeMq.mq.SendMsg;
import garbeVia.util.DMLUtil;
import garbeVia.util.Util;

public class RentaVio {

	public void dataRec(HttpServletRequest request,
			HttpServletResponse response) {
		PrintWriter out = null;
		response.setCharacterEncoding("UTF-8");
		try {
			out = response.getWriter();
			request.setCharacterEncoding("UTF-8");
			JSONObject result = new JSONObject();
			String method = "POST";
			// Only POST bodies are processed; any other method gets errcode -1 and nothing is
			// written.
			if(method.equals(request.getMethod())) {
				String appid = request.getParameter("appid");
				String secret = request.getParameter("secret");
				String billtype = request.getParameter("billtype");
				String timestamp = request.getParameter("timestamp");
				String mtdb = request.getParameter("mtdb");
				String dtdb = request.getParameter("dtdb");
				// The procedure is called only when mtdb is missing or empty, and it then also
				// replaces any dtdb the request sent.
				if(mtdb == null || "".equals(mtdb)) {
					//获取表名（单引号转义，防止注入）
					String safeAppid = appid == null ? null : appid.replace("'", "''");
					String sqlTable = "{call awy_testDbName('"+safeAppid+"',0)}";
					JSONObject tbName = DMLUtil.queryProceTbname(sqlTable);
					mtdb = tbName.getString("mtdb");
					dtdb = tbName.getString("dtdb");
				}
				//获取提交的JSON数据
				String postParam = Util.readStreamParameter(request.getInputStream());
				// A body that fails this check gets errcode -2 and no SQL is built.
				boolean isJson = Util.isJson(postParam);
				if(isJson) {
					JSONObject data = new JSONObject(postParam);
					JSONArray bills = data.getJSONArray("bills");
					for(int i=0;i<bills.length();i++) {
						// A new list for each bill keeps one bill's detail statements from being
						// saved with the next bill.
						List<String> mxSqls = new ArrayList<String>(); 
						JSONObject eachHz = bills.getJSONObject(i);
						String hzSql = DMLUtil.makeHzSql(eachHz, mtdb);
						JSONArray mx = eachHz.getJSONArray("billdt");
						for(int j=0;j<mx.length();j++) {
							JSONObject eachMx = mx.getJSONObject(j);
							String mxSql = DMLUtil.makeMxSql(eachMx, dtdb);
							mxSqls.add(mxSql);
							// Saving waits until the last detail line has been built, so a bill
							// with an empty billdt array saves neither its header nor any lines.
							if(j == mx.length()-1) {
								//插入数据库表
								DMLUtil.saveHz(hzSql);
								DMLUtil.saveMx(mxSqls);
							}
						}
					}
					// Success is reported only after every bill has been processed. An exception
					// goes to the catch block, so no JSON reply is printed.
					result.put("errcode", "0");
					result.put("errmsg", "成功");	
				}else {
					result.put("errcode", "-2");
					result.put("errmsg", "请提交json格式的数据");
				}
			}else {
				result.put("errcode", "-1");
				result.put("errmsg", "请使用post提交数据");
			}
			out.println(result);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(out != null) {
				out.close();
			}
		}
	}
	
	public void sendParam(HttpServletRequest request,HttpServletResponse response,JSONObject param) throws Exception {
		JSONObject send = new JSONObject();
		// getString throws if entid is absent, so nothing is sent.
		String entid = param.getString("entid");
		send.put("entid", entid);
        SendMsg sendMsg = new SendMsg();
        // init runs before sendMessage on every call because each call creates a new SendMsg.
        sendMsg.init();
        sendMsg.sendMessage("sendBill",send.toString());
	}
	
	public static void main(String[] args) throws Exception {
         JSONObject param = DMLUtil.queryProceOutOrderHz("{call awy_testHz()}");
		 System.out.println(param);
	}

}
