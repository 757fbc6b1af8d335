/*
 * Declares two enterprise queries, each taking a JSON request and returning a string reply.
 */
package com.briretec.gskclient.service;

import com.alibaba.fastjson.JSONObject;

public interface AuthEntService {

    public String queryMyAuthEntList(JSONObject obj) throws Exception;

    public String queryEntDetail(JSONObject obj) throws Exception;

}
