/*
 * Shared database helpers for the callback classes. saveTmpTable turns a JSON object into an
 * INSERT that keeps only keys naming real table columns. The procedure helpers open a Database
 * connection, bind a gzid and an int type to the call's two parameters, and close the connection.
 * callQueryProcedure folds every row into one object, while callQueryProcedureTh returns one
 * object per row. SQL errors are printed and an empty or partial result is returned.
 */
package cloud.zaltalio;

import cloud.calnovan.DMLUtil;

import com.artery.db.Database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 对外通用方法
 *
 */
public class ZaltaLio {

	/**
	 * 保存资料到临时表
	 * 
	 * @param param
	 * @param tbName
	 */
	public void saveTmpTable(JSONObject param, String tbName) {
		// Column names are matched against upper-cased JSON keys, so this list is expected in
		// upper case.
		List<String> columNames = DMLUtil.findTableJg(tbName);
		Iterator<String> keys = param.keys();
		StringBuffer flds = new StringBuffer();
		StringBuffer vals = new StringBuffer();
		int i = 0;
		while (keys.hasNext()) {
			String key = keys.next();
			// Keys with no matching column are skipped; if none match, the SQL has empty column
			// and value lists.
			if (columNames.contains(key.toUpperCase())) {
				Object value = param.get(key);
				if (columNames.contains(key.toUpperCase())) {
					// 值中的单引号转义
					String safeValue = String.valueOf(value).replace("'", "''");
					// i only marks the first matched key, so commas go between fields and not
					// before the first.
					if (i == 0) {
						flds.append(key);
						vals.append("'" + safeValue + "'");
						i++;
					} else {
						flds.append("," + key);
						vals.append(",'" + safeValue + "'");
						i++;
					}
				}
			}
		}
		String sql = "insert into " + tbName + "(" + flds.toString() + ") " + "values(" + vals.toString() + ")";
		DMLUtil.saveTmpContact(sql);
	}

	/**
	 * 获取发布数据到中台接口地址
	 * 
	 * @param entid
	 * @return
	 */
	public String getUrl(String entid) {
		String url = DMLUtil.findEntUrlByEntid(entid);
		return url;
	}

	/**
	 * 调用存储过程释放数据
	 * 
	 * @param sql
	 * @param gzid
	 * @param type
	 */
	public void callExecProcedure(String sql, String gzid, int type) {
		Database dbc = null;
		Connection conn = null;
		try {
			dbc = new Database();
			conn = dbc.getConnection();
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, gzid);
			statement.setInt(2, type);
			// execute reports whether the first result is a result set; the value is only printed.
			boolean a = statement.execute();
			System.out.println(a);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 调用存储过程并返回结果
	 * 
	 * @param sql
	 * @param gzid
	 * @param type
	 * @return
	 */
	public JSONObject callQueryProcedure(String sql, String gzid, int type) {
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
			rs = statement.executeQuery();
			column = rs.getMetaData();
			int columnNum = column.getColumnCount();
			List<String> columnNames = new ArrayList<String>();
			for (int i = 1; i <= columnNum; i++) {
				String columnName = column.getColumnName(i);
				columnNames.add(columnName);
			}
			// All rows write into the same object, so a later row overwrites earlier values of the
			// same column; with no rows the object stays empty.
			while (rs.next()) {
				for (int i = 0; i < columnNames.size(); i++) {
					Object value = rs.getObject(columnNames.get(i));
					result.put(columnNames.get(i), value);
				}
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		// Reached only after a SQLException; returns whatever was collected before the error.
		return result;
	}

	/**
	 * 调用存储过程并以数组返回每一行结果
	 * 
	 * @param sql
	 * @param gzid
	 * @param type
	 * @return
	 */
	public JSONArray callQueryProcedureTh(String sql, String gzid, int type) {
		JSONArray array = new JSONArray();
		Database dbc = null;
		ResultSet rs = null;
		Connection conn = null;
		ResultSetMetaData column = null;
		try {
			dbc = new Database();
			conn = dbc.getConnection();
			CallableStatement statement = conn.prepareCall(sql);
			statement.setString(1, gzid);
			statement.setInt(2, type);
			rs = statement.executeQuery();
			column = rs.getMetaData();
			int columnNum = column.getColumnCount();
			List<String> columnNames = new ArrayList<String>();
			for (int i = 1; i <= columnNum; i++) {
				String columnName = column.getColumnName(i);
				columnNames.add(columnName);
			}
			while (rs.next()) {
				JSONObject result = new JSONObject();
				for (int i = 0; i < columnNames.size(); i++) {
					Object value = rs.getObject(columnNames.get(i));
					// With org.json, putting a null value removes the key, so a NULL column is
					// absent from that row's object.
					result.put(columnNames.get(i), value);
				}
				array.put(result);
			}
			// Rows keep the order the procedure returned them in; on a SQLException the rows read
			// so far are returned.
			return array;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		return array;
	}
}
