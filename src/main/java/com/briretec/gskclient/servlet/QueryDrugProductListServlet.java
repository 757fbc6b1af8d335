/*
 * Pages through authorized drug product records. It reads a JSON body with approveNo, physicName,
 * beginDate, endDate, curPage and pageSize, and passes these to
 * DownQueryDrugProductList.queryDrugProductList. The returned JSON is written back with
 * response_code 200 added.
 */
package com.briretec.gskclient.servlet;

import com.briretec.gskclient.mainproject.DownQueryDrugProductList;
import com.briretec.gskclient.util.CTools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 根据授权企业查询所授权的药品品种信息
 * */
public class QueryDrugProductListServlet extends HttpServlet {

	private static final long serialVersionUID = 8833041290569219814L;
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {		
		// GET is handled exactly like POST, so the JSON body is read from the request stream
		// either way.
		doPost(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		//防止中文乱码乱码
		resp.setContentType("text/html; charset=UTF-8");
		System.out.println("药品信息");
		//公用函数，读取传输过来的输入流
		String parameter = CTools.readStreamParameter(req.getInputStream());
		JSONObject getparam = JSONObject.fromObject(parameter);
		try {
			// The last argument is always passed as true, and all six keys must be present in the
			// body, since getString and getInt throw when a key is missing.
			JSONObject ret = DownQueryDrugProductList.queryDrugProductList(getparam.getString("approveNo"),getparam.getString("physicName") ,getparam.getString("beginDate"),getparam.getString("endDate"),getparam.getInt("curPage") ,getparam.getInt("pageSize") ,true);
        	String recode = ret.getString("retCode");
        	//返回1301或1302时再查询一次
        	if(recode.equals("1302") || recode.equals("1301")){
    			ret = DownQueryDrugProductList.queryDrugProductList(getparam.getString("approveNo"),getparam.getString("physicName") ,getparam.getString("beginDate"),getparam.getString("endDate"),getparam.getInt("curPage") ,getparam.getInt("pageSize") ,true);
        	}
           
        	ret.put("response_code", "200");
        	ret.put("response_desc", "调用成功！");
    		resp.getWriter().write(ret.toString());   
        }catch (Exception e) {
			e.printStackTrace();
		}
	}
}
