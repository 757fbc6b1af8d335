/*
 * Resolves a scanned drug code, sent as a JSON body {"code": ...}, to a goods id. It first posts
 * the code to the "galvoNor.queryDrugInfo" service. Only when that returns no rows does it fall
 * back to DownQueryDrugInfoFromCodeList, then maps the returned product code to a goods id through
 * "galvoNor.getGoodsIdFromCode". The reply carries the goods id, a source tag and both raw lookup
 * results, and the goods id stays an empty string when neither path finds one.
 */
package com.briretec.gskclient.servlet;

import com.briretec.gskclient.mainproject.DownQueryDrugInfoFromCodeList;
import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyHttpPost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 根据附码获取药品信息
 * */
public class QuerDrugInfoFromCodeListServlet extends HttpServlet {

	private static final long serialVersionUID = 4072731991576450454L;
	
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
		System.out.println("调用了");
		JSONObject backJson = new JSONObject();
		JSONObject result = null ;
		JSONObject queryResult = null;
		String parameter = CTools.readStreamParameter(req.getInputStream());
		JSONObject getparam = JSONObject.fromObject(parameter);
		String imeiNo = getparam.getString("code");
		String goodsid = "";
		// The success code is set before any lookup, so it is reported even when goodsid ends up
		// empty.
		backJson.put("response_code", "200");
		backJson.put("response_desc", "调用成功！");
		List<String> imeiNos = new ArrayList<String>();
		JSONObject params1 = new JSONObject();
		params1.put("imeiNo", imeiNo);		
		String ret1 = MyHttpPost.httpPost("galvoNor.queryDrugInfo", params1.toString());
		queryResult = JSONObject.fromObject(ret1);
		// The source tag from the first service is overwritten with "zx21" when the fallback path
		// runs.
		backJson.put("dataSrc", queryResult.getString("dataSrc"));
		// A positive rowCount means the first service knows the code, and the goods id comes from
		// the first row of its data array; in that case result stays null.
		if(queryResult.getInt("rowCount") > 0){
			goodsid = queryResult.getJSONArray("data").getJSONObject(0).getString("goodsid");
		}else{
			imeiNos.add(imeiNo);
			result = DownQueryDrugInfoFromCodeList.queryDrugInfoFromCodeList(imeiNos);
			backJson.put("dataSrc", "zx21");
			// Only retCode "1000" counts as a hit, and just the first baseInfo entry's product
			// code is looked up; any other code leaves goodsid empty.
			if("1000".equals(result.getString("retCode"))){
				String productCode =  result.getJSONObject("retObj").getJSONArray("baseInfo").getJSONObject(0).getString("productCode");
				JSONObject params = new JSONObject();
				params.put("productCode", productCode);
				String ret = MyHttpPost.httpPost("galvoNor.getGoodsIdFromCode", params.toString());
				JSONObject r = JSONObject.fromObject(ret);
				if(r.getInt("rowCount") > 0){
					goodsid = r.getJSONArray("data").getJSONObject(0).getString("goodsid");
				}
			}
		}
		//一定要加编码，不然数据显示中文乱码
		resp.setCharacterEncoding("UTF-8");
		backJson.put("goodsid", goodsid);
		backJson.put("skzyData", queryResult);
		backJson.put("zx21Data", result);
		resp.getWriter().write(backJson.toString());
	}
}
