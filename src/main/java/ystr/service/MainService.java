/*
 * Server-side helpers for a hospital appointment front end, mostly static methods that each open a
 * Database, run one parameterised SQL query through a commons-dbutils QueryRunner and return the
 * rows as maps. On SQLException they print the trace and return null, and they close the Database
 * in finally. The rest verify SMS codes, attach formatted distances and image URLs to hospital or
 * shop lists, build the seven-day window starting today that drives schedule lookups, and stream a
 * remote file to the response. findDeptByDate chains getPastDateGh and makeParam to turn that
 * window into an SQL IN list.
 */
package ystr.service;

import com.artery.Configuration;
import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.json.JSONArray;
import org.json.JSONObject;

import ystr.util.DMLUtil;
import ystr.util.LinkMapListHandler;
import ystr.util.Myutil;

public class MainService {

	/**
	 * The settings in these fields are read once, when the class loads, from Configuration, with
	 * an empty-string default if a key is absent.
	 */
	private static String keyId = Configuration.getProperty("aliappid", "");
	private static String keySecret = Configuration.getProperty("aliappkey", "");
	private static final String product = "Dysmsapi";
	private static final String domain = "dysmsapi.aliyuncs.com";
	private static String signName = Configuration.getProperty("aliSignName","");
	private static String templateCode=Configuration.getProperty("alitemplateCode","");

	/**
	 * Returns a status code string: "1" when the stored code has expired, "2" when it matches (the
	 * user is then marked verified through DMLUtil.updateIsYz), "3" when it does not match.
	 */
	public static String checkYzmService(String userid,String yzm){
		System.out.println(userid);
		System.out.println(yzm);
		
		JSONObject kkYzmJson=DMLUtil.findYzmAndTime(userid);
		
		System.out.println(kkYzmJson);
		
		// Both values are trimmed; kk_yztime must parse as a long or Long.valueOf below throws
		// NumberFormatException.
		String kkYzm=kkYzmJson.getString("kk_yzm").trim();
		String kkYztime=kkYzmJson.getString("kk_yztime").trim();
		
		// Current time in epoch seconds, so the stored kk_yztime is compared as seconds too.
		long time=System.currentTimeMillis()/1000;
		long gqTime=Long.valueOf(Configuration.getProperty("gqTime", "60"));
		
		// The allowed age is gqTime plus 10 seconds of grace, 70 with the default. Example: stored
		// 1000, now 1071 gives 71 > 70, so "1"; at now 1070 the age is 70 and the code is still
		// checked.
		if(time-Long.valueOf(kkYztime)>(gqTime+10)){
			return "1";
		}else{
			// The expiry test runs first, so an expired code yields "1" even when it matches.
			if(yzm.trim().equals(kkYzm)){
				DMLUtil.updateIsYz(userid);
				return "2";
			}else{
				return "3";
			}
		}
		
	}
	
	//六位验证码 100000-999999
	public static int randomCode(){
		// nextInt(900000) yields 0..899999; adding 100000 shifts that to 100000..999999, so the
		// code always has six digits.
		return new SecureRandom().nextInt(900000) + 100000;
	}
	
	/**
	 * 查找科室
	 * @param orgid: 医院的orgid
	 * @return: List<Map<String,Object>>
	 */
	public static List<Map<String,Object>> findAllDeptService(String orgid) {
		Database dbc=null;
		List<Map<String, Object>> query=null;
		try {
			dbc=new Database();
			QueryRunner queryRunner = new QueryRunner();
			String sql="";
			// Empty or null department descriptions come back as the placeholder '暂无', so callers
			// never see a blank deptinfo.
			sql="SELECT deptid AS id,"+
				" department AS name,"+
				" orgid"+
				"\t, CASE "+
				"\t\tWHEN deptinfo IS NULL"+
				"\t\tOR deptinfo = '' THEN '暂无' ELSE deptinfo"+
				"\tEND AS deptinfo"+
				" FROM deptdoc WHERE orgid = ?";
			// MapListHandler turns each row into one map keyed by column label, so the aliases id
			// and name become the keys callers read.
			query = queryRunner.query(dbc.getConnection(), sql, new MapListHandler(),new Object[]{orgid});
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			 if(dbc!=null){dbc.close();}
		}
		return query;
	}
	
