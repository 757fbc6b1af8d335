/*
 * Checks incoming JSON request parameters for required keys and returns the name of the first
 * missing key, or an empty string when all are present. tokerInfoService and modifyTokerInfo each
 * test their keys in a fixed order and return at the first gap, so a caller learns of only one
 * missing key per call. Values are read with getString, and some are turned into derived values
 * through ToolUtil helpers along the way.
 */
package welneria.service;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import welneria.util.ToolUtil;

public class Service{
	

	
	public static void getNoticeContentService(JSONObject param){
		
	}
	
	/**
	 * Returns "" when orgid, contactid, entid, name, age, sex, mobile, bz, hf and remark are all
	 * present; otherwise it returns the first absent key in that order. For example, a param
	 * lacking both age and mobile yields "age".
	 */
	public static String tokerInfoService(JSONObject param){
		String flag = "";
		String orgid = "";
		String contactid = "";
		String entid = "";
		String name = "";
		String zjm = "";
		String age = "";
		String birth = "";
		String sex = "";
		String mobile = "";
		String bz = "";
		String hf = "";
		String remark = "";
		
		Date date = new Date();
		SimpleDateFormat tim = new SimpleDateFormat("mmssSSS");
		SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
		String d = dates.format(date);
		String t = time.format(date);
		//orgid,contactid,entid,name,age,sex,mobile,bz,hf,remark
		if(param.has("orgid")){
			orgid = param.getString("orgid");
		}else{
			flag = "orgid";
			return flag;
		}

		if(param.has("contactid")){
			contactid = param.getString("contactid");
		}else{
			flag = "contactid";
			return flag;
		}
		if(param.has("entid")){
			entid = param.getString("entid");
		}else{
			flag = "entid";
			return flag;
		}

		if(param.has("name")){
			name = param.getString("name");
			zjm = ToolUtil.getHeaderLetter(name);
		}else{
			flag = "name";
			return flag;
		}

		if(param.has("age")){
			age = param.getString("age");
			birth = ToolUtil.age2Birth(age);
		}else{
			flag = "age";
			return flag;
		}

		if(param.has("sex")){
			sex = param.getString("sex");
		}else{
			flag = "sex";
			return flag;
		}

		if(param.has("mobile")){
			mobile = param.getString("mobile");
		}else{
			flag = "mobile";
			return flag;
		}

		if(param.has("bz")){
			bz = param.getString("bz");
		}else{
			flag = "bz";
			return flag;
		}

		if(param.has("hf")){
			hf = param.getString("hf");
			// Only the exact string "1" maps hf to "Y"; any other value, such as "0", "true" or
			// "", maps it to "N".
			if("1".equals(hf)){
				hf = "Y";
			}else{
				hf = "N";
			}
		}else{
			flag = "hf";
			return flag;
		}

		if(param.has("remark")){
			remark = param.getString("remark");
		}else{
			flag = "remark";
			return flag;
		}
		
		// Reaching this line means every key was found, so flag still holds the empty string.
		return flag;
	}
	
	
	
	
	
	/**
	 * Runs the same first-missing-key check as tokerInfoService over the smaller set contactid,
	 * entid, name, age, sex and mobile, so orgid, bz, hf and remark are not required here.
	 */
	public static String modifyTokerInfo(JSONObject param){
		//contactid,entid,name,age,sex,mobile
		String contactid = "";
		String entid = "";
		String name = "";
		String age = "";
		String birth = "";
		String sex = "";
		String mobile = "";
		String flag = "";
		if(param.has("contactid")){
			contactid = param.getString("contactid");
		}else{
			flag = "contactid";
			return flag;
		}

		if(param.has("entid")){
			entid = param.getString("entid");
		}else{
			flag = "entid";
			return flag;
		}
		if(param.has("name")){
			name = param.getString("name");
		}else{
			flag = "name";
			return flag;
		}
		if(param.has("age")){
			age = param.getString("age");
			birth = ToolUtil.age2Birth(age);
		}else{
			flag = "age";
			return flag;
		}
		if(param.has("sex")){
			sex = param.getString("sex");
		}else{
			flag = "sex";
			return flag;
		}
		if(param.has("mobile")){
			mobile = param.getString("mobile");
		}else{
			flag = "mobile";
			return flag;
		}
		
		
		return flag;
	}
	
	
	public static String tokerReport(JSONObject param){
		return null;
	}
	
	
	public static void adjustMemInfoService(){
		
	}
	
}
