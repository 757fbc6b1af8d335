/*
 * Turns JDBC query results into org.json objects, JSON arrays or typed lists, using Apache Commons
 * DbUtils' QueryRunner over the connection of the given Database. The JSON paths lower-case the
 * column labels and hand each row to fullObeject, which picks a JSON value by the column's SQL
 * type. queryList uses a single-column handler for the types isWrapClass accepts and a bean
 * handler otherwise. No state is kept between calls.
 */
package norbezo.util;

import com.artery.db.DataModel;
import com.artery.db.Database;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseUtil {
	/** 
	 * 将jdbc查询转换为josn对象，列名小写
	 * @param sql
	 * @param params
	 * @return
	 * @throws SQLException
	 */
	public static JSONObject queryJSONObject(Database dbc, String sql,Object... params) throws SQLException{

		QueryRunner qr = new QueryRunner();
		ResultSetHandler<JSONObject> h = new ResultSetHandler<JSONObject>(){
			@Override
			public JSONObject handle(ResultSet rs) throws SQLException {
				// No rows gives null rather than an empty object. Only the first row is read, and
				// any later rows are ignored.
				if(!rs.next()){
					return null;
				}
				ResultSetMetaData meta = rs.getMetaData();
				int cols = meta.getColumnCount();
				JSONObject obj = new JSONObject();
				String columnName[] = new String[cols];
				int columnTypeInts[] = new int[cols];
				//记编列名及类型
				for(int i = 0; i < cols; i++){
					// Labels honour SQL aliases and are lower-cased, so GOODS_CODE becomes the key
					// goods_code.
					columnName[i] = meta.getColumnLabel(i+1).toLowerCase();
					columnTypeInts[i] = meta.getColumnType(i+1);
				}
				try {
					fullObeject(obj, columnName, columnTypeInts, rs);
				} catch (JSONException e) {
					// The JSONException is wrapped so that callers only have to handle
					// SQLException.
					throw new SQLException(e);
				}
				return obj;
			}

		};
		// QueryRunner's connection-taking overload leaves the connection open, so closing it stays
		// with whoever manages dbc.
		JSONObject obj = qr.query(dbc.getConnection(),sql, h, params);
		return obj;
	}
	/** 
	 * 将jdbc查询转换为josn数组对象，列名小写
	 * @param sql
	 * @param params
	 * @return
	 * @throws SQLException
	 */
	public static JSONArray queryJSONArray(Database dbc, String sql,Object... params) throws SQLException{
		QueryRunner qr = new QueryRunner();
		ResultSetHandler<JSONArray> h = new ResultSetHandler<JSONArray>(){
			@Override
			public JSONArray handle(ResultSet rs) throws SQLException {
				JSONArray arr = new JSONArray();
				ResultSetMetaData meta = rs.getMetaData();
				DataModel dtm = new DataModel(rs);
				int cols = meta.getColumnCount();
				String columnName[] = new String[cols];
				int columnTypeInts[] = new int[cols];
				//记编列名及类型
				for(int i = 0; i < cols; i++){
					columnName[i] = meta.getColumnLabel(i+1).toLowerCase();
					columnTypeInts[i] = meta.getColumnType(i+1);
				}
				//将查询数据转换为json数组并返回
				while(dtm.next()){
					JSONObject obj = new JSONObject();
					try {
						fullObeject(obj, columnName, columnTypeInts, rs);
					} catch (JSONException e) {
						throw new SQLException(e);
					}
					arr.put(obj);
				}
				return arr;
			}
		};
		JSONArray arr = qr.query(dbc.getConnection(), sql, h, params);
		return arr;
	}
	/** 
	 * 查询数据转换为list 结果集仅有一列，若需要查询多列，可以将对象组装为list<Object []>，也可直接使用queryJSONArray 方法
	 * @param sql
	 * @param params
	 * @return
	 * @throws SQLException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static  <T> List<T> queryList(Database dbc, String sql,Class<T> c, Object... params) throws SQLException{
		QueryRunner qr = new QueryRunner();
		BeanListHandler handler = null;
		// For these types only the first column of each row is read; any other class is mapped as
		// a bean.
		if(isWrapClass(c)) {//判断是否基本数据类型
			handler = new BeanListHandler<T>(c) {
				@Override
				public List<T> handle(ResultSet rs) throws SQLException {
					List<T> list = new ArrayList<T>();
					while (rs.next()) {
						if (c.equals(String.class)) {
							list.add((T) rs.getString(1));
						} else if (c.equals(Integer.class) || c.equals(int.class)) {
							list.add((T) new Integer(rs.getInt(1)));
						} else if (c.equals(Double.class) || c.equals(double.class)) {
							list.add((T) new Double(rs.getDouble(1)));
						} else {
							// Other accepted types, such as Boolean or Long, fall back to
							// getObject.
							list.add((T) rs.getObject(1));
						}
					}
					return list;
				}

			};
		}else{
			// BeanListHandler builds one instance of c per row, filling properties whose names
			// match the columns.
			handler = new BeanListHandler(c);
		}
		List<T> r = (List<T>) qr.query(dbc.getConnection(), sql,(ResultSetHandler)handler,params);
		return r;
	}
	/** 填充josn类型 */
	public static void fullObeject(JSONObject obj,String columnName[],int columnTypeInts[],ResultSet rs) throws SQLException, JSONException{
		for(int i = 0; i < columnTypeInts.length; i++){
			switch (columnTypeInts[i]) {
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
				// This type code is read as a string along with the character types.
				case 2005:
					obj.put(columnName[i], rs.getString(i+1));
					break;
				case Types.DATE:
				case Types.TIMESTAMP:
				case Types.TIME:
					obj.put(columnName[i], rs.getDate(i+1));
					break;
				case Types.BIGINT:
					obj.put(columnName[i], new Long(rs.getLong(i+1)));
					break;
				case Types.DECIMAL:
				case Types.NUMERIC:
				case Types.FLOAT:
				case Types.DOUBLE:
				case Types.REAL:	
					// The value is read as a BigDecimal so that NULL and whole numbers can be told
					// apart: NULL becomes 0, 12 with scale 0 becomes the int 12, and 12.50 with
					// scale 2 becomes the double 12.5.
					BigDecimal  bd = rs.getBigDecimal(i+1);//处理double数据时切为bigdecimal 去空及判断是否整数
					if(bd==null){
						obj.put(columnName[i],0);
					}else if(bd.scale()==0){
						obj.put(columnName[i], bd.intValue());
					}else{
						obj.put(columnName[i], bd.doubleValue());
					}
					break;
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.TINYINT:
					// getInt returns 0 for SQL NULL, so a missing integer appears as 0.
					obj.put(columnName[i], rs.getInt(i+1));
					break;
				default:
					obj.put(columnName[i], rs.getObject(i+1));
					break;
			}
		}
	}
	/**
	 * 判断是否基本数据类型包装类
	 * */
	public static boolean isWrapClass(Class clz){
		// String is accepted here too, although it is not a wrapper.
		if(clz.equals(String.class)||
				clz.equals(Integer.class)||
				clz.equals(Float.class)||
				clz.equals(Double.class)||
				clz.equals(Byte.class)||
				clz.equals(Short.class)||
				clz.equals(Character.class)||
				clz.equals(Boolean.class)) {
			return  true;
		}
		try {
			// Wrappers not listed above, such as Long, expose a static TYPE field holding a
			// primitive class, so they return true. Primitive classes such as int.class have no
			// such field, so they return false.
			return ((Class) clz.getField("TYPE").get(null)).isPrimitive();
		} catch (Exception e) {
			return false;
		}
	}

}