	/**
	 * 所有医生
	 * @param orgid: 医院的orgid
	 * @return: List<Map<String,Object>>
	 */
	public static List<Map<String,Object>> findAllDocService(String orgid) {
		Database dbc=null;
		List<Map<String, Object>> query=null;
		try {
			dbc=new Database();
			QueryRunner queryRunner = new QueryRunner();
			String sql="";
			// Doctors are tied to the hospital through userorg; the department name comes from the
			// joined deptdoc row. datalength is used for doctorintr, which suits a text column
			// that cannot be compared to '' directly.
			sql="SELECT a.staffid,d.department,a.attachid,c.orgid, a.staffname,b.speciality"+
					"\t, CASE "+
					"\t\tWHEN b.zhchmch IS NULL"+
					"\t\tOR b.zhchmch = '' THEN '暂无' ELSE b.zhchmch"+
					"\tEND AS zhchmch"+
					"\t, CASE "+
					"\t\tWHEN b.doctorintr IS NULL"+
					"\t\tOR datalength(b.doctorintr) = 0 THEN '暂无' ELSE b.doctorintr"+
					"\tEND AS doctorintr"+
					" FROM staffdoc a"+
					"\tJOIN doctorinfo b ON a.staffid = b.staffid"+
					"\tJOIN userorg c ON a.staffid = c.staffid  JOIN deptdoc d ON c.deptid = d.deptid where c.orgid = ?";
			query = queryRunner.query(dbc.getConnection(), sql, new MapListHandler(),new Object[]{orgid});
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			 if(dbc!=null){dbc.close();}
		}
		return query;
	}
	
	/**
	 * 医生姓名模糊搜索
	 * @param orgid: 医院的orgid， content 输入的值
	 * @return: Object
	 */
	public static List<Map<String,Object>> findDocByNameService(String orgid,String content) {
		Database dbc=null;
		List<Map<String, Object>> query=null;
		try {
			dbc=new Database();
			QueryRunner queryRunner = new QueryRunner();
			String sql="";
			// Same columns and placeholders as findAllDocService, but limited to departments with
			// deptcat = 1 and to names containing the search text.
			sql="SELECT a.staffid,d.department,a.attachid,c.orgid,staffname,b.speciality"+
					"\t, CASE "+
					"\t\tWHEN b.zhchmch IS NULL"+
					"\t\tOR b.zhchmch = '' THEN '暂无' ELSE b.zhchmch"+
					"\tEND AS zhchmch"+
					"\t, CASE "+
					"\t\tWHEN b.doctorintr IS NULL"+
					"\t\tOR datalength(b.doctorintr) = 0 THEN '暂无' ELSE b.doctorintr"+
					"\tEND AS doctorintr"+
					" FROM staffdoc a"+
					"\tJOIN doctorinfo b ON a.staffid = b.staffid"+
					"\tJOIN userorg c ON a.staffid = c.staffid "+
					"  JOIN deptdoc d ON c.deptid = d.deptid where c.orgid = ?"+
					"  AND d.deptcat = 1"+
					" and staffname like ?";
			// The text is wrapped in % signs for a substring match; a null content becomes the
			// pattern %null%.
			query = queryRunner.query(dbc.getConnection(), sql, new MapListHandler(),new Object[]{orgid,"%"+content+"%"});
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			 if(dbc!=null){dbc.close();}
		}
		return query;
	}

