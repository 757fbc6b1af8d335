/*
 * Implements both queries by passing the request unchanged to NetUtil.callServer under a fixed
 * service name equal to the method name. There is no local verification step, and any exception
 * from the call reaches the caller.
 */
package com.briretec.gskclient.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.briretec.gskclient.net.NetUtil;
import com.briretec.gskclient.service.AuthEntService;

public class AuthEntServiceImpl implements AuthEntService {


    @Override
    public String queryMyAuthEntList(JSONObject obj) throws Exception {
        return NetUtil.callServer("queryMyAuthEntList", obj);
    }

    @Override
    public String queryEntDetail(JSONObject obj) throws Exception {
        return NetUtil.callServer("queryEntDetail", obj);
    }
}
