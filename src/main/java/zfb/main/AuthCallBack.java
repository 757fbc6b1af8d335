/*
 * Handles an HTTP callback carrying an auth_code. When entid is absent, it stores the JSON in
 * out_string as a CrmObjIdx row and sends card details to a message queue; when entid is present,
 * it passes app_auth_code to ZfbUtil.authCode. GET requests go to the POST handler. An instance
 * field holds the last processed code, so a repeated code returns at once.
 */
package zfb.main;

import activeMq.mq.SendMsg;

import com.artery.Configuration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import cloud.calnovan.DMLUtil;
import zfb.util.ZfbUtil;

public class AuthCallBack extends HttpServlet {
	private String local = Configuration.getProperty("localUrl", "");
	/**
	 * Last auth_code handled; shared by every request this servlet instance serves.
	 */
	private String authCode="";
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String url = "http://" + request.getServerName()
				+ ":" + request.getServerPort()
				+ request.getContextPath()
				+ request.getServletPath();
		url = url + "?" + request.getQueryString();
		String entid = request.getParameter("entid");
		// A missing or empty entid selects the card-info branch; otherwise the app authorization
		// branch runs.
		if(entid==null||"".equals(entid)){
			String code=request.getParameter("auth_code");
			String outString = request.getParameter("out_string");
			outString = URLDecoder.decode(outString,"UTF-8");
			JSONObject outStringJSON = new JSONObject(outString);
			if(outString!=null&&!"".equals(outString)){
				String idxUUID = outStringJSON.getString("idxuuid");
				// A count of zero means this idxuuid is not stored yet, so a row is inserted.
				int num = DMLUtil.findIdxUUID(idxUUID);
				if(num==0){
					// Only JSON keys whose upper-cased name appears in this column list are
					// copied; other keys are dropped.
					List<String> columNames = DMLUtil.findTableJg("CrmObjIdx");
					StringBuilder flds = new StringBuilder();
					StringBuilder vals = new StringBuilder();
					Iterator<String> it = outStringJSON.keys();
					int i=0;
					while(it.hasNext()){
						String key = it.next().trim();
						// single quotes doubled so values stay inside their SQL literal
						String value = outStringJSON.getString(key).trim().replace("'", "''");
						if(columNames.contains(key.toUpperCase())){
							// i counts appended columns, so only the first one gets no leading
							// comma, e.g. keys entid and idxuuid with values a and b give
							// (entid,idxuuid) values('a','b').
							if(i==0){
								flds.append(key);
								vals.append("'"+value+"'");
								i++;
							}else{
								flds.append(","+key);
								vals.append(",'"+value+"'");
								i++;
							}
							
						}
					}
					String sql = "insert into CrmObjIdx ("+flds.toString()+") values("+vals.toString()+")";
					DMLUtil.saveTmpContact(sql);
				}
			}
			
			// getString throws if cardtype, entid or idxuuid is missing from out_string.
			String tempId =outStringJSON.getString("cardtype");
			entid =outStringJSON.getString("entid");
			String idxuuid =outStringJSON.getString("idxuuid");
			String requestId = request.getParameter("request_id");
		      SendMsg sendMq1 = new SendMsg();
		      sendMq1.init();
				try {
					if(!code.equals(authCode)){
						authCode = code;
						JSONObject cardInfo=AuthToken.getAuthAccessToken(code,tempId,requestId,entid,idxuuid);
						// A code of -1 from the token exchange ends the request with no queue
						// message or redirect.
						if("-1".equals(cardInfo.optString("code"))){
							return ;
						}
						cardInfo.put("idxuuid", idxuuid);
						// The card info, tagged with idxuuid, is published to sendCardInfo before
						// the browser is redirected to success.jsp.
						sendMq1.sendMessage("sendCardInfo",cardInfo.toString());
						String reUrl = "http://"+local+"/zy/jsp/success.jsp";
						response.sendRedirect(reUrl);
						return ;
					}else{
						return ;
					}
				} catch (Exception e) {
					System.out.println("\u7edf\u4e00\u629b\u9519");
					e.printStackTrace();
					return ;
				}
			
		}else{
			String preAuthCode = request.getParameter("app_auth_code");
			try {
				// Failures are only printed, and the response is left empty.
				ZfbUtil.authCode(preAuthCode,entid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
	

	/**
	 * Turns each pair of hex digits into one byte and decodes the bytes as UTF-8, e.g. 414243
	 * gives ABC. Spaces are removed first, an odd trailing digit is dropped, and a pair that fails
	 * to parse leaves a zero byte.
	 */
	public static String hexStringToString(String s) {
		if (s == null || s.equals("")) {
			return null;
		}
		s = s.replace(" ", "");
		byte[] baKeyword = new byte[s.length() / 2];
		for (int i = 0; i < baKeyword.length; i++) {
			try {
				baKeyword[i] = (byte) (0xff & Integer.parseInt(s
						.substring(i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			s = new String(baKeyword, "UTF-8");
			new String();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return s;
	}
	
	public static void main(String[] args) throws UnsupportedEncodingException {
		String sample="00000000000W";
		System.out.println(sample.substring(0,sample.length()-1));
	}
}