	/**计算距离
	 * @param curLat、curLng 用户当前位置的经纬度
	 * @param orgid 医院的orgid
	 * @param type 类型。1表示医院，2表示药店。
	 * @param request 用于拼接图片地址
	 * @return 附带距离的医院或药店列表
	 */
	public static JSONArray countDistanceService(String curLat, String curLng, String orgid, String type, HttpServletRequest request) {
		System.out.println(curLat+","+curLng);
		// With a type other than "1" or "2" the array stays empty and an empty array is returned.
		JSONArray orgs=new JSONArray();;
		if("1".equals(type)){
			orgs=DMLUtil.queryOrg(orgid);
		}else if("2".equals(type)){
			orgs=DMLUtil.queryShop();
		}
		for(int i=0;i<orgs.length();i++){
			JSONObject org=orgs.getJSONObject(i);
			// The coordinate keys are "ing" (longitude) and "lat"; a missing key or the string
			// "null" leaves distance as an empty string.
			if(org.has("ing")&&org.has("lat")){
				if(!"null".equals(org.getString("ing"))&&!"null".equals(org.getString("lat"))){
					double tarLat = org.getDouble("lat");
					double tarLng = org.getDouble("ing");
					// Myutil.GetDistance takes longitude before latitude for both points, and the
					// current position arrives as strings parsed here.
					Double distance = Myutil.GetDistance(Double.valueOf(curLng), Double.valueOf(curLat), tarLng, tarLat);
					org.put("distance", distance);
				}else{
					org.put("distance", "");
				}
			}else{
				org.put("distance", "");
			}
			// Missing, "null" or empty telephones become '暂无'; addresses in the same state become
			// an empty string.
			if(!org.has("telephone")||"null".equals(org.getString("telephone"))||"".equals(org.getString("telephone"))){
				org.put("telephone","暂无");
			}
			if(!org.has("address")||"null".equals(org.getString("address"))||"".equals(org.getString("address"))){
				org.put("address","");
			}
		}
		// Sorting happens while distance still holds the raw number or an empty string; the loop
		// below turns every numeric distance into display text.
		orgs=Myutil.sortArray(orgs);
		for(int i=0;i<orgs.length();i++){
			JSONObject org=orgs.getJSONObject(i);
			// Only entries with a numeric distance are formatted; empty ones keep the empty
			// string.
			if(org.has("distance")&&org.get("distance")!=null&&!"".equals(org.get("distance"))){
				Double distance=org.getDouble("distance");
				String distanceStr="";
				if(i==0){
					// Over 1000 metres the value is shown in kilometres rounded half-up to one
					// decimal, e.g. 1234.5 becomes 1.2345 and then "1.2公里". Otherwise the fraction
					// is cut off, e.g. 856.7 becomes "856米". The branch for the first entry
					// formats the same way as the others.
					if(distance>1000){
						BigDecimal bigDecimal = new BigDecimal(new Double(distance/1000).toString());  
						distanceStr=bigDecimal.setScale(1, bigDecimal.ROUND_HALF_UP).doubleValue()+"公里";
					}else{
						distanceStr=String.valueOf(distance).substring(0, String.valueOf(distance).indexOf("."));
						distanceStr=distanceStr+"米";
					}
				}else{
					if(distance>1000){
						BigDecimal bigDecimal = new BigDecimal(new Double(distance/1000).toString());  
						distanceStr=bigDecimal.setScale(1, bigDecimal.ROUND_HALF_UP).doubleValue()+"公里";
					}else{
						distanceStr=String.valueOf(distance).substring(0, String.valueOf(distance).indexOf("."));
						distanceStr=distanceStr+"米";
					}
				}
				org.put("distance", distanceStr);
			}
			if(org.has("attachid")){
				if(!"".equals(org.getString("attachid"))&&org.getString("attachid")!=null){
					String attachid=org.getString("attachid");
					StringBuffer url = request.getRequestURL();
					String path=request.getRequestURI();
					String tempContextUrl = url.delete(url.length() - path.length(), url.length()).append("/").toString();
					String imgUrl=tempContextUrl+"attachment/"+attachid;
					org.put("attachid", imgUrl);
				}else{
					// Without an attachment id the entry gets the image configured as
					// ystr.orgImage, or the built-in default address.
					org.put("attachid", Configuration.getProperty("ystr.orgImage", "http://img.bjguahao.gov.cn/naja/hospital/1.jpg"));
				}
			}else{
				org.put("attachid", Configuration.getProperty("ystr.orgImage", "http://img.bjguahao.gov.cn/naja/hospital/1.jpg"));
			}
		}
		return orgs;
	}

	
	/**根据科室id查找科室名称
	 * @param deptId: 科室id
	 * @return: Object
	 */
	public static String findDeptname(String deptId) {
		Database dbc=null;
		String result = null;
		try {
			dbc=new Database();
			String sql="";
			sql="select department from deptdoc where deptid = ?";
			// DBUtil.queryOne returns a single value, cast to String here; result stays null if
			// the query fails.
			result = (String) DBUtil.queryOne(dbc, sql,String.class,new Object[]{deptId});
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			 if(dbc!=null){dbc.close();}
		}
		return result;
	}

