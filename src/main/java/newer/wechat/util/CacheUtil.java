/*
 * Resolves two access tokens: a component token for the configured appid and an authorizer token
 * for the configured authAppid. Each lookup tries the static map first, then the database through
 * DMLUtil, then an HTTP POST through RequestUtil. A token stores its lifetime in seconds and its
 * last-modified time in epoch milliseconds, both as strings. It is renewed once its age exceeds
 * the lifetime minus five minutes. A renewed token is written to both the database and the map,
 * and getAtoken calls getCtoken because the authorizer request needs the component token.
 */
package newer.wechat.util;

import com.artery.Configuration;

import java.util.HashMap;
import java.util.Map;

import newer.wechat.bean.Atoken;
import newer.wechat.bean.Ctoken;

import org.json.JSONObject;

public class CacheUtil {
    //做个缓存, <appid,Ctoken>
    public static Map<String,Ctoken> ctokenMap = new HashMap<String,Ctoken>();
    
    //做个缓存, <appid,Atoken>
    public static Map<String,Atoken> atokenMap = new HashMap<String,Atoken>();
    
    /**
     * Takes no arguments: the appid and secret come from configuration and the ticket from the
     * database, so each process serves one component appid.
     */
    public static  Ctoken getCtoken(){
        String requestUrl = Configuration.getProperty("wx.apiUrl", "https://api.weixin.qq.com") + "/cgi-bin/component/api_component_token";
        
        String appid = Configuration.getProperty("appid", "");
        String appsecret = Configuration.getProperty("appsecret", "");
        // The verify ticket is the value saveTicket last stored for this appid; it is read on
        // every call because the request body is built before the freshness check.
        String ticket = DMLUtil.findTicket(appid);
        //start 判断是否需要更新
        /**
        获取令牌流程：
        1.读取缓存
        2.缓存为空时根据appid从数据库中查找最近一次保存的token
        3.如果token不存在或已过期，调用API接口重新生成，更新保存到数据库和缓存中
        */
        Ctoken ctoken = null;
        //请求api获取token时需要用到的json参数
        JSONObject param = new JSONObject();
        param.put("component_appid", appid);
        param.put("component_appsecret", appsecret);
        param.put("component_verify_ticket", ticket);
        if(ctokenMap.get(appid) == null){
            //缓存为空，则查找数据库
            ctoken = DMLUtil.findCtoken(appid);
        }else{
            //缓存中有数据，判断是否需要更新
            ctoken = ctokenMap.get(appid);
        }
        // Without a lifetime or a timestamp the age cannot be computed, so a new token is
        // requested at once.
        if(ctoken==null ||ctoken.getExpires_in()==null ||ctoken.getLastModifyTime()==null ){
            //查找数据库扔未保存到token
            //直接刷新该令牌
            JSONObject result = new JSONObject(RequestUtil.sendPost(requestUrl, param.toString()));
            // If the response lacks the token key, nothing is changed or saved, and whatever
            // ctoken already held is returned.
            if(result.has("component_access_token")){
                if(ctoken==null){
                    ctoken = new Ctoken();
                }
                ctoken.setToken(result.getString("component_access_token"));
                ctoken.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                ctoken.setExpires_in(result.getString("expires_in"));
                ctoken.setAppid(appid);
                //store db
                DMLUtil.saveCtoken(appid,ctoken);
                //store cache
                ctokenMap.put(appid, ctoken);
            }
        }else{
            //超过了过期时间是否应该去更新
            long now = System.currentTimeMillis();
            //缓存中获取的lastModifyTime
            long lastModify = Long.parseLong(ctoken.getLastModifyTime());
            //减去5分钟后的过期时间
            long expires = Long.parseLong(ctoken.getExpires_in()) - 5*60;
            //当前时间- 最近一次修改时间 > 过期时间
            if(now - lastModify > expires*1000){
                //超过过期时间，更新网络中的缓存中数据
                //更新数据库
                JSONObject result = new JSONObject(RequestUtil.sendPost(requestUrl, param.toString()));
                // Reached when the age passes lifetime minus 300 seconds: with expires_in 7200,
                // expires is 6900, so renewal starts once now - lastModify exceeds 6,900,000 ms.
                if(result.has("component_access_token")){
                    ctoken.setToken(result.getString("component_access_token"));
                    ctoken.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                    ctoken.setExpires_in(result.getString("expires_in"));
                    ctoken.setAppid(appid);
                    //store db
                    DMLUtil.saveCtoken(appid,ctoken);
                    //store cache
                    ctokenMap.put(appid, ctoken);
                }
            }
        }
        return ctoken;
    }
    /**
     * Unlike getCtoken, only renews a token that already has a lifetime and a timestamp; in other
     * cases it returns what the cache or the database gave.
     */
    public static Atoken getAtoken(){
        Atoken atoken = null;
        String authAppid = Configuration.getProperty("authAppid", "");
        String thirdAppid = Configuration.getProperty("thirdAppid", "");
        //cache
        if(atokenMap.get(authAppid)==null){
            atoken = DMLUtil.findAtoken(authAppid);
        }else{
            atoken = atokenMap.get(authAppid);
        }
        if(atoken!=null && atoken.getExpires_in()!=null && atoken.getLastModifyTime()!=null ){
            //超过了过期时间是否应该去更新
            long now = System.currentTimeMillis();
            //缓存中获取的lastModifyTime
            long lastModify = Long.parseLong(atoken.getLastModifyTime());
            //减去5分钟后的过期时间
            long expires = Long.parseLong(atoken.getExpires_in()) - 5*60;
            //当前时间- 最近一次修改时间 > 过期时间
            if(now - lastModify > expires*1000){
                //超过过期时间，更新网络、缓存、数据库缓存中数据
                String ctoken = getCtoken().getToken();

                // The component token fetched just above goes in the query string, so that
                // getCtoken call may itself have renewed the component token first.
                String requestUrl = Configuration.getProperty("wx.apiUrl", "https://api.weixin.qq.com") + "/cgi-bin/component/api_authorizer_token?component_access_token="+ctoken;
                //请求api获取token时需要用到的json参数
                JSONObject param = new JSONObject();
                param.put("component_appid", thirdAppid);
                param.put("authorizer_appid", authAppid);
                // The stored refresh token is sent and later saved back unchanged; only the access
                // token and its lifetime are read from the response.
                param.put("authorizer_refresh_token", atoken.getRefreshToken());
                
                JSONObject result = new JSONObject(RequestUtil.sendPost(requestUrl, param.toString()));
                if(result.has("authorizer_access_token")){
                    atoken.setToken(result.getString("authorizer_access_token"));
                    atoken.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                    atoken.setExpires_in(result.getString("expires_in"));
                    atoken.setAppid(authAppid);
                    //store db
                    DMLUtil.savePermitToken(authAppid, atoken.getToken(), atoken.getExpires_in(),atoken.getLastModifyTime(),atoken.getRefreshToken());
                    //store cache
                    atokenMap.put(authAppid, atoken);
                }
            }
        }
        return atoken;
    }
}
