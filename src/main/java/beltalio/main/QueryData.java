/*
 * Takes two kinds of query request as parsed JSON objects and hands each to the matching static
 * QueryDataService method, returning that method's JSON string as is. An object with no keys gets
 * retCode -1 and a fixed message before any service call. The request and response arguments are
 * never read.
 */
package beltalio.main;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import beltalio.service.QueryDataService;

public class QueryData{

		
	public String beltaLioSrv(HttpServletRequest request, HttpServletResponse response,JSONObject param ) {		
		if(param.length() == 0){
			JSONObject result = new JSONObject();
			result.put("retCode",-1);
			result.put("retMessage","提交数据为空");
			return result.toString();
		}
		String result = QueryDataService.beltaLioSrvService(param);
		return result;
	}//beltaLioSrv

	public String qryClient( HttpServletRequest request, HttpServletResponse response,JSONObject param) {
		if(param.length() == 0){
			JSONObject result = new JSONObject();
			result.put("retCode",-1);
			result.put("retMessage","提交数据为空");
			return result.toString();
		}
		String result = QueryDataService.qryClientService(param);
		return result;
	}//qryClient

	

}//class