	/** 科室下所有医生
	 * @param deptid: 科室id
	 * @return: Object
	 */
	public static List<Map<String, Object>> findAllStaff(String deptid) {
		Database dbc=null;
		List<Map<String, Object>> query=null;
		try {
			dbc=new Database();
			QueryRunner queryRunner = new QueryRunner();
			String sql="";
			// The doctorinfo column is '暂无' when doctorIntr is null or empty and SQL NULL
			// otherwise, because that CASE has no ELSE; the text itself comes through
			// c.doctorintr.
			sql="SELECT b.attachid,a.entid, a.staffid, b.staffname,c.speciality,c.doctorintr"+
				"\t, CASE "+
				"\t\tWHEN c.zhchmch IS NULL"+
				"\t\tOR c.zhchmch = '' THEN '暂无' ELSE c.zhchmch"+
				"\tEND AS zhchmch"+
				"\t, CASE "+
				"\t\tWHEN c.doctorIntr IS NULL"+
				"\t\tOR datalength(c.doctorIntr) = 0 THEN '暂无'"+
				"\tEND AS doctorinfo"+
				" FROM UserOrg a"+
				"\tJOIN StaffDoc b"+
				"\tON a.staffid = b.staffid"+
				"\t\tAND a.entid = b.entid"+
				"\tJOIN DoctorInfo c"+
				"\tON a.staffid = c.staffid"+
				"\t\tAND a.entid = c.entid WHERE a.deptid = ?";
			query = queryRunner.query(dbc.getConnection(), sql, new MapListHandler(),new Object[]{deptid});
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			 if(dbc!=null){dbc.close();}
		}
		return query;
	}

