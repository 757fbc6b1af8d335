/*
 * Queries partner enterprises for the caller. It reads filter, date and paging fields from a JSON
 * body, calls DownQueryMyEntPartnerList.queryMyEntPartnerList, and writes the result with
 * response_code 200 added. There is no retry or catch here, so failures propagate to the
 * container.
 */
package com.briretec.gskclient.servlet;

import com.briretec.gskclient.mainproject.DownQueryMyEntPartnerList;
import com.briretec.gskclient.util.CTools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 查询授权给我企业的信息
 * */
public class QueryMyEntPartnerListServlet extends HttpServlet {

	private static final long serialVersionUID = 6205614255931051050L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {		
		// GET is handled exactly like POST, so the body is read from the request stream either
		// way.
		doPost(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		//防止中文乱码乱码
		resp.setContentType("text/html; charset=UTF-8");
		System.out.println("往来企业");
		//公用函数，读取传输过来的输入流
		String parameter = CTools.readStreamParameter(req.getInputStream());
		JSONObject getparam = JSONObject.fromObject(parameter);
		// The argument order is the four partner filters, a fixed true, then the date range and
		// the paging values; a missing key makes getString or getInt throw.
		JSONObject ret = DownQueryMyEntPartnerList.queryMyEntPartnerList(getparam.getString("partnerName") ,getparam.getString("partnerCustomNo") ,getparam.getString("partnerCapitalName") ,getparam.getString("partnerSeqNo") ,true ,getparam.getString("beginDate") ,getparam.getString("endDate") ,getparam.getInt("curPage") ,getparam.getInt("pageSize") );
    	ret.put("response_code", "200");
    	ret.put("response_desc", "调用成功！");
		resp.getWriter().write(ret.toString());    
	}
}
