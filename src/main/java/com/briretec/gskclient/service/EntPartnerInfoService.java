/*
 * Declares a partner list query and a partner detail query, both JSON in and String out.
 */
package com.briretec.gskclient.service;

import com.alibaba.fastjson.JSONObject;

public interface EntPartnerInfoService {

    public String queryMyEntPartnerList(JSONObject obj) throws Exception;

    public String queryMyEntPartnerDetail(JSONObject obj) throws Exception;

}
