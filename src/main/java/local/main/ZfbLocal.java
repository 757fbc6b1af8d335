/*
 * Links local requests with the cloud card service, and does all database work through DMLUtil.
 * transRequest forwards createCard requests to the cloud with a rewritten background address.
 * QrCode redirects a scanned idxuuid to its stored URL. recZfbUser either returns card data from
 * zyClient_queryData, or stores incoming user info in tmp_cardContact and pushes it with
 * zyClient_saveData.
 */
package local.main;

import com.artery.Configuration;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import local.util.DMLUtil;

import org.json.JSONObject;

import zfb.util.HttpUtil;

public class ZfbLocal {
	
	/**
	 * 发起远程调用
	 */
	public String transRequest(HttpServletRequest request, HttpServletResponse response, JSONObject param) {
		String cloudAddress = Configuration.getProperty("cloud.url");
		String localAddress = Configuration.getProperty("localHost");
		String serviceType = param.getString("serviceType");//请求标识
		String result = "";
		try {
			//处理模板背景地址并发送至云端创建名片
			if("createCard".equals(serviceType)) {
				JSONObject templateStyleInfo = param.getJSONObject("templateStyleInfo");
				String background = templateStyleInfo.getString("background");
				background = localAddress + "/attachment/" + background;
				// This keeps the text up to and including the last underscore, then adds the
				// extension from the last dot. For example, "b_123.png" with localAddress "L"
				// becomes "L/attachment/b_.png". With no dot, substring(-1) throws, and the caught
				// exception leaves result empty.
				background = background.substring(0, background.lastIndexOf("_") +1) + background.substring(background.lastIndexOf("."));
				templateStyleInfo.put("background", background);
				cloudAddress = cloudAddress + "/formservice?service=zfbCloud.createCard";
				result = HttpUtil.httpPost(cloudAddress, param.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void QrCode(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String idxuuid = request.getParameter("idxuuid");
		String url = DMLUtil.findUrlByIdxuuid(idxuuid); 
		response.sendRedirect(url);
	}
	
	//接收支付宝用户信息
	public void recZfbUser(HttpServletRequest request,HttpServletResponse response){
		JSONObject result = new JSONObject();
        String userInfo = HttpUtil.readRequest(request);
    	PrintWriter out = null;
    	try {
    		request.setCharacterEncoding("utf-8");
    		response.setCharacterEncoding("utf-8");
			out = response.getWriter();
			JSONObject userInfoJSON = new JSONObject(userInfo);
			boolean isQueryCard = userInfoJSON.getBoolean("isQueryCard");
			if(isQueryCard) {//查询微名片
				String mobile = userInfoJSON.getString("mobile");//从阿里那边查询出来的手机号
				String tempId = userInfoJSON.getString("tempId");//模板id
				String sql = "{call zyClient_queryData(?,?,?,?)}";
				// The query-card call passes type 0 with mobile and tempId and a null gzid, while
				// BelvavelLocal uses type 1 with a gzid.
				JSONObject cardInfoJSON = DMLUtil.queryProc(sql,null,0,mobile,tempId);
				//每次查询微名片的时候需要返回用户的userType
				cardInfoJSON.put("userType",userInfoJSON.getString("userType"));
				cardInfoJSON.put("zfb_userid",userInfoJSON.getString("zfb_userid"));
				cardInfoJSON.put("userStatus",userInfoJSON.getString("userStatus"));
				if(userInfoJSON.has("avatar")){
					cardInfoJSON.put("avatar",userInfoJSON.getString("avatar"));
				}
				if(userInfoJSON.has("province")){
					cardInfoJSON.put("province",userInfoJSON.getString("province"));//省
				}
				if(userInfoJSON.has("city")){
					cardInfoJSON.put("city",userInfoJSON.getString("city"));//市
				}
				String sendParam = URLEncoder.encode(URLEncoder.encode(cardInfoJSON.toString(), "UTF-8"), "UTF-8");
				out.write(sendParam);
				out.flush();
			} else {//传过来的是信息
				// The acknowledgement is written before the save steps below, so the caller gets
				// code 0 even if saving afterwards fails.
				if (userInfo != null && !"".equals(userInfo)) {
					result.put("code", 0);
					out.write(result.toString());
					out.flush();
				} else {
					result.put("code", -1);
					out.write(result.toString());
					out.flush();
				}
				// gzid is read only after the reply has been sent, so a missing gzid throws after
				// the caller has already had its answer.
				String gzid = userInfoJSON.getString("gzid");
				//保存数据至临时表
				DMLUtil.saveTmpTable(userInfoJSON,"tmp_cardContact");
				//调用数据推送的存储过程推送数据
				String execSql = "{call zyClient_saveData(?,?)}";
				DMLUtil.saveInfoProcClient(execSql,gzid, 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
		
    }
	
}
