/*
 * Builds and runs SQL for saving header and detail records, and reads call results into JSON.
 * findTbJg reads a table's column names. makeHzSql and makeMxSql use that list to keep only JSON
 * keys that match a column, ignoring case, and produce an INSERT in which every value is a quoted
 * string literal. saveHz and saveMx run such statements. Each method opens its own Database and
 * closes it in finally, so no connection is shared between calls. The three query methods map
 * column labels to values and turn SQL NULL into an empty string.
 */
package garbeVia.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * @ClassName: DMLUtil 
 * @Description:DML语句
 */
public class DMLUtil {
	
	
	/**
	 * 
	 * @Description 查询表的结构
	 * @param table 表名
	 * @return List<String> list 字段列表
	 */
	public static List<String> findTbJg(String table) {
		List<String> list = null;
		Database dbc = null;
		// The name may contain only letters, digits, underscore, dot, square brackets, #, $ and @,
		// so "dbo.[Order]" passes and "a b" does not; null or any other name throws before a
		// connection is opened.
		if(table == null || !table.matches("[\\p{L}\\p{N}_.\\[\\]#$@]+")) {
			throw new IllegalArgumentException("invalid table name");
		}
		try {
			list = new ArrayList<String>();
			// No rows come back, but the result set metadata still describes every column, so the
			// structure is read without fetching data.
			String sql = "select top 0 * from "+table;
			dbc = new Database();
			ResultSet resultSet = dbc.executeQuery(sql);
			ResultSetMetaData data = resultSet.getMetaData();
			int colums = data.getColumnCount();
			for(int i=1;i<=colums;i++) {
				// Uppercased so that callers can test membership with key.toUpperCase(), which
				// makes matching case-insensitive.
				list.add(data.getColumnName(i).toUpperCase());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the names collected so far are returned, possibly none; finally still
			// closes the connection.
			return list;
		}finally {
			if(dbc != null) {
				dbc.close();
				dbc = null;
			}
		}
		return list;
	}
	/**
	 * 
	 * @Description 拼接出保存单据主表的sql语句
	 * @param mtJson  单据主表的Json数据
	 * @param tbName 要插入的主表的表名
	 * @return String
	 */
	public static String makeHzSql(JSONObject mtJson,String tbName) {
		//得到表结构
		List<String> columNames = DMLUtil.findTbJg(tbName);
		//用于存放字段名
		StringBuffer flds = null;
		StringBuffer vals = null;
		flds = new StringBuffer();
		vals = new StringBuffer();
		// Counts the columns appended so far; only the first is written without a leading comma.
		int i = 0;
		for(Iterator<String> iter = mtJson.keys();iter.hasNext();){
		    String key = iter.next();
		    if(columNames.contains(key.toUpperCase())) {
		    	//单引号转义，防止注入
		    	String value = String.valueOf(mtJson.get(key)).replace("'", "''");
		    	if(columNames.contains(key.toUpperCase())) {
		    		if(i == 0) {
		    			flds.append(key);
		    			vals.append("'"+value+"'");
		    			i++;
		    		}else {
		    			flds.append(","+key);
		    			vals.append(",'"+value+"'");
		    			i++;
		    		}
		    	}
		    }
		}
		// For {"id":1,"name":"a"}, with both columns present, this yields insert into T(id,name)
		// values('1','a'); keys keep their original case and follow mtJson.keys() order.
		String sql = "insert into " + tbName + "("+flds.toString()+") values("+vals.toString()+")";
		return sql;
	}
	
	/**
	 * 
	 * @Description 拼接出保存单据明细表的sql语句
	 * @param mxJson 单据明细表的json数据
	 * @param tbName 要插入的明细表的表名
	 * @return String
	 */
	public static String makeMxSql(JSONObject mxJson,String tbName) {
		//得到单据明细表的结构
		List<String> columNames = DMLUtil.findTbJg(tbName);
		//用于存放字段名
		StringBuffer flds = null;
		StringBuffer vals = null;
		flds = new StringBuffer();
		vals = new StringBuffer();
		int i = 0;
		// Same filtering and quoting as makeHzSql, applied to a detail row.
		for(Iterator<String> iter = mxJson.keys();iter.hasNext();){
		    String key = iter.next();
		    if(columNames.contains(key.toUpperCase())) {
		    	//单引号转义，防止注入
		    	String value = String.valueOf(mxJson.get(key)).replace("'", "''");
		    	if(columNames.contains(key.toUpperCase())) {
		    		if(i == 0) {
		    			flds.append(key);
		    			vals.append("'"+value+"'");
		    			i++;
		    		}else {
		    			flds.append(","+key);
		    			vals.append(",'"+value+"'");
		    			i++;
		    		}
		    	}
		    }
		}
		String sql = "insert into " + tbName + "("+flds.toString()+") values("+vals.toString()+")";
		return sql;
	}
	/**
	 * 
	 *<p>Description:保存单据主表<br/><p>
	 *void
	 */
	public static void saveHz(String hzSql) {
		Database dbc = null;
		try {
			dbc = new Database();
			// The statement already has its values inlined, so no parameters are bound; an
			// SQLException is rethrown unchecked so the caller sees the failure.
			DBUtil.update(dbc, hzSql, new Object[0]);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally {
			if(dbc != null) {
				dbc.close();
			}
		}
	}
	/**
	 * 
	 *<p>Description:保存单据明细（批量）<br/><p>
	 *void
	 */
	public static void saveMx(List<String> sqls) {
		Database dbc = null;
		try {
			dbc = new Database();
			// All statements run on one Database in list order; the first SQLException stops the
			// loop, so later statements are not run.
			for(int j=0;j<sqls.size();j++) {
				DBUtil.update(dbc, sqls.get(j), new Object[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally {
			if(dbc != null) {
				dbc.close();
			}
		}
	}
	
	/**
	 * 
	 *<p>Description:查询域名<br/><p>
	 *String
	 */
	public static String findEnturl(String entid) {
		Database dbc = null;
		// Stays "" if the query throws SQLException.
		String enturl = "";
		try {
			dbc = new Database();
			String sql = "select enturl from entdoc where entid = ?";
			Object[] param = new Object[] {entid};
			enturl = (String) DBUtil.queryOne(dbc, sql, String.class, param);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if(dbc != null) {
				dbc.close();
			}
		}
		return enturl;
	}
	
	/**
	 * Runs the text as a CallableStatement and puts every row into one object keyed by column
	 * label, so later rows overwrite earlier ones and the last row's values remain; no rows gives
	 * an empty object, and on SQLException the object built so far is returned.
	 */
	public static JSONObject queryProceTbname(String sql) {
		JSONObject result = new JSONObject();
		Database dbc = null;
		Connection con = null;
		CallableStatement callableStatement = null;
		ResultSet res = null;
		 ResultSetMetaData number = null;
		try {
			dbc = new Database();
			con = dbc.getConnection();
			callableStatement = con.prepareCall(sql);
			res = callableStatement.executeQuery();
			number = res.getMetaData();
			while(res.next()){  
				  // JDBC columns are numbered from 1, hence i+1.
				  for(int i=0; i<number.getColumnCount(); i++) {
					  String fieldName = number.getColumnLabel(i+1);
					  Object o = res.getObject(fieldName);
					  if(o == null) {
						  o = "";
					  }
					  result.put(fieldName, o);
				  }
			  }
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if(dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	/**
	 * Behaves the same as queryProceTbname: one flat object holding the last row's values.
	 */
	public static JSONObject queryProceOutOrderHz(String sql) {
		JSONObject result = new JSONObject();
		Database dbc = null;
		Connection con = null;
		CallableStatement callableStatement = null;
		ResultSet res = null;
		 ResultSetMetaData number = null;
		try {
			dbc = new Database();
			con = dbc.getConnection();
			callableStatement = con.prepareCall(sql);
			res = callableStatement.executeQuery();
			number = res.getMetaData();
			while(res.next()){  
				  for(int i=0; i<number.getColumnCount(); i++) {
					  String fieldName = number.getColumnLabel(i+1);
					  Object o = res.getObject(fieldName);
					  if(o == null) {
						  o = "";
					  }
					  result.put(fieldName, o);
				  }
			  }
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if(dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	/**
	 * Unlike the two methods above, each row becomes its own JSONObject appended in result order,
	 * so every row of a multi-row result is kept.
	 */
	public static JSONArray queryProceOutOrderMx(String sql) {
		JSONArray result = new JSONArray();
		Database dbc = null;
		Connection con = null;
		CallableStatement callableStatement = null;
		ResultSet res = null;
		 ResultSetMetaData number = null;
		try {
			dbc = new Database();
			con = dbc.getConnection();
			callableStatement = con.prepareCall(sql);
			res = callableStatement.executeQuery();
			number = res.getMetaData();
			while(res.next()){
				  JSONObject ins = new JSONObject();
				  for(int i=0; i<number.getColumnCount(); i++) {
					  String fieldName = number.getColumnLabel(i+1);
					  Object o = res.getObject(fieldName);
					  if(o == null) {
						  o = "";
					  }
					  ins.put(fieldName, o);
				  }
				  result.put(ins);
			  }
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			if(dbc != null) {
				dbc.close();
			}
		}
		return result;
	}
	

}
