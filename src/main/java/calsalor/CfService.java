/*
 * Moves prescription, goods and stock data between separate services as JSON in HTTP POST bodies.
 * The static or no-argument jobs (erpGetPlatCf, erpGetGoodsInfo, erpGetGoodsInvInfo, recPres) read
 * local data through DMLUtil and post it with Util.httpPost under a remote service name such as
 * pres.platReturnPres. The request handlers (platReturnPres, platGetInfo, savePres, returnPres,
 * findCf) read the raw body, query or save through DMLUtil, and write the reply. Pulled
 * prescriptions arrive as a header object hz and a detail array mx, and the header must be saved
 * first because savePresDt takes the object that savePresMt returns. recPres keeps a download
 * window between runs through a stored time.
 */
package calsalor;

import com.artery.Configuration;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class CfService {
	/**
	 * 同步平台与药店主单/明细
	 */
	public void erpGetPlatCf(){
		// The default address applies only when plat.url is missing from the configuration.
		String platUrl = Configuration.getProperty("plat.url","http://203.0.113.1:8088");
	    // The returned string is posted unchanged as the body, so it must be a JSON array of
	    // objects that carry entid, which is the shape platReturnPres reads.
	    String entids = DMLUtil.erpGetEntid();
	      //获取这些药店在平台上的处方信息
	    String presResult = Util.httpPost(entids, platUrl, "pres.platReturnPres");
	    // A reply of the literal text "null" counts as no reply, so nothing is saved.
	    if(presResult==null||"".equals(presResult)||"null".equals(presResult)){
	      return;
	    }
	    // Expected shape: an array of {entid, data:[{hz, mx}, ...]}, the shape platReturnPres
	    // builds, with one element per store that had prescriptions.
	    JSONArray presResultJSON = new JSONArray(presResult);
	    for(int i=0;i<presResultJSON.length();i++){
	      //平台按药店返回的处方，以药店（本地）的企业编码存为本地的主单/明细，调剂标记由本地重新记
	      JSONObject each = presResultJSON.getJSONObject(i);
	      JSONArray data = each.getJSONArray("data");
	      for(int j=0;j<data.length();j++){
	        JSONObject hz = data.getJSONObject(j).getJSONObject("hz");
	        JSONArray mx = data.getJSONObject(j).getJSONArray("mx");
	        // The reply's entid overwrites the entid in the header and in every detail row. For
	        // example, a row that holds a platform code is saved under the requesting store's own
	        // code.
	        hz.put("entid", each.getString("entid"));
	        hz.remove("isdone");
	        for(int k=0;k<mx.length();k++){
	          mx.getJSONObject(k).put("entid", each.getString("entid"));
	        }
	        // savePresDt needs info from the header save, so the two calls cannot be swapped.
	        JSONObject info = DMLUtil.savePresMt(hz);
	        DMLUtil.savePresDt(mx, info);
	      }
	    }
	}
	/*把平台的数据组成json返回给同步模块*/
	public void platReturnPres(HttpServletRequest request, HttpServletResponse response){
		// out stays null until getWriter succeeds, so finally closes it only when it was obtained.
		// An empty body returns before that, and no JSON is written.
		PrintWriter out = null;
		try {
			request.setCharacterEncoding("UTF-8");
			response.setCharacterEncoding("utf-8");
			JSONArray result = new JSONArray();
			String para = Util.readStreamParameter(request.getInputStream());
			if(para==null||"".equals(para)){
				return;
			}
			JSONArray param = new JSONArray(para);
			for(int i=0;i<param.length();i++){
				// The caller's code is mapped to a platform code only for the lookup. The reply is
				// tagged with the caller's code so that erpGetPlatCf can save under it.
				String useEntid = param.getJSONObject(i).getString("entid");
				String platEntid = DMLUtil.platFindEntid(useEntid);
				String cf = DMLUtil.platFindPres(platEntid);
				// Stores with no prescriptions are left out, so the reply can be an empty array,
				// "[]".
				if(cf==null||"".equals(cf)){
					continue;
				}
				JSONArray cfJSON = new JSONArray(cf);
				JSONObject temp = new JSONObject();
				temp.put("entid", useEntid);
				temp.put("data", cfJSON);
				result.put(temp);
			}
			out = response.getWriter();
			out.println(result.toString());
			out.flush();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(out!=null){
				out.close();
			}
		}
	}
	/*erp 把药品数据传给平台*/
	public static void erpGetGoodsInfo(){
		String platUrl = Configuration.getProperty("plat.url","http://203.0.113.1:8088");
		//机构信息
		JSONArray orgInfo = DMLUtil.erpUseProc(1);
		//商品信息
		JSONArray goodsInfo = DMLUtil.erpUseProc(2);
		// Goods and organisation data go in two separate posts to the same service, goods first.
		// Each post is skipped when its array is empty.
		if(goodsInfo.length()>0){
			Util.httpPost(goodsInfo.toString(), platUrl, "pres.platGetInfo");
		}
		if(orgInfo.length()>0){
			Util.httpPost(orgInfo.toString(), platUrl, "pres.platGetInfo");
		}
	}
	/*erp 把实时库存传递个平台*/
	public static void erpGetGoodsInvInfo(){
		String platUrl = Configuration.getProperty("plat.url","http://203.0.113.1:8088");
		// Stock data uses the same pres.platGetInfo service as goods data. platGetInfo passes any
		// array to platSaveData without telling the kinds apart.
		JSONArray goodsInvInfo = DMLUtil.erpUseProc(3);
		if(goodsInvInfo.length()>0){
			Util.httpPost(goodsInvInfo.toString(), platUrl, "pres.platGetInfo");
		}
	}
	/*平台接收商品/实时库存数据*/
	public void platGetInfo(HttpServletRequest request, HttpServletResponse response) throws IOException{
		// No reply body is written, whether the body is empty or the data is saved.
		String param = Util.readStreamParameter(request.getInputStream());
		if(param==null||"".equals(param)){
			return;
		}
		JSONArray data = new JSONArray(param);
		DMLUtil.platSaveData(data);
	}
	public void savePres(HttpServletRequest request, HttpServletResponse response) throws IOException{
		// Lets browser pages from any origin read the reply.
		response.setHeader("Access-Control-Allow-Origin", "*");
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		PrintWriter pw = response.getWriter();
		String parame = Util.readStreamParameter(request.getInputStream());
		if(parame==null||"".equals(parame)){
			System.out.println("参数为空");
			pw.println("EMP");
			return;
		}
		JSONObject param = new JSONObject(parame);
		// The cloud lookup is keyed by hz.platentid, not by hz.entid.
		String entid = param.getJSONObject("hz").getString("platentid");
		String cloudEntid = DMLUtil.findCloudEntid(entid);
		System.out.println("--------------"+cloudEntid);
		// Reply codes: EMP for an empty body, NORE when there is no cloud mapping (a blank value
		// or the text null/NULL), OK when savePres reports more than zero rows, and ERR otherwise.
		if(cloudEntid==null||"".equals(cloudEntid)||"null".equals(cloudEntid)||"NULL".equals(cloudEntid)){
			System.out.println("没有注册");
			pw.println("NORE");
			return;
		}
		// The whole request, header and details, is stored as one serialized JSON string.
		int count = DMLUtil.savePres(cloudEntid, param.toString());
		if(count>0){
			pw.println("OK");
		}else{
			pw.println("ERR");
		}
		pw.flush();
		if(pw!=null){
			pw.close();
		}
	}
	/*云端返回数据给单机*/
	public void returnPres(HttpServletRequest request, HttpServletResponse response){
		PrintWriter out = null;
		try {
			// Any failure, including missing entid, lastDownTime or endDate keys, lands in the
			// catch and sets status 500.
			response.setCharacterEncoding("UTF-8");
			request.setCharacterEncoding("utf-8");
			out = response.getWriter();
			String param = Util.readStreamParameter(request.getInputStream());
			if(param==null||"".equals(param)){
				return;
			}
			JSONObject recParam = new JSONObject(param);
			String entid = recParam.getString("entid");
			String lastDownTime = recParam.getString("lastDownTime");
			String endDate = recParam.getString("endDate");
			// recPres parses this reply as an array of objects whose data field is itself a JSON
			// string.
			String result = DMLUtil.findPres(entid, lastDownTime, endDate).toString();
			out.println(result);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally{
			if(out!=null){
				out.close();
			}
		}
	}
	/*
	 * 接收电子方的Servlet返回的处方
	 */
	public static void recPres(){
	    String cloudUrl = Configuration.getProperty("cloud.url","http://203.0.113.2:9527");
	    String entid = DMLUtil.findSysMasterEntid();
	    // With no stored time, the window starts at the current moment.
	    String lastDownTime = DMLUtil.findLastModifyTime();
	    if(lastDownTime==null||"".equals(lastDownTime)){
	      lastDownTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	    }
	    // endDate is ten seconds before now. For example, a run at 12:00:10 sends endDate 12:00:00
	    // and saves 12:00:00 as the log time.
	    java.util.Calendar time = java.util.Calendar.getInstance();
	    time.add(java.util.Calendar.SECOND, -10);
	    String endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time.getTime());
	    JSONObject param = new JSONObject();
	    param.put("entid", entid);
	    param.put("lastDownTime", lastDownTime);
	    param.put("endDate", endDate);
	    String presResult = Util.httpPost(param.toString(), cloudUrl, "pres.returnPres");
	    System.out.println("-----------"+presResult);
	    // The window is left unchanged, so the next run asks for the same range again.
	    if(presResult==null||"".equals(presResult)||"null".equals(presResult)){
	      //回复为空视为获取失败，不修改最后一次时间
	      return;
	    }
	    JSONArray presResultJSON = new JSONArray(presResult);
	    for(int i=0;i<presResultJSON.length();i++){
	      JSONObject each = presResultJSON.getJSONObject(i);
	      // data is a string that holds JSON, so it is parsed a second time to reach hz and mx.
	      String data = each.getString("data");
	      JSONObject dataJSON = new JSONObject(data);
	      JSONObject hz = dataJSON.getJSONObject("hz");
	      System.out.println(hz.getString("billcode"));
	      JSONArray mx = dataJSON.getJSONArray("mx");
	      //保存主单
	      JSONObject info = DMLUtil.savePresMt(hz);
	      DMLUtil.savePresDt(mx, info);
	    }
	    // The new time is saved only after every prescription has been saved. An exception partway
	    // through leaves the old time in place.
	    DMLUtil.saveLogTime(endDate);
	}
	public void findCf(HttpServletRequest request, HttpServletResponse response){
		PrintWriter out = null;
		response.setCharacterEncoding("utf-8");
		try {
			request.setCharacterEncoding("utf-8");
			out = response.getWriter();
			String getParam = Util.readStreamParameter(request.getInputStream());
			if(getParam==null||"".equals(getParam)){
				return;
			}
			JSONObject param = new JSONObject(getParam);
			String entid = param.getString("entid");
			String orgid = param.getString("orgid");
			// This uses the two-argument platFindPres, which also filters by orgid, and the result
			// string is written unchanged.
			String platEntid = DMLUtil.platFindEntid(entid);
			String result = DMLUtil.platFindPres(platEntid,orgid);
			out.println(result);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(out!=null){
				out.close();
			}
		}
	}
	/**
	 * 通过 HTTPS 把处方提交到云端的 pres.savePres 服务
	 * @param request
	 * @param response
	 * @param param
	 */
	public String httpsPost(HttpServletRequest request, HttpServletResponse response, JSONObject param){
		// request and response are not used. The target comes from cloud.savePresUrl, with a
		// built-in default, and the reply text is both printed and returned.
		String result = Util.httpsPOST(Configuration.getProperty("cloud.savePresUrl","https://203.0.113.2:8086/formservice?service=pres.savePres"),param);
		System.out.println(result);
		return result;
	}
	
	/**
	 * Runs a fixed sample prescription through findCloudEntid and savePres. Unlike the savePres
	 * handler, it looks up hz.entid and saves even when no cloud code is found.
	 */
	public static void main1(String[] args){
		String paramJson = "{ \"hz\": { \"uuid\": \"59579db2-c929-465b-bc68-e8bca80c1c37\", \"billno\": \"95227\", \"billcode\": \"YCFZBJ00000025\", \"ruleid\": \"4weqz95n8enkwyti\", \"dates\": \"2019-06-18\", \"ontime\": \"16:29:27\", \"sysdates\": \"2019-06-18 16:29:27\", \"entid\": \"E2C56PLWYHE\", \"contactid\": \"BUSDEXMLCFM\", \"contact\": \"测试患者\", \"idcard\": \"110101199001010000\", \"telephone\": \"\", \"mobile\": \"13800000000\", \"address\": \"\", \"postcode\": \"\", \"email\": \"\", \"birthday\": \"\", \"gender\": \"M\", \"hospital\": \"示例医疗有限公司\", \"openphyid\": \"K2P8S2X61JU\", \"dosage\": \"测试药师\", \"caozy\": \"U2P8S2X9O6M\", \"deptid\": \"\", \"orgid\": \"O2C56PLWU5U\", \"billstate\": 0, \"remark\": \"测试人员\", \"summaries\": \"远程诊方单\" }, \"mx\": [{ \"billno\": \"95227\", \"billsn\": 1, \"entid\": \"E2C56PLWYHE\", \"billsort\": 1, \"goodsid\": \"G2CLN1K5IOE\", \"unit\": \"片\", \"num\": 0, \"dosesnum\": 0, \"doctguide\": \"\", \"ispreg\": \" \", \"retailp\": 37, \"remark\": \"\" }, { \"billno\": \"95227\", \"billsn\": 2, \"entid\": \"E2C56PLWYHE\", \"billsort\": 2, \"goodsid\": \"G2FVJI7WI4A\", \"unit\": \"包\", \"num\": 0, \"dosesnum\": 0, \"doctguide\": \"\", \"ispreg\": \"N\", \"retailp\": 0, \"remark\": \"\" }, { \"billno\": \"95227\", \"billsn\": 3, \"entid\": \"E2C56PLWYHE\", \"billsort\": 3, \"goodsid\": \"G2NWMHTFLUY\", \"unit\": \"袋\", \"num\": 0, \"dosesnum\": 0, \"doctguide\": \"\", \"ispreg\": \"N\", \"retailp\": 15, \"remark\": \"\" }] }";
		JSONObject param = new JSONObject(paramJson);
		String entid = param.getJSONObject("hz").getString("entid");
		String cloudEntid = DMLUtil.findCloudEntid(entid);
		int count = DMLUtil.savePres(cloudEntid, param.toString());
		System.out.println(count);
	}
	/**
	 * Runs the same steps as recPres as a standalone program: the same time window, the same post
	 * to pres.returnPres, the same saves, and the same log-time update.
	 */
	public static void main(String[] args) {
		String cloudUrl = Configuration.getProperty("cloud.url","http://203.0.113.2:9527");
	    String entid = DMLUtil.findSysMasterEntid();
	    String lastDownTime = DMLUtil.findLastModifyTime();
	    if(lastDownTime==null||"".equals(lastDownTime)){
	      lastDownTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	    }
	    java.util.Calendar time = java.util.Calendar.getInstance();
	    time.add(java.util.Calendar.SECOND, -10);
	    String endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time.getTime());
	    JSONObject param = new JSONObject();
	    param.put("entid", entid);
	    param.put("lastDownTime", lastDownTime);
	    param.put("endDate", endDate);
	    String presResult = Util.httpPost(param.toString(), cloudUrl, "pres.returnPres");
	    System.out.println("-----------"+presResult);
	    if(presResult==null||"".equals(presResult)||"null".equals(presResult)){
	      //回复为空视为获取失败，不修改最后一次时间
	      return;
	    }
	    JSONArray presResultJSON = new JSONArray(presResult);
	    for(int i=0;i<presResultJSON.length();i++){
	      JSONObject each = presResultJSON.getJSONObject(i);
	      String data = each.getString("data");
	      JSONObject dataJSON = new JSONObject(data);
	      JSONObject hz = dataJSON.getJSONObject("hz");
	      System.out.println(hz.getString("billcode"));
	      JSONArray mx = dataJSON.getJSONArray("mx");
	      //保存主单
	      JSONObject info = DMLUtil.savePresMt(hz);
	      DMLUtil.savePresDt(mx, info);
	    }
	    DMLUtil.saveLogTime(endDate);
	}
}
