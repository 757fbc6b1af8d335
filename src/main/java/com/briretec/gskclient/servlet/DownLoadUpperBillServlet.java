/*
 * Handles a request to download an upstream bill: it reads the raw request body as JSON, queries
 * the bill by billCode and entSendId, forwards the query result via HTTP POST to
 * "test.addUperOutBill", and answers with a small JSON status object.
 */
package com.briretec.gskclient.servlet;

import com.briretec.gskclient.mainproject.DownQueryUperEntChkOutInfoWithCode;
import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyHttpPost;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 下载上游单据
 * */
public class DownLoadUpperBillServlet extends HttpServlet {

	private static final long serialVersionUID = 7670731912469925229L;
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {		
		// GET goes through the same path, so a GET with no body receives the code 10 reply.
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		System.out.println("下载上游单据");
		//公用函数，读取传输过来的输入流
		String parameter = CTools.readStreamParameter(req.getInputStream());  
		// The reply starts as code "200" with an empty description, and only the empty-body branch
		// overwrites it.
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("response_code", "200");
		map1.put("response_desc", "");
		if(!"".equals(parameter)){
			JSONObject getparam = JSONObject.fromObject(parameter);
			// json-lib's getString throws when a key is absent, so the body must carry both
			// billCode and entSendId.
			JSONObject result = DownQueryUperEntChkOutInfoWithCode.queryUperEntChkOutInfoWithCode("",getparam.getString("billCode"),getparam.getString("entSendId"));
			MyHttpPost.httpPost("test.addUperOutBill", result.toString());
			// The success reply is sent after forwarding, without inspecting the query result.
			resp.getWriter().write(JSONObject.fromObject(map1).toString());
		}else{
			map1.put("response_code", "10");
			map1.put("response_desc", "请使用POST方法提交数据！");				
			resp.getWriter().write(JSONObject.fromObject(map1).toString());
			return;			
		}
	}
}
