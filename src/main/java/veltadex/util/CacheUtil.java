/*
 * Returns the access token, JS API ticket and API ticket, each through the same three-step lookup:
 * a static in-memory map, then the stored row read through DMLUtil, then a fresh fetch through
 * WXUtil. A value is fetched again when it is missing, empty, has a zero timestamp, or is within
 * 600 seconds of its expiry. Each freshly fetched value is written back to the database. getToken
 * also puts fresh tokens in tokenMap under ghcode.
 */
package veltadex.util;

import com.artery.Configuration;

import veltadex.bean.AccessToken;
import veltadex.bean.ApiTicket;
import veltadex.bean.JsApiTicket;

import java.util.HashMap;
import java.util.Map;

public class CacheUtil {
	
    /**
     * Shared by every getToken call and keyed by ghcode, while the database row and the WeChat
     * request are keyed by appid.
     */
    public static Map<String, AccessToken> tokenMap = new HashMap<String, AccessToken>();
    public static String getToken(String ghcode){
    	AccessToken token = null;
    	String tokenStr = "";
    	// The appid comes from configuration rather than from ghcode, so every ghcode reads and
    	// refreshes the same configured token row.
    	String appid = Configuration.getProperty("wx.appid", "");
    	if(tokenMap!= null && tokenMap.get(ghcode) !=null){
    		token = tokenMap.get(ghcode);
    	}else{
    		if(tokenMap == null){
    			tokenMap = new HashMap<String, AccessToken>();
    		}
    		token = DMLUtil.findToken(appid);
    	}
    	// A zero timestamp counts as never fetched. lastModifyTime is a numeric string, so a
    	// non-numeric value throws NumberFormatException here.
    	if(token == null || token.getToken() == null || "".equals(token.getToken()) || Long.valueOf(token.getLastModifyTime()) == 0){
    		token = WXUtil.getToken(appid);
    		tokenStr = token.getToken();
    		if(token != null){
    			DMLUtil.saveToken(token, token.getExpires_in(), appid, token.getLastModifyTime());
    			tokenMap.put(ghcode, token);
    		}
    		return tokenStr;
    	}
    	long now = System.currentTimeMillis();
    	// The timestamp is compared with System.currentTimeMillis, so it holds epoch milliseconds.
    	// Example: with expires_in 7200 the limit is (7200 - 600) * 1000 = 6,600,000 ms, so a
    	// token read 110 minutes after it was fetched is fetched again.
    	long lastModifyTime = Long.valueOf(token.getLastModifyTime());
    	// refresh 600 seconds before the token expires
    	if(now - lastModifyTime > (token.getExpires_in() - 600) * 1000){
    		token = WXUtil.getToken(appid);
    		tokenStr = token.getToken();
    		if(token != null){
    			DMLUtil.saveToken(token, token.getExpires_in(), appid, token.getLastModifyTime());
    			tokenMap.put(ghcode, token);
    		}
    	}else{
    		tokenStr = token.getToken();
    	}
    	return tokenStr;
    }
    
    public static Map<String, JsApiTicket> jsMap = new HashMap<String, JsApiTicket>();
    public static String getJsApiTicket(String appid){
    	JsApiTicket ticket = null;
    	String ticketStr = "";
    	// jsMap is keyed by appid, the same key used for the database row and the WeChat request.
    	if(jsMap != null && jsMap.get(appid) != null){
    		ticket = jsMap.get(appid);
    	}else{
    		if(jsMap == null){
    			jsMap = new HashMap<String, JsApiTicket>();
    		}
    		ticket = DMLUtil.findJsApiTicket(appid);
    	}
    	// This is the same rule as in getToken: a null ticket, an empty ticket or a zero timestamp
    	// forces a fresh ticket, which is saved before returning.
    	if(ticket == null || ticket.getTicket() == null || "".equals(ticket.getTicket()) || Long.valueOf(ticket.getLastModifytime()) == 0){
    		ticket = WXUtil.getJsApiTicket(appid);
    		ticketStr = ticket.getTicket();
    		if(ticket != null){
    			DMLUtil.saveJsApiTicket(ticket, ticket.getExpires_in(), appid, ticket.getLastModifytime());
    		}
    		return ticketStr;
    	}
    	long now = System.currentTimeMillis();
    	long lastModifyTime = Long.valueOf(ticket.getLastModifytime());
    	// The ticket is fetched again 600 seconds before its own expires_in runs out, as with the
    	// token.
    	if(now - lastModifyTime > (ticket.getExpires_in() - 600) * 1000){
    		ticket = WXUtil.getJsApiTicket(appid);
    		ticketStr = ticket.getTicket();
    		if(ticket != null){
    			DMLUtil.saveJsApiTicket(ticket, ticket.getExpires_in(), appid, ticket.getLastModifytime());
    		}
    	}else{
    		ticketStr = ticket.getTicket();
    	}
    	return ticketStr;
    }
    
    
    public static Map<String, ApiTicket> apiMap = new HashMap<String, ApiTicket>();
    public static String getApiTicket(String appid){
    	ApiTicket ticket = null;
    	String ticketStr = "";
    	if(apiMap != null && apiMap.get(appid) != null){
    		ticket = apiMap.get(appid);
    	}else{
    		if(apiMap == null){
    			apiMap = new HashMap<String, ApiTicket>();
    		}
    		ticket = DMLUtil.findApiTicket(appid);
    	}
    	// The same fetch rules and 600-second margin as the other two methods apply here to the
    	// apiticket value.
    	if(ticket == null || ticket.getApiticket() == null || "".equals(ticket.getApiticket()) || Long.valueOf(ticket.getLastModifytime()) == 0){
    		ticket = WXUtil.getApiTicket(appid);
    		ticketStr = ticket.getApiticket();
    		if(ticket != null){
    			DMLUtil.saveApiTicket(ticket, ticket.getExpires_in(), appid, ticket.getLastModifytime());
    		}
    		return ticketStr;
    	}
    	long now = System.currentTimeMillis();
    	long lastModifyTime = Long.valueOf(ticket.getLastModifytime());
    	if(now - lastModifyTime > (ticket.getExpires_in() - 600) * 1000){
    		ticket = WXUtil.getApiTicket(appid);
    		ticketStr = ticket.getApiticket();
    		if(ticket != null){
    			DMLUtil.saveApiTicket(ticket, ticket.getExpires_in(), appid, ticket.getLastModifytime());
    		}
    	}else{
    		ticketStr = ticket.getApiticket();
    	}
    	return ticketStr;
    }
}
