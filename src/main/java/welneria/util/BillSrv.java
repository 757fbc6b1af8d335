/*
 * Exchanges CRM log rows with a remote service whose base address comes from the ystrEcShopAddress
 * configuration property. qryCrmLog posts a bill code to /erpdocking/qryCrmLog and writes the
 * reply, wrapped in a root element, to the response. addCrmLog reads rows through a
 * stored-procedure call, groups them under one bill code and posts them as JSON to
 * /erpdocking/addCrmLog.
 */
package welneria.util;

import com.artery.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.json.JSONObject;

public class BillSrv {
	public static void qryCrmLog(HttpServletRequest req,HttpServletResponse resp ,JSONObject param) throws IOException{
		// optString yields "" when CrmBillCode is absent, so the remote call still proceeds with
		// an empty code.
		String CrmBillCode=param.optString("CrmBillCode");
		String url = Configuration.getProperty("ystrEcShopAddress", "") +"/erpdocking/qryCrmLog";
		String r=myHttpPost.httpPost(url,CrmBillCode);
		resp.getWriter().write("<root>");
		resp.getWriter().write(r);
		resp.getWriter().write("</root>");
	}

	public static String addCrmLog(HttpServletRequest req,HttpServletResponse resp,JSONObject  param) throws IOException{
		Map<String, Object> par=new HashMap();
		par.put("action", "AddCrmLog");
		net.sf.json.JSONObject para=SendInfo.myQuery("call sp_ystrQuery (p_action => :action, c_cursor=>:__oracle_cursor)", par,"logInfo");
		net.sf.json.JSONArray jsonparam=para.getJSONArray("logInfo");
		String CrmBillCode="";
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();   
		for(int i=0;i<jsonparam.size();i++){
			net.sf.json.JSONObject line=jsonparam.getJSONObject(i);
			// Each row overwrites CrmBillCode, so the code sent is the one from the last row; with
			// no rows it stays "" and LogInfo is an empty array.
			CrmBillCode=line.getString("crmbillcode");
			Map<String, String> map = new LinkedHashMap();
			Iterator It=line.keys();
			while(It.hasNext()){
				String fdname=It.next().toString();
				// The bill-code column is dropped from every row whatever its case, because it is
				// sent once at the top level.
				if("CRMBILLCODE".equals(fdname.toUpperCase())){
					continue;
				}
				map.put(fdname, line.getString(fdname));
			}
			list.add(map);
		}
		net.sf.json.JSONObject par1=new net.sf.json.JSONObject();
		par1.put("CrmBillCode", CrmBillCode);
		par1.put("LogInfo", net.sf.json.JSONArray.fromObject(list));
		
		String url = Configuration.getProperty("ystrEcShopAddress", "") +"/erpdocking/addCrmLog";
		String r=myHttpPost.httpPost(url,par1.toString());
		return "";
	}

	
	
	
}
