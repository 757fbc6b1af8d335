/*
 * Static helpers that read and write bookkeeping tables through DBUtil: scraped rows, progress in
 * pageitem, errors in dataerr and positions in tmp_errdata. Each method opens its own Database,
 * runs one parameterized statement, prints any SQLException and closes the connection in finally.
 * Callers never see database failures, and the query methods then return null.
 */
package torraren.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DMLUtil {
	/**
	 * Inserts a (type, page, size) triple. delErrData removes rows matching all three.
	 */
	public static void saveErrData(String type,String curPage,String curSize){
		Database dbc = null;
		String sql = "";
		try {
			dbc = new Database();
			sql = "insert into tmp_errdata values(?,?,?)";
			DBUtil.update(dbc, sql,new Object[]{type,curPage,curSize} );
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
	}
	
	public static void delErrData(String type,String curPage,String curSize){
		Database dbc = null;
		String sql = "";
		try {
			dbc = new Database();
			sql = "delete from tmp_errdata where dataType=? and curpage=? and cursize=?";
			DBUtil.update(dbc, sql, new Object[]{type,curPage,curSize});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
	}
	
	
	/**
	 * Completes a statement built by makeSql. The values are copied into a new list, today's date
	 * is added as the last parameter, and "?)" closes the values clause. Three values give
	 * "values(?,?,?," plus "?)", which is four placeholders for four parameters.
	 */
	public static void saveInfo(String sql, List<String> values){
		Database dbc = null;
		try {
			List<Object> params = new ArrayList<Object>(values);
			params.add(getNow());
			sql += "?)";
			dbc = new Database();
			DBUtil.update(dbc, sql, params.toArray());
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
	}
	
	/**
	 * Inserts without removing earlier rows, so callers run delProgress first to keep one row per
	 * type.
	 */
	public static void saveProgress(String infoType,String curPage,String curSize){
		String sql = null;
		Database dbc = null;
		try {
			sql = "insert into pageitem values(?,?,?)";
			dbc = new Database();
			DBUtil.update(dbc, sql, new Object[]{infoType,curPage,curSize});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
	}
	
	public static void delProgress(String infoType){
		
		String sql = null;
		Database dbc = null;
		try {
			sql = "delete from pageitem where infoType = ?";
			dbc = new Database();
			DBUtil.update(dbc, sql, new Object[]{infoType});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
	}
	
	/**
	 * Returns curpage and cursize of the matching pageitem row as a JSONObject. getJKYP reads
	 * cursize from it as an int.
	 */
	public static JSONObject findProgress(String infoType){
		
		JSONObject result = null;
		String sql = null;
		Database dbc = null;
		try {
			sql = "select curpage,cursize from pageitem where infoType = ?";
			dbc = new Database();
			result =DBUtil.queryJSONObject(dbc, sql, infoType);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return result;
	}
	
	public static String getNow(){
		// Dates are formatted as yyyy-MM-dd in the default time zone. A formatter is built on each
		// call, so no SimpleDateFormat instance is shared.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    	Date date = new Date();
    	String now = format.format(date);
    	return now;
	}
	
	public static List<String> findScLoseData(String table,String curpage){
		Database dbc = null;
		String sql = "";
		List<String> result = null;
		try {
			dbc = new Database();
			// The table name is concatenated into the SQL, while curpage is bound to LIKE, so it
			// may carry wildcards. The cast sorts cursize numerically, placing 2 before 10.
			sql = "select cursize from "+table+" where curpage like ? order by cast(cursize as int)";
			result =DBUtil.queryList(dbc, sql, String.class, curpage);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return result;
	}
	
	public static void saveError(String type,String curpage, String cursize,String errorInfo){
		Database dbc = null;
		String sql = null;
		try {
			dbc = new Database();
			sql = "insert into dataerr values(?,?,?,?)";
			// Passes the four values as varargs rather than as an Object array.
			DBUtil.update(dbc, sql, type,curpage,cursize,errorInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
	}
	
	/**
	 * Runs the same query as findProgress.
	 */
	public static JSONObject findPageDesc(String type){
		
		Database dbc = null;
		String sql = null;
		JSONObject result = null;
		try {
			dbc = new Database();
			sql = "select curpage,cursize from pageitem where infoType = ?";
			result =DBUtil.queryJSONObject(dbc, sql, type);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return result;
	}
	
}
