/*
 * Turns a query parameter object into a JSON reply string. It checks which search fields are
 * filled, calls the matching DMLUtil lookup, and wraps that lookup's items and record count as
 * rstObj.doclist and totalRecords, with a computed totalPages, under retCode 1. Parameter sets
 * that match no branch get retCode -1 instead. pagesize is read here and DMLUtil reads pageno and
 * pagesize again, so the object must carry both keys.
 */
package beltalio.service;

import org.json.JSONObject;

import beltalio.util.DMLUtil;

public class QueryDataService {

	
	/**
	 * Prints the text between the first full-width colon and the first asterisk of a sample
	 * string; with no asterisk, indexOf gives -1 and substring throws.
	 */
	public static void main(String[] args) {
		String str = "示例市示例区样本路100号：进口药品分包装(含抗肿瘤药)、硬胶囊剂(含抗肿瘤药)、软膏剂(含激素类)、乳膏剂(含激素类)、原料药(丙硫氧嘧啶、羟苯磺酸钙、奋乃静、乙酰谷酰胺、盐酸丁卡因)、进口药品分包装(滴耳剂、贴剂)***";
		str = str.substring(str.indexOf("：")+1, str.indexOf("*"));
		System.out.println(str);		
	}//main
	

	/**
	 * 供应商查询
	 */
	public static String beltaLioSrvService(JSONObject param){
		String resultStr = "";

		// Both keys must be present. A filled provinceName alone searches by province, a filled
		// entName alone searches by name, and both filled uses both filters; both blank falls
		// through to the error reply.
		if(param.has("provinceName") && param.has("entName")){
			if(!"".equals(param.getString("provinceName")) && "".equals(param.getString("entName"))){//根据省份查询
				JSONObject result = new JSONObject();		
				JSONObject rstObj = new JSONObject();
		     	// getInt throws JSONException when pagesize is absent or not numeric, and a
		     	// pagesize of 0 makes the modulo below throw ArithmeticException.
		     	int pageSize = param.getInt("pagesize");
				JSONObject data = DMLUtil.findByProvince(param);
		     	// If DMLUtil caught a SQLException it returns an empty object, so this getInt
		     	// throws JSONException instead of yielding an empty page.
		     	int totalrecords = data.getInt("totalRecords");
		     	// Ceiling division: 101 records with pageSize 50 gives 101/50 = 2 plus 1 for the
		     	// remainder, so 3 pages, while 100 records gives exactly 2.
		     	int totalpages = totalrecords%pageSize==0 ? totalrecords/pageSize : (totalrecords/pageSize+1);
		     	result.put("retCode",1);
				result.put("retMessage","成功");
		     	rstObj.put("doclist",data.getJSONArray("items"));
		     	rstObj.put("totalPages",totalpages);
		     	rstObj.put("totalRecords",totalrecords);
				result.put("rstObj",rstObj);
		     	resultStr = result.toString();
		     	return resultStr;
			}else if("".equals(param.getString("provinceName")) && !"".equals(param.getString("entName"))){//根据企业名称搜索
				JSONObject result = new JSONObject();		
				JSONObject rstObj = new JSONObject();
		     	int pageSize = param.getInt("pagesize");
				JSONObject data = DMLUtil.findByEntName(param);
		     	int totalrecords = data.getInt("totalRecords");
		     	int totalpages = totalrecords%pageSize==0 ? totalrecords/pageSize : (totalrecords/pageSize+1);
		     	result.put("retCode",1);
				result.put("retMessage","成功");
		     	rstObj.put("doclist",data.getJSONArray("items"));
		     	rstObj.put("totalPages",totalpages);
		     	rstObj.put("totalRecords",totalrecords);
				result.put("rstObj",rstObj);
		     	resultStr = result.toString();
		     	return resultStr;
			}else if(!"".equals(param.getString("provinceName")) && !"".equals(param.getString("entName"))){
				JSONObject result = new JSONObject();		
				JSONObject rstObj = new JSONObject();
		     	int pageSize = param.getInt("pagesize");
		     	JSONObject data = DMLUtil.findByAll(param);
		     	int totalrecords = data.getInt("totalRecords");
		     	int totalpages = totalrecords%pageSize==0 ? totalrecords/pageSize : (totalrecords/pageSize+1);
		     	result.put("retCode",1);
				result.put("retMessage","成功");
		     	rstObj.put("doclist",data.getJSONArray("items"));
		     	rstObj.put("totalPages",totalpages);
		     	rstObj.put("totalRecords",totalrecords);
				result.put("rstObj",rstObj);
		     	resultStr = result.toString();
		     	return resultStr;				
			}
		}
		//返回错误码,-1代表错误
		JSONObject result = new JSONObject();
		result.put("retCode",-1);
		result.put("retMessage","参数有误,请检查");
		return result.toString();
	}//beltaLioSrvService
	
