/*
 * Moves JSON payloads between an HTTP service and database staging tables, then hands each batch
 * to a stored procedure. postHttps sends and reads JSON. parseResultToDB, parseReceiveToDB and
 * preExecute write received rows into a table whose columns are read from that table's own
 * metadata, stamping each row with one gzid value. preExecute flattens nested arrays through
 * formatData, which writes each leaf object via saveData and findTableJg, and then calls p_ plus
 * the function name with that gzid. All methods are static and share no state beyond the two
 * configured URLs.
 */
package ixrotra;

import com.artery.Configuration;
import com.artery.db.Database;
import com.artery.form.DataTypes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import norbezo.util.MyUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class common {
	//产品目录---内部产品库数据接收接口
	public static String search_standard_goods_url = Configuration.getProperty("ixrotra.search_standard_goods_url", "http://goods-service.example:9101/saas/standard_goods/search_standard_goods"); 
	//内部产品库数据回传接口
	public static String add_review_standard_url = Configuration.getProperty("ixrotra.add_review_standard_url", "http://goods-service.example:9101/saas/standard_goods/add_review_standard"); 
	
	/**
	 * Posts the JSON text as a UTF-8 body and returns the whole response body as one string. Lines
	 * are joined without separators, so a multi-line reply comes back on one line. Exceptions are
	 * printed and rethrown unchanged.
	 */
	public static String postHttps(String reuqestJson, String url)
			throws Exception {
		try {
			System.out.println(reuqestJson);
			URL realUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) realUrl
					.openConnection();
			conn.setRequestProperty("Content-Type",
					"application/json; charset=utf-8");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			OutputStreamWriter out = new OutputStreamWriter(
					conn.getOutputStream(), "UTF-8");
			out.write(reuqestJson);
			out.flush();
			out.close();
			String line = "";
			StringBuffer sb = new StringBuffer();
			InputStream is = null;
			// For status 400 and above the error stream is read instead, so an error reply's body
			// comes back as text rather than getInputStream throwing an IOException.
			int status = conn.getResponseCode();
			if (status >= 400) {
				is = conn.getErrorStream();
			} else {
				is = conn.getInputStream();
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			try {
				for (line = br.readLine(); line != null; line = br.readLine()) {
					sb.append(line);
				}
			} finally {
				br.close();
			}

			System.out.println(sb.toString());

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Inserts one row into ixrotra_log stamped with the current local time as yyyy-MM-dd HH:mm:ss
	 * text; exceptions raised by the insert are printed and not rethrown to the caller.
	 */
	public static void addDBLog(String lx,String ifname,String message){
		Database dbc = null;
		try {
			dbc = new Database();
			String sqlstr = "insert into ixrotra_log(logtype, ifname, createtime, remark) values(?, ?, ?, ?)";
			dbc.prepareStatement(sqlstr);
			// Parameter positions on this Database wrapper start at 0, so positions 0 to 3 fill
			// the four placeholders.
			dbc.setString(0, lx);
			dbc.setString(1, ifname);
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String datestr = df.format(date);
			dbc.setString(2, datestr);
			dbc.setString(3, message);
			dbc.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			dbc.close();
		}
	}
	
	/**
	 * Writes the "data" array of a reply into table tbname when its "success" flag is true and
	 * returns "OK"; otherwise it returns the reply's "message", or empty text when that is absent.
	 * A missing or non-boolean success counts as false, and a missing "data" array throws.
	 */
	public static String parseResultToDB(String resultjson,String tbname,String gzid)throws Exception{
		JSONObject jo = new JSONObject(resultjson);
		Boolean success = jo.optBoolean("success");
		if(success){
			Map<String,Integer> fldMap = new HashMap<String,Integer>();
			StringBuilder insSQL = new StringBuilder();
			String fldSQL = "";
			String paramSQL = "";
			Database dbc = new Database();
			try {
				// The always-false condition returns no rows but still yields the column metadata,
				// from which names are lowercased and mapped to their SQL type codes.
				dbc.prepareStatement(new StringBuilder().append("select * from ").append(tbname).append(" where 1 = 2").toString());
				ResultSet dataResultSet = dbc.executeQuery();
				ResultSetMetaData dataMetaData = dataResultSet.getMetaData();
				for(int i=0; i<dataMetaData.getColumnCount(); i++){
					String fieldName = dataMetaData.getColumnLabel(i + 1).toLowerCase();
					int type = dataMetaData.getColumnType(i + 1);
					fldMap.put(fieldName, type);
				}
			} finally {
				dbc.close();
			}
			// The column list and placeholders follow fldMap's iteration order, and the fill loop
			// below walks the same unchanged HashMap, so the j-th value always lands on the j-th
			// column. For example, columns gzid and name give "insert into t(gzid,name)
			// values(?,?)" in whichever order the map yields them.
			for (Map.Entry<String, Integer> entry : fldMap.entrySet()) {
			    String mapKey = entry.getKey();
			    if(StringUtils.isEmpty(fldSQL)){
			    	fldSQL = mapKey;
			    }else{
			    	fldSQL = new StringBuilder().append(fldSQL).append(",").append(mapKey).toString();
			    }
			    if(StringUtils.isEmpty(paramSQL)){
			    	paramSQL = "?";
			    }else{
			    	paramSQL = new StringBuilder().append(paramSQL).append(",?").toString();
			    }
			}
			insSQL.append("insert into ").append(tbname).append("(").append(fldSQL).append(") values(").append(paramSQL).append(")");
			dbc = new Database();
			try {
				dbc.prepareStatement(insSQL.toString());
				JSONArray ja = jo.getJSONArray("data");
				for(int i=0;i<ja.length();i++){
					// Keys pass through MyUtil.key2Lower before being matched against the
					// lowercased column names. One prepared statement is reused with one
					// executeUpdate per element, so an empty array inserts nothing and still
					// returns "OK".
					JSONObject joi = MyUtil.key2Lower(ja.getJSONObject(i));
					int j = 0;
					for (Map.Entry<String, Integer> entry : fldMap.entrySet()) {
					    String mapKey = entry.getKey();
					    int mapValue = entry.getValue();
					    // The gzid column is filled from the argument whatever the element holds.
					    // Example: columns gzid, name, qty and element {"name":"a"} give gzid as
					    // the argument, name as "a", and qty as "0" or "" depending on its type
					    // code.
					    if(mapKey.toLowerCase().equals("gzid")){
				        	dbc.setString(j, gzid);
				        }else{
				        	if(joi.has(mapKey)){
					    		dbc.setString(j, joi.getString(mapKey));
					    	}else{
					    		// missing values: "0" for type codes 2 and 3, empty string otherwise
					    		if(DataTypes.fromSQLType(mapValue)==3||DataTypes.fromSQLType(mapValue)==2){
					    			dbc.setString(j, "0");
					    		}else{
					    			dbc.setString(j, "");
					    		}
					    	}
				        }
					    j++;
					}
					dbc.executeUpdate();
				}
				return "OK";
			} finally {
				dbc.close();
			}
		}else{
			return jo.optString("message");
		}
	}
	
	/**
	 * Does the same schema-driven insert as parseResultToDB, but into tmp_ plus funcname from a
	 * bare array. After all rows are in, it calls stored procedure p_ plus funcname with gzid. An
	 * exception at any insert skips the procedure call.
	 */
	public static String parseReceiveToDB(JSONArray ja,String funcname,String gzid)throws Exception{
		// funcname becomes part of a table and procedure name
		if(funcname != null && !funcname.matches("[A-Za-z0-9_]*")){
			throw new Exception("invalid func name");
		}
		Map<String,Integer> fldMap = new HashMap<String,Integer>();
		StringBuilder insSQL = new StringBuilder();
		String fldSQL = "";
		String paramSQL = "";
		String tbname = new StringBuilder().append("tmp_").append(funcname).toString();
		Database dbc = new Database();
		try {
			dbc.prepareStatement(new StringBuilder().append("select * from ").append(tbname).append(" where 1 = 2").toString());
			ResultSet dataResultSet = dbc.executeQuery();
			ResultSetMetaData dataMetaData = dataResultSet.getMetaData();
			for(int i=0; i<dataMetaData.getColumnCount(); i++){
				String fieldName = dataMetaData.getColumnLabel(i + 1).toLowerCase();
				int type = dataMetaData.getColumnType(i + 1);
				fldMap.put(fieldName, type);
			}
		} finally {
			dbc.close();
		}
		for (Map.Entry<String, Integer> entry : fldMap.entrySet()) {
		    String mapKey = entry.getKey();
		    if(StringUtils.isEmpty(fldSQL)){
		    	fldSQL = mapKey;
		    }else{
		    	fldSQL = new StringBuilder().append(fldSQL).append(",").append(mapKey).toString();
		    }
		    if(StringUtils.isEmpty(paramSQL)){
		    	paramSQL = "?";
		    }else{
		    	paramSQL = new StringBuilder().append(paramSQL).append(",?").toString();
		    }
		}
		insSQL.append("insert into ").append(tbname).append("(").append(fldSQL).append(") values(").append(paramSQL).append(")");
		dbc = new Database();
		try {
			dbc.prepareStatement(insSQL.toString());
			for(int i=0;i<ja.length();i++){
				JSONObject joi = MyUtil.key2Lower(ja.getJSONObject(i));
				int j = 0;
				for (Map.Entry<String, Integer> entry : fldMap.entrySet()) {
				    String mapKey = entry.getKey();
				    int mapValue = entry.getValue();
				    if(mapKey.toLowerCase().equals("gzid")){
			        	dbc.setString(j, gzid);
			        }else{
			        	if(joi.has(mapKey)){
				    		dbc.setString(j, joi.getString(mapKey));
				    	}else{
				    		// missing values: "0" for type codes 2 and 3, empty string otherwise
				    		if(DataTypes.fromSQLType(mapValue)==3||DataTypes.fromSQLType(mapValue)==2){
				    			dbc.setString(j, "0");
				    		}else{
				    			dbc.setString(j, "");
				    		}
				    	}
			        }
				    j++;
				}
				dbc.executeUpdate();
			}
		} finally {
			dbc.close();
		}
		dbc = new Database();
		try {
			// A fresh connection is opened for the call because the insert connection was already
			// closed; CallableStatement parameters count from 1, unlike the wrapper's setString
			// above.
			CallableStatement cs = dbc.prepareCall(new StringBuilder().append("{call p_").append(funcname).append("(?)}").toString());
			cs.setString(1, gzid);
			cs.execute();
		} finally {
			dbc.close();
		}
		return "OK";
	}
	
	/**
	 * Returns a new random UUID in its 36-character hyphenated text form on each call.
	 */
	public static String getGZID(){
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Applies the same success and message rule as parseResultToDB, without any database work.
	 */
	public static String parseResult(String resultJson)throws Exception{
		JSONObject jo = new JSONObject(resultJson);
		Boolean success = jo.optBoolean("success");
		if(success){
			return "OK";
		}else{
			return jo.optString("message");
		}
	}
	
	/**
	 * Returns the table's column names in upper case, in column order. The zero-row query differs
	 * by database: rownum = 0 for Oracle, top 0 otherwise. On any error the trace is printed and
	 * the list holds whatever was gathered before the failure, possibly nothing.
	 */
	public static List<String> findTableJg(String table) {
	    	List<String> list = null;
	    	Database dbc = null;
	    	try {
	    		list = new ArrayList<String>();
	        	String sql = "";
	        	dbc = new Database();
	        	if (dbc.isOracle()) {
	        		sql = new StringBuilder().append("select * from ").append(table).append(" where rownum = 0").toString();
	        	} else {
	        		sql = new StringBuilder().append("select top 0 * from ").append(table).toString();
	        	}
	        	ResultSet resultSet = dbc.executeQuery(sql);
	        	ResultSetMetaData data = resultSet.getMetaData();
	        	int colums = data.getColumnCount();
				for(int i=1;i<=colums;i++){
	        		list.add(data.getColumnName(i).toUpperCase());
	        	}
    	    } catch (Exception e) {
    	    	e.printStackTrace();
			} finally {
				if (dbc != null) {
					dbc.close();
					dbc = null;
				}
            }
	        return list;
	    } 
	
	/**
	 * Returns true only when the whole string parses as a JSON array; any parse exception gives
	 * false.
	 */
	public static boolean isJSONArray(String str){
		try{
			new JSONArray(str);	
		}catch(Exception e){
			return false;	
		}
		return true;	
	}
	
	/**
	 * Flattens param into rows of tmp_ plus funcName, then calls p_ plus funcName with gzid. A
	 * missing "data" key throws from body.get before anything is written.
	 */
	public static void preExecute(String param,String funcName,String gzid) throws Exception{
		JSONObject body = new JSONObject(param);
		JSONObject data = new JSONObject();
		// An object under "data" is flattened directly. When "data" is an array, the whole body is
		// passed instead, so formatData meets "data" as an array-valued key and descends into it.
		if(!isJSONArray(body.get("data").toString())){
    		data = body.getJSONObject("data");	
		}else{
			data = new JSONObject(param);				
		}
		Map<String,Object> map=new TreeMap<String,Object>();
		formatData(data, funcName,map,gzid);
		Database dbc = new Database();
		try {
			CallableStatement cs = dbc.prepareCall(new StringBuilder().append("{call p_").append(funcName).append("(?)}").toString());
			cs.setString(1, gzid);
			cs.execute();
		} catch(Exception e){
			e.printStackTrace();
			throw e;
		} finally {
			if (dbc != null) {
				dbc.close();
			}
        }
	}
	
	/**
	 * Flattens depth-first: the scalar fields of each level accumulate in map, and each object
	 * inside an array recurses with its own copy, so siblings never see each other's fields. Only
	 * objects with no array text are saved, one row each, carrying all ancestor fields plus gzid.
	 * Example: main's body holds 3 prescriptions, each with 3 detail items, giving 9 rows.
	 */
	public static void formatData(JSONObject param,String funcName,Map<String,Object> map,String gzid) throws Exception{
		Iterator<String> keys = param.keys();
    	// The test runs on the serialized text, so a string value containing ":[" also takes this
    	// branch, and any value whose text parses as an array is then treated as one. If no value
    	// turns out to be an array, nothing is saved for this object.
    	if(param.toString().contains(":[")){
    		List<JSONArray> arrays = new ArrayList<JSONArray>();
    		while (keys.hasNext()) {
    			String key = keys.next();
    			Object value = param.get(key);
    			if(!isJSONArray(value.toString())){
    				map.put(key, value);
    			}else{
    				arrays.add(new JSONArray(value.toString()));
    			}
    		}
    		for (JSONArray tmp : arrays) {
    			for(int i=0;i<tmp.length();i++){
    				JSONObject item = tmp.getJSONObject(i);
    				// The copy keeps the parent keys; a child key with the same name overwrites
    				// its value only in that copy.
    				formatData(item, funcName, new TreeMap<String,Object>(map),gzid);
    			}
    		}
    	}else{
    		while (keys.hasNext()) {
    			String key = keys.next();
    			Object value = param.get(key);
    			map.put(key, value);
    		}
    		map.put("gzid", gzid);
			saveData(map,funcName,gzid);
    	}
	}
	
	/**
	 * Inserts the entries of map whose key matches a column of tmp_ plus funcName, compared in
	 * upper case, and drops any other keys. Failures are printed and rethrown wrapped in
	 * RuntimeException.
	 */
	public static void saveData(Map<String,Object> map,String funcName,String gzid){
		System.out.println(map);
		StringBuffer flds = new StringBuffer();
		StringBuffer vals = new StringBuffer();
		String tbName = new StringBuilder().append("tmp_").append(funcName).toString();
		List<String> list = findTableJg(tbName);
		int i = 0;
		// Both loops walk the same map with the same filter, so placeholders and values line up.
		// With the TreeMap that formatData passes, columns appear in key order.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
		    String mapKey = entry.getKey();
if(list.contains(mapKey.toUpperCase())){
				if(i==0){
					flds.append(mapKey);
					vals.append("?");
					i++;
				}else{
					flds.append(new StringBuilder().append(",").append(mapKey).toString());
					vals.append(",?");
					i++;
				}
			}
		}
		String sql = new StringBuilder().append("insert into ").append(tbName).append("(").append(flds.toString()).append(") values(").append(vals.toString()).append(")").toString();
		Database dbc = null;
		try {
			dbc = new Database();
			dbc.prepareStatement(sql);
			int t = 0;
			for (Map.Entry<String, Object> entry : map.entrySet()) {
			    String mapKey = entry.getKey();
			    Object mapValue = entry.getValue();
				if(list.contains(mapKey.toUpperCase())){
					// Each value is written as its toString text, so a number such as createTime
					// 57662 goes in as "57662".
					dbc.setString(t, mapValue.toString());
					t++;
				}
			}
			dbc.executeUpdate();
		} catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (dbc != null) {
				dbc.close();
			}
        }
	}
	
	public static void main1(String[] args) {
	}
	
	/**
	 * Runs preExecute on sample prescription data with function name sample_func and gzid "1111".
	 * This needs table tmp_sample_func and procedure p_sample_func to exist in the configured
	 * database.
	 */
	public static void main(String[] args) throws Exception{
    	String funcName = "sample_func";
    	String json = "{ \"data\": [{ \"orgId\": \"机构id001\", \"prescriptionId\": \"处方id\", \"userMobile\": \"患者电话号\", \"userIdCard\": \"患者身份证号\", \"diagnose\": \"诊断结果\", \"userSex\": \"1\", \"userAddress\": \"用户地址\", \"userName\": \"用户姓名\", \"entityEnterpriseCredit\": \"医院企业信用代码\", \"entityEnterpriseName\": \"医院名称\", \"doctorId\": \"医生id\", \"doctorName\": \"医生姓名\", \"doctorSign\": \"医生签名（图片地址）\", \"prescriptionSn\": \"\", \"costAmount\": \"28.8\", \"createTime\": 57662, \"prescriptionDetailRequests\": [{ \"goodId\": \"SAAS系统商品id001\", \"goodNumbe\": \"1\", \"goodSpec\": \"商品规格\", \"goodExplain\": \"使用说明(医嘱)\" }, { \"goodId\": \"SAAS系统商品id002\", \"goodNumbe\": \"2\", \"goodSpec\": \"商品规格\", \"goodExplain\": \"使用说明(医嘱)\" }, { \"goodId\": \"SAAS系统商品id003\", \"goodNumbe\": \"3\", \"goodSpec\": \"商品规格\", \"goodExplain\": \"使用说明(医嘱)\" } ] }, { \"orgId\": \"机构id002\", \"prescriptionId\": \"处方id\", \"userMobile\": \"患者电话号\", \"userIdCard\": \"患者身份证号\", \"diagnose\": \"诊断结果\", \"userSex\": \"1\", \"userAddress\": \"用户地址\", \"userName\": \"用户姓名\", \"entityEnterpriseCredit\": \"医院企业信用代码\", \"entityEnterpriseName\": \"医院名称\", \"doctorId\": \"医生id\", \"doctorName\": \"医生姓名\", \"doctorSign\": \"医生签名（图片地址）\", \"prescriptionSn\": \"\", \"costAmount\": \"28.8\", \"createTime\": 57662, \"prescriptionDetailRequests\": [{ \"goodId\": \"SAAS系统商品id001\", \"goodNumbe\": \"1\", \"goodSpec\": \"商品规格\", \"goodExplain\": \"使用说明(医嘱)\" }, { \"goodId\": \"SAAS系统商品id002\", \"goodNumbe\": \"2\", \"goodSpec\": \"商品规格\", \"goodExplain\": \"使用说明(医嘱)\" }, { \"goodId\": \"SAAS系统商品id003\", \"goodNumbe\": \"3\", \"goodSpec\": \"商品规格\", \"goodExplain\": \"使用说明(医嘱)\" } ] }, { \"orgId\": \"机构id003\", \"prescriptionId\": \"处方id\", \"userMobile\": \"患者电话号\", \"userIdCard\": \"患者身份证号\", \"diagnose\": \"诊断结果\", \"userSex\": \"1\", \"userAddress\": \"用户地址\", \"userName\": \"用户姓名\", \"entityEnterpriseCredit\": \"医院企业信用代码\", \"entityEnterpriseName\": \"医院名称\", \"doctorId\": \"医生id\", \"doctorName\": \"医生姓名\", \"doctorSign\": \"医生签名（图片地址）\", \"prescriptionSn\": \"\", \"costAmount\": \"28.8\", \"createTime\": 57662, \"prescriptionDetailRequests\": [{ \"goodId\": \"SAAS系统商品id001\", \"goodNumbe\": \"1\", \"goodSpec\": \"商品规格\", \"goodExplain\": \"使用说明(医嘱)\" }, { \"goodId\": \"SAAS系统商品id002\", \"goodNumbe\": \"2\", \"goodSpec\": \"商品规格\", \"goodExplain\": \"使用说明(医嘱)\" }, { \"goodId\": \"SAAS系统商品id003\", \"goodNumbe\": \"3\", \"goodSpec\": \"商品规格\", \"goodExplain\": \"使用说明(医嘱)\" } ] } ] }";
    	String gzid = "1111";
    	preExecute(json,funcName,gzid);
	}
}
