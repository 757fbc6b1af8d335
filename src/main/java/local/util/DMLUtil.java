/*
 * Database helpers built on the artery Database wrapper. queryProc runs a four-parameter procedure
 * and flattens its rows into one JSON object. saveTmpTable uses findTableJg's column list to build
 * an insert from the matching JSON keys, then runs it through saveTmpContact. saveInfoProcClient
 * runs a two-parameter procedure, and findUrlByIdxuuid looks up a stored URL. Each method opens
 * its own Database and closes it in finally. Errors are printed, not rethrown, so callers get
 * empty or default results.
 */
package local.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DMLUtil {
	
	/**
	 * 调用存储过程，查询并返回想要的结果
	 * @param sql
	 * @param type
	 */
	public static JSONObject queryProc(String sql,String gzid,int type,String mobile,String tempId) {
		JSONObject result = new JSONObject();
		Database dbc = null;
		ResultSet rs = null;
		Connection conn = null;
		ResultSetMetaData column = null;
		try {
			dbc = new Database();
			conn = dbc.getConnection();
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, gzid);
			statement.setInt(2, type);
			statement.setString(3, mobile);
			statement.setString(4, tempId);
			rs = statement.executeQuery();
			column = rs.getMetaData();
			int columnNum = column.getColumnCount();
			List<String> columnNames = new ArrayList<String>();
			for (int i = 1; i<= columnNum; i++) {
				String columnName = column.getColumnName(i);
				columnNames.add(columnName);
			}
			// Every row writes the same keys, so later rows overwrite earlier ones and only the
			// last row's values remain. If there are no rows, the result is an empty object.
			while(rs.next()) {
				for (int i=0; i<columnNames.size(); i++) {
					Object value = rs.getObject(columnNames.get(i));
					result.put(columnNames.get(i), value);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return result;
	}

	/**
	 * 查询表的结构
	 * @param table 表名
	 * @return 表结构
	 */
	public static List<String> findTableJg(String table) {
		List<String> list = null;
		Database dbc = null;
		try {
			list = new ArrayList<String>();
			// "top 0" returns no rows but still carries the column metadata. The names are
			// uppercased so that saveTmpTable can match JSON keys without regard to case.
			String sql = "select top 0 * from " + table;
			dbc = new Database();
			ResultSet resultSet = dbc.executeQuery(sql);
			//对应的源数据的字段和类型
			ResultSetMetaData data = resultSet.getMetaData();
			int colums = data.getColumnCount();
			for(int i=1;i<=colums;i++) {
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
	 * 保存接收到的临时表信息
	 * @param param 待保存的数据
	 * @param tbName 表名
	 */
	public static void saveTmpTable(JSONObject param,String tbName) {
		//查询表的结构
		List<String> columNames = findTableJg(tbName);
		Iterator<String> keys = param.keys();
		StringBuffer flds = new StringBuffer();
		StringBuffer vals = new StringBuffer();
		//给表包含的字段赋值
		int i = 0;
		while(keys.hasNext()) {
			String key = keys.next();
			// Keys that are not columns are dropped. For example, {"sex":"M","foo":1} against a
			// table with a SEX column gives insert into t(sex) values('M').
			if(columNames.contains(key.toUpperCase())) {
				Object value = param.get(key);
				//单引号转义，防止拼接的SQL被破坏
				String escaped = String.valueOf(value).replace("'", "''");
				if(columNames.contains(key.toUpperCase())) {
					// i counts the columns appended so far, so only the first column is written
					// without a leading comma.
					if(i==0) {
						flds.append(key);
						vals.append("'" + escaped + "'");
						i++;
					} else {
						flds.append("," + key);
						vals.append(",'" + escaped + "'");
						i++;
					}
				}
			}
		}
		
		// If no key matches a column, both lists are empty and the statement becomes "insert into
		// t() values()".
		String sql = "insert into " + tbName + "(" + flds.toString() + ") values(" + vals.toString() + ")";
		saveTmpContact(sql);
	}

	public static int saveTmpContact(String sql) {
		Database dbc = null;
		int rows = 0;
		try {
			dbc = new Database();
			// This returns the number of affected rows, or 0 if the update throws.
			rows = DBUtil.update(dbc, sql, new Object[0]);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return rows;
	}
	
	//调用存储过程，存储客户端的信息
	public static void saveInfoProcClient(String sql,String uuid,int type) {
		Database dbc = null;
		Connection conn = null;
		try {
			dbc = new Database();
			conn = dbc.getConnection();
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, uuid);
			statement.setInt(2, type);
			statement.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Both the Database wrapper and the connection it handed out are closed here.
			if (dbc != null) {
				dbc.close();
			}
			if(conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//二维码扫码，根据idxuuid查询相关url
	public static String findUrlByIdxuuid(String idxuuid) {
		Database dbc = null;
		String sql = "";
		String url = "";
		try {
			dbc = new Database();
			sql = "select idxurl from CrmObjIdx where idxuuid = ?";
			// The idxuuid is bound as a parameter. url stays an empty string if the query throws.
			url = (String) DBUtil.queryOne(dbc,sql,String.class,new Object[]{idxuuid});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(dbc != null) {
				dbc.close();
			}
		}
		return url;
	}
}