	/**
	 * 客户查询
	 */
	public static String qryClientService(JSONObject param){
		// The type passed to findOper encodes which fields are filled: 0 for both, 1 for yingYzz
		// only, 2 for entName only. Both blank matches no branch and reaches the error reply.
		if(param.has("yingYzz") && param.has("entName")){
			if(!"".equals(param.getString("yingYzz")) && !"".equals(param.getString("entName"))){
				JSONObject result = new JSONObject();
				JSONObject rstObj = new JSONObject();
		     	int pageSize = param.getInt("pagesize");
				JSONObject data = DMLUtil.findOper(param,0);
		     	int totalrecords = data.getInt("totalRecords");
		     	int totalpages = totalrecords%pageSize==0 ? totalrecords/pageSize : (totalrecords/pageSize+1);
		     	result.put("retCode",1);
				result.put("retMessage","成功");
		     	rstObj.put("doclist",data.getJSONArray("items"));
		     	rstObj.put("totalPages",totalpages);
		     	rstObj.put("totalRecords",totalrecords);
				result.put("rstObj",rstObj);
		     	return result.toString();
			}else if(!"".equals(param.getString("yingYzz")) && "".equals(param.getString("entName"))){
				JSONObject result = new JSONObject();
				JSONObject rstObj = new JSONObject();
		     	int pageSize = param.getInt("pagesize");
				JSONObject data = DMLUtil.findOper(param,1);
		     	int totalrecords = data.getInt("totalRecords");
		     	int totalpages = totalrecords%pageSize==0 ? totalrecords/pageSize : (totalrecords/pageSize+1);
		     	result.put("retCode",1);
				result.put("retMessage","成功");
		     	rstObj.put("doclist",data.getJSONArray("items"));
		     	rstObj.put("totalPages",totalpages);
		     	rstObj.put("totalRecords",totalrecords);
				result.put("rstObj",rstObj);
		     	return result.toString();				
			}else if("".equals(param.getString("yingYzz")) && !"".equals(param.getString("entName"))){
				JSONObject result = new JSONObject();
				JSONObject rstObj = new JSONObject();
		     	int pageSize = param.getInt("pagesize");
				JSONObject data= DMLUtil.findOper(param,2);
		     	int totalrecords = data.getInt("totalRecords");
		     	int totalpages = totalrecords%pageSize==0 ? totalrecords/pageSize : (totalrecords/pageSize+1);
		     	result.put("retCode",1);
				result.put("retMessage","成功");
		     	rstObj.put("doclist",data.getJSONArray("items"));
		     	rstObj.put("totalPages",totalpages);
		     	rstObj.put("totalRecords",totalrecords);
				result.put("rstObj",rstObj);
		     	return result.toString();
			}
		}
		//参数有误,返回错误码
		JSONObject result = new JSONObject();
		result.put("retCode",-1);
		result.put("retMessage","参数有误,请检查");
		return result.toString();
	}//qryClientService
	
}//class
