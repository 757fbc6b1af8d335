/*
 * Both partner queries follow one path. Each takes its own method name from the stack trace and
 * runs UploadVerifier.verifiy with that name and a null third argument. A Result from that check
 * comes back as a JSON string; otherwise the request goes to NetUtil.callServer under the same
 * name. A main method builds a paged request and prints the reply.
 */
package com.briretec.gskclient.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.gskclient.main.Result;
import com.briretec.gskclient.net.NetUtil;
import com.briretec.gskclient.rule.UploadVerifier;
import com.briretec.gskclient.service.EntPartnerInfoService;

public class EntPartnerInfoServiceImpl implements EntPartnerInfoService {

    /**
     * Manual run: asks for the first page of 10 partners and prints the raw reply string.
     */
    public static void main(String[] args) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("uKeyCode", "YOUR_UKEY_CODE");
        jo.put("curPage", 1);
        jo.put("pageSize", 10);
        String ret = new EntPartnerInfoServiceImpl().queryMyEntPartnerList(jo);
        System.out.println(ret);
    }

    @Override
    public String queryMyEntPartnerList(JSONObject obj) throws Exception {
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        // 验证
        Result result = UploadVerifier.verifiy(serviceName, obj, null);
        if (result != null) {
            return JSON.toJSONString(result);
        }

        // The remote service name is the derived method name, so renaming this method changes both
        // the verification key and the server call.
        return NetUtil.callServer(serviceName, obj);
    }

    @Override
    public String queryMyEntPartnerDetail(JSONObject obj) throws Exception {
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        // 验证
        Result result = UploadVerifier.verifiy(serviceName, obj, null);
        if (result != null) {
            return JSON.toJSONString(result);
        }
        return NetUtil.callServer(serviceName, obj);
    }
}
