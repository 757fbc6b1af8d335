/*
 * Static helpers for the DingTalk tables: each call opens its own Database, runs one SQL statement
 * or stored procedure, and closes the connection before returning. SQLException and JSONException
 * are printed and swallowed, so callers learn of a failure only through a null, false or empty
 * return, or not at all. findToken reads the row whose ghcode is 'dingding' and seeds CacheUtil
 * with it, and saveToken writes a token back to the row matching its ghcode. Rows inserted into
 * billprocess by saveBillCodeAndProcessCode are later read by findOrders and removed by
 * delBillCodeAndProcessCode. No state is kept between calls.
 */
package dingding.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import dingding.bean.Accesstoken;
import dingding.bean.User;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DMLUtil {

    /**
     * 获取配置表查询钉钉企业信息
     * @return JSONObject 包含corpId,corpSecret
     */
	public static JSONObject findCorpInfo(){
		JSONObject result = null;
		Database dbc = null;
		try {
			dbc = new Database();
			// The appid and appkey columns are aliased to corpId and corpSecret, the keys the
			// javadoc promises; result stays null if the query throws.
			String sql = "select appid corpId,appkey corpSecret from wechatdoc where ghcode = 'dingding'";
			result = DBUtil.queryJSONObject(dbc, sql);	
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return result;
	}
	
	/**
	 * Prints the config query result as a manual check.
	 */
	public static void main(String[] args) {
		System.out.println(findCorpInfo());
	}
	
    /**
     * 从DB查询token并初始化缓存
     * @return Accesstoken
     */
	//查询token
	public static Accesstoken findToken(){
		Accesstoken token = null;
		Database dbc = null;
		String sql = null;
		
		try {
			dbc = new Database();
			// Columns are renamed with aliases before DBUtil.queryOne builds the Accesstoken from
			// the matching row.
			sql = "select ghcode,appid corpId,appkey corpSecret,token accesstoken,lastModifyTime,expires_in from wechatdoc where ghcode='dingding'";
			// The cache is initialised only after the query returns; if queryOne throws,
			// initTokenMap is skipped and null is returned.
			token = DBUtil.queryOne(dbc, sql, Accesstoken.class);
			//初始化钉钉缓存cache
			CacheUtil.initTokenMap(token);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
				dbc = null;
			}
		}
		return token;
	}
	
	//保存token
	public static boolean saveToken(Accesstoken token){
		boolean flag = false;
		Database dbc = null;
		String sql = null;
		int rows;
		try{
			dbc = new Database();
			sql = "update wechatdoc set token=?,expires_in=?,lastmodifytime=? where ghcode=?";
			// Arguments follow the placeholders: token, expires_in and lastmodifytime in the set
			// clause, then ghcode in the where clause. A null token throws NullPointerException
			// here, which is not caught.
			rows = DBUtil.update(dbc, sql,token.getAccesstoken(),token.getExpires_in(),token.getLastModifyTime(),token.getGhcode());
			// True only when at least one row has the token's ghcode; zero matched rows gives
			// false.
			if(rows>0){
				flag = true;
				System.out.println("保存成功");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
				dbc = null;
			}
		}
		return flag;
	}
	
	//把任务审批流转的单据号和审批实例id写入到DB
	public static void saveBillCodeAndProcessCode(String billCode,String processInstanceId,String proStaffid,String order,String isLast){
        Database dbc = null;
        String sql1 = null;
        String sql2 = null;
        int rows ;
        try {
			dbc = new Database();
			// The insert has no column list, so the five arguments fill the table's columns by
			// position in the order passed.
			sql2 = "insert into billprocess values (?,?,?,?,?)";
			rows = DBUtil.update(dbc, sql2,billCode,processInstanceId,proStaffid,order,isLast);
			if(rows>0){
				System.out.println("保存成功");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
				dbc = null;
			}
		}
	}
	
	//保存审批结果
	public static void saveProcessResult(JSONObject param,boolean flag,String uuid){
		Database dbc = null;
		String querySql = null;
		String sql = null;
		try {
			// A missing or non-numeric createTime throws JSONException before any connection is
			// opened, so nothing is written. Both times are epoch milliseconds formatted in the
			// JVM default time zone.
			long startTime = param.getLong("createTime");
			Date date = new Date(startTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String startDate = sdf.format(date);
			long endTime = param.getLong("finishTime");
			Date date2 = new Date(endTime);
			String endDate = sdf.format(date2);
			dbc = new Database();
			int rows = 0;
			// With flag set, all ten columns are filled by position and remark becomes "" when
			// absent; otherwise a named list of nine columns leaves remark out.
			if(flag){
				sql = "insert into processresult values (?,?,?,?,?,?,?,?,?,?)";
				rows = DBUtil.update(dbc, sql,param.getString("result"),startDate,param.getString("staffId"),param.has("remark")?param.getString("remark"):"",param.getString("type"),
				param.getString("title"),param.getString("processInstanceId"),endDate,param.getString("corpId"),uuid);
			}else {
				sql = "insert into processresult (result,pro_created,pro_staffid,pro_type,pro_title,processInstanceId,finishtime,corpId,uuid)"+
					"values (?,?,?,?,?,?,?,?,?)";
				rows = DBUtil.update(dbc, sql,param.getString("result"),startDate,param.getString("staffId"),param.getString("type"),param.getString("title"),
						  param.getString("processInstanceId"),endDate,param.getString("corpId"),uuid);
			}
			if(rows > 0){
				System.out.println("保存成功");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
				dbc = null;
			}
		}
	}
	
	/**
	 * 保存组织人员信息到DB
	 * @param user
	 */
	public static void saveMemberData(User user){
		Database dbc = null;
		String sql = null;
		StringBuffer sb = new StringBuffer();
		try {
			// A null user returns early; the finally block still runs, but dbc is null so there is
			// nothing to close.
			if (user==null) return;
			dbc = new Database();
			sql = "insert into dd_userorg values(?,?,?,?,?);";
			// The row count is ignored, so an insert that affects no rows goes unreported.
			DBUtil.update(dbc, sql,user.getUserId(),user.getUserName(),user.getMobile(),user.getOpenId(),user.getDeptId());
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
				dbc = null;
			}
		}
	}
	
	/**
	 * 获取部门信息存放到DB
	 * @param deptId,deptName,parentId
	 */

	public static void saveDeptInfo(String deptId,String deptName,String parentId){
		Database dbc = null;
		String sql = null;
		StringBuffer sb = new StringBuffer();
		try {
			dbc = new Database();
			sql = "insert into dd_deptinfo (dd_deptid,dd_deptname,dd_parentId) values(?,?,?);";
			DBUtil.update(dbc, sql,deptId,deptName,parentId);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
				dbc = null;
			}
		}
	}
	
	/**
	 * 删除人员信息
	 * @param userId,deptId
	 */
	public static void delMember(String userId,String deptId){
		Database dbc = null;
		String sql = null;
		StringBuffer sb = new StringBuffer();
		try {
			dbc = new Database();
			// Both ids must match, so a user listed under several departments loses only the row
			// for deptId.
			sql = "delete from dd_userorg where dd_userid = ? and dd_deptid = ?";
			DBUtil.update(dbc, sql,userId,deptId);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
				dbc = null;
			}
		}
	}
	
	/**
	 * 删除部门
	 * @param ddDeptId
	 */
	public static void delDept(String ddDeptId){
		Database dbc = null;
		String sql = null;
		try {
			dbc = new Database();
			sql = "delete from dd_deptinfo where dd_deptid = ?";
			DBUtil.update(dbc, sql,ddDeptId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// This runs after the catch, so the connection is closed whether the delete succeeded or
		// threw SQLException.
		if(dbc!=null){
			dbc.close();
		}
	}
	
    //调用存储过程
	public static void useProcedure(String processInstanceId,String isLast,String result){
		System.out.println("过程参数");
		System.out.println(processInstanceId+","+isLast+","+result);
		Database dbc = null;
		String sql = null;
		Connection conn = null;
		CallableStatement cs = null;
		
		try {
			dbc = new Database();
			// JDBC escape syntax calling dd_proc_results with three parameters, bound below as
			// processInstanceId, isLast, result.
			sql = "{call dd_proc_results(?,?,?)}";
			conn = dbc.getConnection();
			cs = conn.prepareCall(sql);
			//传入参数
			cs.setString(1, processInstanceId);
			cs.setString(2, isLast);
			cs.setString(3, result);
			cs.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
			}
		}
	}
	
	//查询保存到DB里的is_Last标识
	public static String findOrders(String pro_staffId,String processinstanceid){
		Database dbc = null;
		String sql = null;
		// Starts as an empty string, so a thrown SQLException returns "".
		String result = "";
		try {
			dbc = new Database();
			sql = "select is_Last from billprocess where pro_staffid = ? and processinstanceid = ?";
			// Reads is_Last from billprocess, the table saveBillCodeAndProcessCode inserts into,
			// filtered by staff id and instance id.
			result = (String)DBUtil.queryOne(dbc, sql, String.class,pro_staffId,processinstanceid);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
			}
		}
		return result;
	}
	

	
	public static void delBillCodeAndProcessCode(String billCode){
        Database dbc = null;
        String sql = null;
        try {
			dbc = new Database();
			// Removes every billprocess row with this bill code, whatever its instance or staff
			// id.
			sql = "delete from billprocess where billcode = ?";
			DBUtil.update(dbc, sql,billCode);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc != null){
				dbc.close();
			}
		}
	}
}
