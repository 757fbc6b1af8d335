/*
 * Runnable that sends one template message: it loads account info through Member, fetches the
 * stored token for that account's ghcode, and POSTs the JSON given to setParam to the template
 * send path.
 */
package dordanex;

import com.artery.Configuration;

import org.json.JSONObject;

public class SendMsgThread implements Runnable {
	
	
	private JSONObject param;
	
	/**
	 * Must be called before run; a null param makes run fail inside its try, where the stack trace
	 * is only printed.
	 */
	public void setParam(JSONObject param){
		this.param = param;
	}

	public void run() {
		try{
			Member member = new Member();
			member.initWxinfo();
			JSONObject wxinfo= member.getWxinfo();
			String ghcode = wxinfo.getString("ghcode");
			AccessToken token = Member.getToken(ghcode);
			String url = Configuration.getProperty("wx.apiUrl", "https://api.weixin.qq.com") + "/cgi-bin/message/template/send?access_token="+token.getToken();
			String result = Member.sendPost(url, param.toString());
			System.out.println("\u53d1\u9001\u6a21\u7248"+result);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

}
