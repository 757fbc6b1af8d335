/*
 * Sends a bill query carrying entity and org ids through MyHttpPost, parses the JSON reply, prints
 * its "data" array and copies each entry into a local array.
 */
package com.briretec.gskclient.bean;

import com.briretec.gskclient.util.MyHttpPost;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Test {
    public static void main(String[] args) {
        JSONObject params = new JSONObject();
        params.put("entid", "YOUR_ENT_ID");
        params.put("orgid", "YOUR_ORG_ID");
        String result = MyHttpPost.httpPost("test.queryBill", params.toString());
        JSONObject aa = JSONObject.fromObject(result);
        // The reply must hold a "data" array, since json-lib's getJSONArray throws when the key is
        // missing or not an array.
        JSONArray imeiNoList = aa.getJSONArray("data");
        System.out.println(imeiNoList);

        JSONArray hisBak = new JSONArray();

        JSONArray curArray = new JSONArray();
        for (int i = 0; i < imeiNoList.size(); i++) {
            JSONObject curLine = imeiNoList.getJSONObject(i);
            hisBak.add(curLine);
        }

    }

}
