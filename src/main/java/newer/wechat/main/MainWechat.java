/*
 * Servlet-side handlers for a WeChat third-party platform relay. The server receives pushes from
 * WeChat, stores what they carry through DMLUtil, and forwards the same values by HTTP GET to the
 * client URLs that DMLUtil returns. Each forwarded query names passAccessToken or passThirdInfo,
 * the two methods here that read those values back and store them, so the parameter names built in
 * permit and wechatPushMessage must match the ones those handlers read.
 */
package newer.wechat.main;

import com.artery.Configuration;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import newer.wechat.bean.Ctoken;
import newer.wechat.util.CacheUtil;
import newer.wechat.util.DMLUtil;
import newer.wechat.util.MostUtil;
import newer.wechat.util.RequestUtil;

import org.json.JSONObject;

public class MainWechat {
	
	
    /**
     * 接收授权加密信息,解密后打印
     */
	public void ThirdEntry(HttpServletRequest request, HttpServletResponse response){
    	PrintWriter out = null;
        // The reply is flushed first, so WeChat receives success even when reading or decrypting
        // the body fails afterwards.
        try {
            out = response.getWriter();
            // 向微信返回正确信息
            out.println("success");
            out.flush();
            if ("POST".equals(request.getMethod())) {
                System.out.println("授权加密信息");
                // replace removes every space in the body, including any inside values, before
                // decryption.
                String encXml = MostUtil.xml2String(request).replace(" ", "").trim();
                System.out.println(encXml);
                String decXml = MostUtil.decryptMsg(request, encXml, "weixin");
                System.out.println(decXml);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 授权码,过期时间
     */
    public void permit(HttpServletRequest request, HttpServletResponse response){
        System.out.println("用户授权");
        String authCode = request.getParameter("auth_code");
        String expiresIn = request.getParameter("expires_in");
        //保存第三方应用的appid
        String appid = Configuration.getProperty("appid", "");
        DMLUtil.saveAuthCode(appid, authCode, expiresIn);
        //获取该第三方应用的一些信息
        JSONObject result = MostUtil.getAccessToken(authCode,appid);
        System.out.println(result);
        // An errcode key marks a failed exchange, in which case nothing is forwarded.
        if(!result.has("errcode")){
            JSONObject info = result.getJSONObject("authorization_info");
            String url = DMLUtil.findUrlByAppid(info.getString("authorizer_appid"));
            // Forwarding only happens when a URL is stored for the authorizer appid; a null or
            // empty URL skips it.
            if(url!=null&&!"".equals(url)){
                // Appends the handler name and query directly to the stored URL, so that URL must
                // end just before an action name. The keys are the exact ones passAccessToken
                // reads, and last is the current epoch time in milliseconds.
                url+="passAccessToken&last="+System.currentTimeMillis()+"&thirdAppid="+appid+"&authCode="+authCode+
                "&expiresIn="+expiresIn+"&appid="+info.getString("authorizer_appid")+"&token="+info.getString("authorizer_access_token")+
                "&expires_in="+info.getString("expires_in")+"&refresh="+info.getString("authorizer_refresh_token");
                RequestUtil.sendGet(url);
            }
        }
    }
    
    public void passAccessToken(HttpServletRequest request, HttpServletResponse response){
        System.out.println("推送给客户的授权信息");
        String authCode = request.getParameter("authCode");
        String expiresIn = request.getParameter("expiresIn");
        String appid = request.getParameter("appid");  //公众号的appid
        String thirdAppid = request.getParameter("thirdAppid");
        //保存第三方应用的auth_code
        DMLUtil.saveAuthCode(thirdAppid, authCode, expiresIn);
        String authorizer_access_token = request.getParameter("token");
        String expires_in = request.getParameter("expires_in");
        String authorizer_refresh_token = request.getParameter("refresh");
        String lastModify = request.getParameter("last");
        // Any parameter missing from the query arrives here as null, since getParameter returns
        // null for absent keys.
        DMLUtil.savePermitToken(appid, authorizer_access_token, expires_in, lastModify, authorizer_refresh_token);
    }
    
    /**
     * 接收微信推送的ticket,获取预授权码并转发给所有客户地址
     * 
     */
    public void wechatPushMessage(HttpServletRequest request, HttpServletResponse response){
    	PrintWriter out = null;
        try {
            out = response.getWriter();
            // 向微信返回正确信息
            out.println("success");
            out.flush();
            if ("POST".equals(request.getMethod())) {
                System.out.println("微信推送的ticket");
                String encXml = MostUtil.xml2String(request).replace(" ", "").trim();
                String decXml = MostUtil.decryptMsg(request, encXml, "weixin").trim();
                String ticket = MostUtil.getXmlNode(decXml, "ComponentVerifyTicket").trim();
                String appid = MostUtil.getXmlNode(decXml, "AppId").trim();
                
                // The ticket is stored before the cached token is read and used to request the
                // pre-auth code.
                DMLUtil.saveTicket(ticket);
                Ctoken ctoken = CacheUtil.getCtoken();
                /*
                 * 使用第三方token获取预授权码保存到数据库
                 */
                String preAuthCode = MostUtil.getPreAuthCode(ctoken.getToken().trim()).trim();
                DMLUtil.savePreAuthCode(preAuthCode, appid);
                
                List<String> urls = DMLUtil.findAllUrl();
                for(int i=0;i<urls.size();i++){
                    String url = urls.get(i);
                    // Every client URL gets the same query. The appid sent here is the cached
                    // token's appid, not the AppId read from the XML.
                    url+="passThirdInfo&ticket="+ticket+"&ctoken="+ctoken.getToken()+"&expirein="+ctoken.getExpires_in()+
                    "&last="+ctoken.getLastModifyTime()+"&appid="+ctoken.getAppid()+"&preAuthCode="+preAuthCode;
                    RequestUtil.sendGet(url);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 将微信推送的信息保存到服务器
     */
    public void passThirdInfo(HttpServletRequest request, HttpServletResponse response){
        System.out.println("推送给客户的第三方信息");
        String appid = request.getParameter("appid");
        String ticket = request.getParameter("ticket");  //微信推送的ticket
        String token = request.getParameter("ctoken"); //第三方token
        String expirein = request.getParameter("expirein");
        String preAuthCode = request.getParameter("preAuthCode"); //预授权码
        String lastModify = request.getParameter("last"); //token最后一次修改的时间
        
        // Rebuilds a Ctoken from the forwarded strings, then stores it under appid together with
        // the ticket and the pre-auth code.
        Ctoken ctoken = new Ctoken();
        ctoken.setAppid(appid);
        ctoken.setExpires_in(expirein);
        ctoken.setLastModifyTime(lastModify);
        ctoken.setToken(token);
        
        
        DMLUtil.saveCtoken(appid, ctoken);
        DMLUtil.saveTicket(ticket);
        DMLUtil.savePreAuthCode(preAuthCode, appid);
    }
    
    /**
     * 第三方应用给自己公众号发送请求创建会员卡
     */
    public boolean wechatCreateCard(HttpServletRequest request, HttpServletResponse response, JSONObject params){
    	boolean flag = false;
    	System.out.println("创建会员卡");
    	// getString throws JSONException when card_levid or entid is absent, so both keys are
    	// required before a card is created.
    	String cardLevelid = params.getString("card_levid");
    	String entid = params.getString("entid");
    	//创建会员卡
    	String cardId = MostUtil.createCard(request, response, params);
    	// A null id passes the "".equals test but fails the null check, and an empty id fails the
    	// first test, so in both cases flag stays false.
    	if(!"".equals(cardId)&&cardId!=null){
    		//返回的cardId保存数据库
    		flag = DMLUtil.saveCardId(cardId, cardLevelid, entid);
    	}
    	// The result is true only when a card id came back and saveCardId reported success.
    	return flag;
    }
    

}
