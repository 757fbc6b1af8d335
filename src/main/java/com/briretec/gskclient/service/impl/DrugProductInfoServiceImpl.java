/*
 * Verifies the request with UploadVerifier before forwarding it to the server under the name
 * queryDrugProductList.
 */
package com.briretec.gskclient.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.gskclient.main.Result;
import com.briretec.gskclient.net.NetUtil;
import com.briretec.gskclient.rule.UploadVerifier;
import com.briretec.gskclient.service.DrugProductInfoService;

public class DrugProductInfoServiceImpl implements DrugProductInfoService {
	@Override
	public String queryDrugProductList(JSONObject obj) throws Exception {
		// Index 1 of the stack trace is this method's own frame, since index 0 is getStackTrace
		// itself, so serviceName becomes "queryDrugProductList".
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        // 验证
        Result result = UploadVerifier.verifiy(serviceName, obj, null);
        // A non-null Result stops the call: it is serialized to JSON and returned in place of a
        // server reply.
        if (result != null) {
            return JSON.toJSONString(result);
        }
		return NetUtil.callServer("queryDrugProductList", obj);
	}
}
