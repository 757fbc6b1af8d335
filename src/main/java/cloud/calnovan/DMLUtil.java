/*
 * Static helpers that each open their own Database, run one SQL statement against enterprise,
 * device, index, contact and card tables, and close it in a finally block. No state is shared
 * between calls, so they can be used in any order. A SQLException is printed and swallowed, so
 * callers get the method's starting value (an empty JSONObject, "", 0 or an empty list) instead of
 * an error. Two helpers touch no database: one builds a time-based contact id, and one turns a
 * name into initials with pinyin4j.
 */
package cloud.calnovan;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONObject;

public class DMLUtil {
	/**
	 * Joins entIntDevice to entdoc on entid to get the enterprise's useentid and enturl for a
	 * device IMEI. If the query throws, the empty JSONObject created above is returned.
	 */
	public static JSONObject findEntInfoByImei(String imei){
		Database dbc = null;
		JSONObject result = new JSONObject();
		try {
			dbc = new Database();
			
			String sql = "select b.useentid,b.enturl from entIntDevice a join entdoc b on a.entid = b.entid where a.imei = ?";
			result = DBUtil.queryJSONObject(dbc, sql, new Object[]{imei});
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
	 * Reads idxurl from CrmObjIdx for this idxuuid. Returns "" if the query throws.
	 */
	public static String findUrlByIdxuuid(String idxuuid){
		Database dbc = null;
		String sql = "";
		String url = "";
		try {
			dbc = new Database();
			sql = "select idxurl from CrmObjIdx where idxuuid = ?";
			url = (String)DBUtil.queryOne(dbc, sql, String.class, new Object[]{idxuuid});  
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return url;
	}
	/**
	 * Runs the given statement text as-is with no bound parameters and returns DBUtil.update's
	 * result, or 0 on failure.
	 */
	public static int saveTmpContact(String sql){
		Database dbc = null;
		int rows = 0;
		try {
			dbc = new Database();
			rows = DBUtil.update(dbc, sql, new Object[]{});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return rows;
	}
	/**
	 * The table name is placed into the statement text, not bound as a parameter. The list is
	 * created before anything can throw, and every Exception is caught, so the result is never
	 * null.
	 */
	public static List<String> findTableJg(String table){
		List<String> list = null;
		Database dbc = null;
		try {
			list = new ArrayList<String>();
			// "top 0" returns no rows but still carries column metadata, so column names are read
			// without fetching any data.
			String sql = "select top 0 * from "+table;
			dbc = new Database();
			ResultSet resultSet = dbc.executeQuery(sql);
			ResultSetMetaData data = resultSet.getMetaData();
			int colums = data.getColumnCount();
			// JDBC column indexes start at 1, so the loop runs from 1 to colums inclusive. Names
			// are upper-cased, for example userName becomes USERNAME.
			for(int i=1;i<=colums;i++){
				list.add(data.getColumnName(i).toUpperCase());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
				dbc = null;
			}
		}
		return list;
	}
	/**
	 * The statement must have exactly one placeholder, which is bound to uuid. The printed value
	 * is execute()'s result, which is true only when the first result is a ResultSet.
	 */
	public static void saveInfoProc(String sql,String uuid){
		Database dbc = null;
		Connection conn = null;
		try {
			dbc = new Database();
			conn = dbc.getConnection();
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, uuid);
			boolean executed = statement.execute();
			System.out.println(executed);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
			if(conn!=null){
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * The statement must have four placeholders, bound in this order: uuid, contactid, isXx as an
	 * int, then idxuuid.
	 */
	public static void saveInfoProcClient(String sql,String uuid,String contactid,int isXx,String idxuuid){
		Database dbc = null;
		Connection conn = null;
		try {
			dbc = new Database();
			conn = dbc.getConnection();
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, uuid);
			statement.setString(2, contactid);
			statement.setInt(3, isXx);
			statement.setString(4, idxuuid);
			boolean executed = statement.execute();
			System.out.println(executed);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
			if(conn!=null){
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * The statement's two placeholders are bound to uuid and type. Every row is written into the
	 * same JSONObject keyed by column name, so later rows overwrite earlier ones and the string
	 * reflects only the last row. With no rows it is "{}".
	 */
	public static String queryInfoProc(String sql,String uuid,String type){
		JSONObject result = new JSONObject();
		Database dbc = null;
		ResultSet rs = null;
		Connection conn = null;
		ResultSetMetaData column = null;
		try {
			
			dbc = new Database();
			conn = dbc.getConnection();
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, uuid);
			statement.setString(2, type);
			rs = statement.executeQuery();
			column = rs.getMetaData();
			int columnNum = column.getColumnCount();
			String columnName = null;
			// Names are collected once so that each row can be read by name. org.json drops a key
			// whose value is put as null, so SQL NULL columns are absent from the result.
			List<String> columnNames = new ArrayList<String>();
			for(int i=1;i<=columnNum;i++){
				columnName = column.getColumnName(i);
				columnNames.add(columnName);
			}
			while(rs.next()){
				for(int i=0;i<columnNames.size();i++){
					Object value = rs.getObject(columnNames.get(i));
					result.put(columnNames.get(i), value);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return result.toString();
	}
	//卡包信息查询
	public static JSONObject queryCardInfoProc(String sql,String mobile,String tempId){
		// Uses the same row-to-JSON flattening as queryInfoProc, with mobile and tempId as the two
		// placeholders, but returns the JSONObject itself rather than its string form.
		JSONObject result = new JSONObject();
		Database dbc = null;
		ResultSet rs = null;
		Connection conn = null;
		ResultSetMetaData column = null;
		try {
			
			dbc = new Database();
			conn = dbc.getConnection();
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, mobile);
			statement.setString(2, tempId);
			rs = statement.executeQuery();
			column = rs.getMetaData();
			int columnNum = column.getColumnCount();
			String columnName = null;
			List<String> columnNames = new ArrayList<String>();
			for(int i=1;i<=columnNum;i++){
				columnName = column.getColumnName(i);
				columnNames.add(columnName);
			}
			while(rs.next()){
				for(int i=0;i<columnNames.size();i++){
					Object value = rs.getObject(columnNames.get(i));
					result.put(columnNames.get(i), value);
				}
			}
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
	 * Counts contactdoc rows with this contactid, which gives 0 or more, or 0 when the query
	 * throws.
	 */
	public static int findContactid(String contactid){
		Database dbc = null;
		int num = 0;
		try {
			dbc = new Database();
			String sql = "select count(*) from contactdoc where contactid = ?";
			num = (Integer) DBUtil.queryOne(dbc, sql, Integer.class, new Object[]{contactid});  
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return num;
	}
	public static String createContactid(){
		// The pattern holds minutes, seconds and milliseconds, but not hours. At 14:05:09.042 this
		// gives "0" + "0509042", so the id is "ZFB00509042".
		SimpleDateFormat sdf = new SimpleDateFormat("mmssSSS");
		String tempStr = "0"+sdf.format(new Date());
		String contactid = "ZFB"+tempStr;
		return contactid;
	}
	/**
	 * Flags every tmp_cardContact row with this gzid as issend='Y'. The count of updated rows is
	 * discarded.
	 */
	public static void updateIsSend(String uuid){
		Database dbc = null;
		try {
			dbc = new Database();
			String sql = "update tmp_cardContact set issend='Y' where gzid = ?";
			DBUtil.update(dbc, sql, new Object[]{uuid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
	}
	/**
	 * Writes token to EntZfbAuthCode on entdoc rows whose useentid equals the entid argument. The
	 * bind array lists token first to match the placeholder order.
	 */
	public static void saveZfbAuthCode(String entid,String token){
		Database dbc = null;
		try {
			dbc = new Database();
			String sql = "update entdoc set EntZfbAuthCode = ? where useentid = ?";
			DBUtil.update(dbc, sql, new Object[]{token,entid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
	}
	/**
	 * Maps a useentid to its entid. Returns "" if the query throws.
	 */
	public static String findEntidByUseEntid(String useEntid){
		Database dbc = null;
		String entid = "";
		try {
			dbc = new Database();
			String sql = "select entid from entdoc where useentid = ?";
			entid = (String)DBUtil.queryOne(dbc, sql, String.class, new Object[]{useEntid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return entid;
	}
	/**
	 * Despite the parameter name, the argument is matched against the useentid column, the same
	 * key saveZfbAuthCode writes under.
	 */
	public static String findTokenByEntid(String entid){
		Database dbc = null;
		String authCode = "";
		try {
			dbc = new Database();
			String sql = "select EntZfbAuthCode from entdoc where useentid = ?";
			authCode = (String)DBUtil.queryOne(dbc, sql, String.class, new Object[]{entid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return authCode;
	}
	/**
	 * Also matches on useentid, so it takes the same key as findTokenByEntid.
	 */
	public static String findEntUrlByEntid(String entid){
		Database dbc = null;
		String entUrl = "";
		try {
			dbc = new Database();
			String sql = "select entUrl from entdoc where useentid = ?";
			entUrl = (String)DBUtil.queryOne(dbc, sql, String.class, new Object[]{entid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return entUrl;
	}
	/**
	 * The bind order zfbcardtype, zfbcardurl, cardLevId follows the placeholders in the SET and
	 * WHERE clauses.
	 */
	public static void saveCardlevDoc(String cardLevId,String zfbcardtype,String zfbcardurl){
		Database dbc = null;
		try {
			dbc = new Database();
			String sql = "update cardlevdoc set zfbcardtype = ?,zfbcardurl = ? where cardlevid = ?";
			DBUtil.update(dbc, sql, new Object[]{zfbcardtype,zfbcardurl,cardLevId});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
	}
	/**
	 * Counts CrmObjIdx rows with this idxuuid, or returns 0 when the query throws.
	 */
	public static int findIdxUUID(String idxUUID){
		Database dbc = null;
		int num = 0;
		try {
			dbc = new Database();
			String sql = "select count(*) from CrmObjIdx where idxuuid = ?";
			num = (Integer) DBUtil.queryOne(dbc, sql, Integer.class, new Object[]{idxUUID});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
		return num;
	}
	/**
	 * Overwrites bizCardtype, mobile and contact on the tmp_cardContact rows with this gzid.
	 */
	public static void updateCardContact(String bizCardType,String mobile,String contact,String gzid){
		Database dbc = null;
		try {
			dbc = new Database();
			String sql = "update tmp_cardContact set bizCardtype = ?,mobile = ?,contact = ? where gzid = ?";
			DBUtil.update(dbc, sql, new Object[]{bizCardType,mobile,contact,gzid});
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(dbc!=null){
				dbc.close();
			}
		}
	}
	/**
	 * pinyin4j returns the readings of a Chinese character, or null for other characters. For each
	 * character the first letter of the first reading is kept, and other characters are copied
	 * unchanged. For example, "张a1" becomes "za1", since 张 reads "zhang1".
	 */
	public static String getHeaderLetter(String name) {
		String convert = "";
		for (int j = 0; j < name.length(); j++) {
			char word = name.charAt(j);
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray != null) {
				convert += pinyinArray[0].charAt(0);
			} else {
				convert += word;
			}
		}
		return convert;
	}
}