	public static Map<String[], String> getPastDate() {
		// The keys are String arrays pairing MM-dd with yyyy-MM-dd. Arrays compare by identity, so
		// callers iterate the entries instead of looking dates up; LinkedHashMap keeps them in
		// date order starting with today.
		Map<String[],String> week=new LinkedHashMap<String[], String>();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		String[] dayNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		for (int i = 0; i < 7; i++) {
			if(i==0){
				// The first pass adds zero days so today is included; each later pass moves one
				// day ahead, seven days in all.
				calendar.add(Calendar.DATE,0);
			}else{
				calendar.add(Calendar.DATE,1);
			}
			// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes dayNames
			// starting at 星期日.
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
			week.put(new String[]{format.format(calendar.getTime()),format1.format(calendar.getTime())},dayNames[dayOfWeek]);
		}
		return week;
	}

	
	/**
	 * Returns today and the next six days as yyyy-MM-dd keys mapped to weekday names, in date
	 * order. When staffid is given, a "staffid" key is added after the dates.
	 */
	public static Map<String, Object> getPastDateGh(String staffid){
		Map<String,Object> data=new LinkedHashMap<String, Object>();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		String[] dayNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		for (int i = 0; i < 7; i++) {
			if(i==0){
				calendar.add(Calendar.DATE,0);
			}else{
				calendar.add(Calendar.DATE,1);
			}
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
			data.put(format1.format(calendar.getTime()),dayNames[dayOfWeek]);
		}
		if(staffid!=null){
			data.put("staffid", staffid);
		}
		return data;
	}
	
	
	/**
	 * 选择医院后的科室搜索
	 * @param deptid:科室id
	 * @param date:日期
	 * @param type:1只查医生，2同时查排班时段
	 * @return
	 */
	public static List<Map<String, Object>> StaffSearch(String deptid, String date, String type) {
		
		Database dbc=null;
		List<Map<String, Object>> query=null;
		try {
			dbc=new Database();
			QueryRunner queryRunner = new QueryRunner();
			String sql="";
			// Type "1" returns each doctor in the department once, provided any schedule row for
			// that doctor matches the date pattern. Type "2" returns one row per matching schedule
			// slot, with worktype 1, 2 and 3 shown as morning, noon and evening labels.
			if("1".equals(type)){
				sql="SELECT     b.attachid,a.staffid, b.staffname, d.speciality, d.doctorintr  , CASE  WHEN d.zhchmch IS NULL THEN '暂无' ELSE d.zhchmch END AS zhchmch  FROM UserOrg a  JOIN StaffDoc b ON a.staffid = b.staffid AND a.entid = b.entid  JOIN DoctorInfo d ON a.staffid = d.staffid AND a.entid = d.entid  WHERE a.deptid = ?  and exists ( select 1 from DoctorSchDt c where a.staffid=c.staffid and c.dates LIKE ?) ";
			}else if("2".equals(type)){
				sql="SELECT a.staffid, b.staffname, c.dates,d.speciality,d.doctorintr  "+
					" ,CASE \t"+
					"\t\tWHEN worktype = 1 THEN '上午'"+
					"\t\tWHEN worktype = 2 THEN '中午'"+
					"\t\tWHEN worktype = 3 THEN '晚上'"+
					"\tEND AS worktype"+
					"\t, CASE "+
					"\t\tWHEN d.zhchmch IS NULL THEN '暂无' ELSE d.zhchmch"+
					"\tEND AS zhchmch  FROM UserOrg a"+
					"\tJOIN StaffDoc b"+
					"\tON a.staffid = b.staffid"+
					"\t\tAND a.entid = b.entid"+
					"\tJOIN DoctorSchDt c"+
					"\tON a.staffid = c.staffid"+
					"\t\tAND a.entid = c.entid"+
					"\tJOIN DoctorInfo d"+
					"\tON a.staffid = d.staffid"+
					"\t\tAND a.entid = d.entid     "+
					" WHERE a.deptid=? AND c.dates like ?";
			}
			// Both queries take the same two parameters, the department id and the date wrapped in
			// % for LIKE.
			query = queryRunner.query(dbc.getConnection(), sql, new MapListHandler(),new Object[]{deptid,"%"+date+"%"});
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			 if(dbc!=null){dbc.close();}
		}
		return query;
	}
	
	
	/** 科室列表
	 * @return: Object
	 */
	public static List<Map<String, Object>> ListSea() {
		Database dbc=null;
		List<Map<String, Object>> query=null;
		try {
			dbc=new Database();
			QueryRunner queryRunner = new QueryRunner();
			String sql="";
			// All departments with no hospital filter, renamed to id and name like
			// findAllDeptService.
			sql="select deptid as id ,department as name from deptdoc ";
			query = queryRunner.query(dbc.getConnection(), sql, new MapListHandler());
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			 if(dbc!=null){dbc.close();}
		}
		return query;
	}

