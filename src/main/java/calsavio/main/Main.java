/*
 * Handles two membership requests using request parameters and DMLUtil for storage. checkStatus
 * either checks an existing card's password or saves a new contact with a freshly allocated card.
 * Both successful paths redirect to the send-card service with the enterprise, app, openid,
 * contact, card type and card code; a wrong card or password gets the body "N". checkInfo matches
 * name, ID number, phone and card code, then answers "Y" or "N" from DMLUtil.findIsPwd.
 */
package calsavio.main;

import com.artery.Configuration;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import calsavio.util.DMLUtil;

/**
 * 同步会员
 */
public class Main {

	/**
	 * <b>function:</b> 校验会员卡密码或新建会员，然后跳转发卡
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void checkStatus(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String openid = request.getParameter("openid");
		// The card level record is read on every call, but only the new-member branch uses its
		// entid, card type and level.
		JSONObject cardInfo = DMLUtil.findCardLev();
		String isAjax = request.getParameter("isAjax");
		String name =  request.getParameter("name");
		String phone = request.getParameter("phone");
		String idCard = request.getParameter("idcard");
		String isVip = request.getParameter("isvip");
		String local = Configuration.getProperty("wx.ip","");
		String appid = Configuration.getProperty("wx.appid","");
		
		String email =  request.getParameter("email");
		String birthday =  request.getParameter("birthday");
		
		// Only the exact value "on" selects the existing-card path; a missing isvip parameter
		// falls through to new-member creation.
		if ("on".equals(isVip)) {
			//获取卡号，密码，entid
			String cardCode = request.getParameter("cardcode");
			String pwd = request.getParameter("pwd");
			JSONObject rightPwd = DMLUtil.findPwd(cardCode);
			// A card code with no record gives null and is answered "N", the same as a wrong
			// password.
			if (rightPwd != null && rightPwd.getString("pwd").equals(pwd)) {
				String entid = rightPwd.getString("entid");
				// The configured base URL must already hold a query string, since parameters are
				// appended starting with "&"; the default ends in "?service=wx.sendCard".
				String url = Configuration.getProperty("wx.sendCardUrl", "http://"+local+":80/formservice?service=wx.sendCard")
						+ "&entid="+entid+
						"&appid="+appid+
						"&openid="+openid+
						"&contactid="+rightPwd.getString("contactid")+
						"&cardid="+rightPwd.getString("miccardtype")+
						"&cardCode="+cardCode;
				response.sendRedirect(url);
			} else {
				//卡号或密码不对
				PrintWriter out = response.getWriter();
				out.write("N");
				out.flush();
				out.close();
			}
		}  else {
			//获得cardId cardCode contactid
			int cardid = DMLUtil.getCardId();
			String cardCode =  DMLUtil.getCardCode(cardid);
			String contactid = DMLUtil.findContactid();
			// The contact is saved before the redirect, so the ids passed on are the ones just
			// stored.
			DMLUtil.saveContact(name, phone, idCard, cardInfo.getString("entid"),email,
					birthday,cardInfo.getString("cardtypeid"),cardInfo.getString("cardlevid"), contactid, cardid, cardCode);
			String url = Configuration.getProperty("wx.sendCardUrl", "http://"+local+":80/formservice?service=wx.sendCard")
					+ "&entid="+cardInfo.getString("entid")+
					"&appid="+appid+
					"&openid="+openid+
					"&contactid="+contactid+
					"&cardid="+cardInfo.getString("miccardtype")+
					"&cardCode="+cardCode;
			response.sendRedirect(url);
		}
	}
	
	/**
	 * <b>function:</b> 校验会员信息，返回是否有修改密码权限
	 * @param request
	 * @param response
	 */
	public void checkInfo(HttpServletRequest request, HttpServletResponse response) {
		String name =  request.getParameter("name");
		String phone = request.getParameter("phone");
		String idCard = request.getParameter("idcard");
		String cardCode = request.getParameter("cardcode");
		boolean flag = DMLUtil.findInfo(name,idCard,phone,cardCode);
		
		PrintWriter out = null;
		try {
			out = response.getWriter();
			// When the details do not match, nothing is written and the response body stays empty.
			if (flag) {
				boolean isPwd = DMLUtil.findIsPwd(cardCode);
				if (isPwd) {
					out.write("Y");
					out.flush();
				} else {
					out.write("N");
					out.flush();
				}
			}
		} catch (IOException e) {
			// The error is only printed; the writer is still closed in finally.
			e.printStackTrace();
		} finally {
			if(out != null) {
				out.close();
			}
		}
	}
	
	
}
