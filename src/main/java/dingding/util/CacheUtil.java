/*
 * Keeps the DingTalk access token in a static map under the single key "dingding" and hands out a
 * usable one on request. getToken takes the token from the map, or from DMLUtil.findToken when the
 * map is empty, and asks RequestUtil for a fresh one when there is no token string or it is near
 * expiry, storing the new token back in the map.
 */
package dingding.util;

import dingding.bean.Accesstoken;

import java.util.HashMap;
import java.util.Map;

/**
 * 钉钉 token工具类-保存钉钉的accesstoken
 *
 */
public class CacheUtil {

    private static Map<String, Accesstoken> tokenMap = new HashMap<String, Accesstoken>();

    //初始化tokenMap
    public static void initTokenMap(Accesstoken accessToken){
        tokenMap.put("dingding",accessToken);
    }

    //获取accesstoken
    public static Accesstoken getToken() {
        Accesstoken accessToken = null;
        try {
            // An empty map, as on the first call after startup, falls back to the stored token; if
            // that lookup throws, accessToken stays null and a new token is requested below.
            if (tokenMap.size() == 0) {
                try {
                    accessToken = DMLUtil.findToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (tokenMap.get("dingding") != null && !"".equals(tokenMap.get("dingding"))) {
                    accessToken = tokenMap.get("dingding");
                }
            }
            if (accessToken != null && accessToken.getAccesstoken() != null) {
                //判断token是否过期 或者即将过期(有效期前10分钟)
                long now = System.currentTimeMillis() / 1000;
                // Both fields are strings of epoch seconds; a non-numeric value throws, is caught
                // below, and the token is returned as loaded.
                long lastModifyTime = Long.parseLong(accessToken.getLastModifyTime());
                long expiresIn = Long.parseLong(accessToken.getExpires_in());
                // With expiresIn 7200 a refresh happens once more than 6600 seconds have passed
                // since lastModifyTime.
                if (now - lastModifyTime > expiresIn - 10 * 60) {
                    System.out.println("token过期,重新请求token");
                    accessToken = RequestUtil.requestToken();
                    initTokenMap(accessToken);
                }
            } else {
                System.out.println("初始化请求token");
                accessToken = RequestUtil.requestToken();
                initTokenMap(accessToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }
}