	//根据医生staffid获取医生姓名以及详情
	public static Map<String,Object> findDocById(String staffid){
		Database dbc=null;
		Map<String, Object> query=null;
		try {
			dbc=new Database();
			QueryRunner queryRunner = new QueryRunner();
			String sql="";
			sql="SELECT b.attachid,d.deptid,a.orgid,a.entid,a.staffid,b.staffname,e.orgno,c.zhchmch,c.positions,c.speciality,c.regfee,c.reglnum,c.doctorIntr,e.orgname,d.department,c.doctorintr FROM UserOrg a join StaffDoc b on a.staffid=b.staffid and a.entid=b.entid join DoctorInfo c on a.staffid=c.staffid and a.entid=c.entid left join deptdoc d on a.entid =d.entid and a.deptid=d.deptid left join orgdoc e on a.entid=e.entid and a.orgid=e.orgid  where a.staffid=?";
			// MapHandler keeps only the first row, or returns null when the staffid has no match.
			// Department and hospital come from left joins, so their columns may be null.
			query = queryRunner.query(dbc.getConnection(), sql, new MapHandler(),new Object[]{staffid});
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			 if(dbc!=null){dbc.close();}
		}
		return query;
	}
	
	/**
	 * 查询一周的排班情况
	 * @param staffid 医生id
	 * @return List<Map<String,Object>>
	 */
	public static List<Map<String, Object>> findDeptByDate(String staffid){
		Database dbc=null;
		List<Map<String, Object>> query=null;
		// Passing null keeps the staffid key out, so the key set holds exactly the seven dates
		// from today onward.
		Map<String, Object> data=getPastDateGh(null);
		Set<String> keySet = data.keySet();
		Object[] toArray = keySet.toArray();
		String param=makeParam(toArray);
		try {
			dbc=new Database();
			QueryRunner queryRunner = new QueryRunner();
			String sql="";
			// The date list is spliced into the SQL text, while staffid stays a bound parameter.
			// leftnum is the day count from today to the schedule date, 0 for today, and rows come
			// back in date order.
			sql="select DocSchId as DocSchId,xulh,WorkType,WebRegVNum,DATEDIFF(day,getdate(),dates) as leftnum  from DoctorSchDt"+
						" where dates in "+param+
						" and staffid = ? order by dates";
			query = queryRunner.query(dbc.getConnection(), sql, new LinkMapListHandler(),new Object[]{staffid});
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			 if(dbc!=null){dbc.close();}
		}
		return query;
	}
	
	//拼接成 in 子句，如 ('yyyy-MM-dd','yyyy-MM-dd')
	public static String makeParam(Object[] items){
		
		// Example: items a, b, c give ('a', then ('a','b', and finally ('a','b','c'). The closing
		// parenthesis is only added by the last item, so at least two items are needed for a
		// complete list.
		String str="('";
		for(int i=0;i<items.length;i++){
			String item=(String) items[i];
			if(i==0){
				str=str+item+"',";
			}else if(i==(items.length-1)){
				str=str+"'"+item+"')";
			}else{
				str=str+"'"+item+"',";
			}
		}
		return str;
	}
	
	//查询该医生某天的挂号信息
	public static List<Map<String,Object>> findGhDoc(String staffid,String docSchId,String xulh){
		Database dbc=null;
		List<Map<String, Object>> query=null;
		try {
			dbc=new Database();
			QueryRunner queryRunner = new QueryRunner();
			String sql="";
			// set datefirst 1 runs first in the same batch so that datepart(weekday) counts Monday
			// as 1 through Sunday as 7. worktype is selected twice, once as its label and once
			// raw.
			sql="set datefirst 1 SELECT b.attachid,e.department,a.staffid,b.staffname,a.orgid,a.deptid,a.entid,c.DocSchId,c.xulh,c.dates,datepart(weekday, dates) as week,d.regfee,case when worktype =1 then '上午' when worktype =2 then '中午' when worktype =3 then '晚上' end as worktype,worktype FROM UserOrg a join StaffDoc b on a.staffid=b.staffid and a.entid=b.entid  join DoctorSchDt c on a.staffid=c.staffid and a.entid=c.entid join DoctorInfo d on a.staffid=d.staffid and a.entid=d.entid  join deptdoc e on a.deptid = e.deptid where a.staffid=? and c.DocSchId=? and xulh=?";
			query = queryRunner.query(dbc.getConnection(), sql, new MapListHandler(),new Object[]{staffid,docSchId,xulh});
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			 if(dbc!=null){dbc.close();}
		}
		return query;
	}

	
	/**
	 * 查询用户所有的订单
	 * @param openid 
	 */
	public static List<Map<String, Object>> findOrder(String openid) {
		Database dbc=null;
		List<Map<String, Object>> query=null;
		try {
			QueryRunner queryRunner = new QueryRunner();
			dbc=new Database();
			String sql="";
			// The user is reached through wxinfodoc to contactdoc and then the registrations; the
			// newest dates come first, with ontime breaking ties within a day.
			sql="SELECT b.iswait,b.rfbillsn,b.docschid,b.regfee,b.billno,a.orgname, "+
				"b.treatdate, b.treattime,b.dates,b.ontime, c.staffname, d.department,b.iscancel,e.contact  "+
				"FROM orgdoc a "+
				"JOIN treatreg b ON a.orgid = b.treatorgid  "+
				"JOIN staffdoc c ON b.treatdoctid = c.staffid  "+
				"JOIN deptdoc d ON b.treatdeptid = d.deptid  "+
				"JOIN contactdoc e ON e.contactid = b.contactid  "+
				"JOIN wxinfodoc f ON e.contactid = f.contactid  WHERE f.openid = ?  order by dates desc,ontime desc";
			query = queryRunner.query(dbc.getConnection(), sql, new MapListHandler(),new Object[]{openid});
		} catch (SQLException e) {
			
			e.printStackTrace();
		}finally{
			 if(dbc!=null){dbc.close();}
		}
		return query;
	}
	
	public static void isVip(String openid,String appid,String contactid){
			
	}
	
	/**
	 * Instance method, unlike the rest. The file is fetched from the ystr.fileUrl base with the
	 * name appended and sent as an attachment whose header name is URL-encoded in UTF-8.
	 */
	public void downLoad(String fileName,HttpServletResponse response,HttpServletRequest request) throws ServletException, IOException{
		response.setHeader("content-disposition", "attachment;filename="+ URLEncoder.encode(fileName, "UTF-8"));  
			
		response.setContentType("application/x-download");  
		URL url =new URL(Configuration.getProperty("ystr.fileUrl", "http://203.0.113.10:8080/files/")+fileName);  
		InputStream is = url.openStream();  
		OutputStream out = response.getOutputStream();  
		byte[] buffer = new byte[1024];  
		int len = 0;  
		// Copies 1 KB at a time until read returns -1 at the end of the stream; the streams are
		// closed only after the copy finishes.
		while ((len = is.read(buffer)) > 0){
			out.write(buffer, 0, len);
		}  
		is.close();  
		out.close();  
	}
	/**
	 * 通知公告
	 */
	public static List<Map<String, Object>> noticePageService() {
		// Passes DMLUtil's notice list through unchanged.
		List<Map<String, Object>> result=DMLUtil.findNotice();
		return result;
	}
	
	
	
	public static JSONObject noticeContentService(String noticeId) {
		JSONObject result=DMLUtil.findNoticeContent(noticeId);
		return result;
	}
	
	
	/**
	 * Rebuilds the same seven-day date map as getPastDateGh and prints the IN clause that
	 * makeParam builds from it, the same text findDeptByDate puts into its query.
	 */
	public static void main(String[] args) {
		Map<String,Object> data=new LinkedHashMap<String, Object>();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		String[] dayNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		for (int i = 0; i < 7; i++) {
			if(i==0){
				calendar.add(Calendar.DATE,0);
			}else{
				calendar.add(Calendar.DATE,1);
			}
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
			data.put(format1.format(calendar.getTime()),dayNames[dayOfWeek]);
		}
		Set<String> keySet = data.keySet();
		Object[] toArray = keySet.toArray();
		String param = makeParam(toArray);
		System.out.println(param);
	}
}
