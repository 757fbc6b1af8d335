package com.artery.db;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

import com.artery.Configuration;

import norbezo.util.DataBaseUtil;

/**
 * Artery DBUtil 的替身（stand-in）。queryJSONObject / queryJSONArray / queryList
 * 沿用项目中的 norbezo.util.DataBaseUtil，这里补上 queryOne 和 update。
 */
public class DBUtil extends DataBaseUtil {

	/** SQL Server 的 UPDATE t SET … FROM t [WITH(…)] WHERE …，FROM 中只有被更新的表本身 */
	private static final Pattern UPDATE_FROM_ITSELF = Pattern
			.compile("(?is)(\\s*update\\s+(\\w+)\\s+set\\s.*?)\\s+from\\s+\\2(?:\\s+with\\s*\\([^)]*\\))?((?:\\s+where\\s.*)?)");

	/** SQL Server 的 UPDATE 别名 SET [别名.]列 = 值 FROM 表 别名 JOIN … [WHERE …]（kyt 的 saveSupCltId） */
	private static final Pattern UPDATE_ALIAS_FROM = Pattern.compile("(?is)\\s*update\\s+(\\w+)\\s+set\\s+(?:\\1\\.)?(\\w+)\\s*=\\s*([^,=()]+?)\\s+(from\\s.*)");

	/** 取第一行：基本类型取第一列，其它类型按列名（不分大小写）填充为 bean；无数据时返回 null */
	@SuppressWarnings("unchecked")
	public static <T> T queryOne(Database dbc, String sql, Class<T> c, Object... params) throws SQLException {
		if (!isWrapClass(c)) {
			return new QueryRunner().query(dbc.getConnection(), sql, new BeanHandler<T>(c), params);
		}
		Object value = new QueryRunner().query(dbc.getConnection(), sql, new ScalarHandler<Object>(), params);
		if (value == null || c.isInstance(value)) {
			return (T) value;
		}
		String text = value.toString();
		if (c == String.class) {
			return (T) text;
		} else if (c == Integer.class) {
			return (T) Integer.valueOf(new java.math.BigDecimal(text).intValue());
		} else if (c == Long.class) {
			return (T) Long.valueOf(new java.math.BigDecimal(text).longValue());
		} else if (c == Double.class) {
			return (T) Double.valueOf(text);
		}
		return (T) value;
	}

	/** H2 不认 UPDATE 的 FROM 子句：FROM 中只有被更新的表本身时去掉它，含义不变 */
	public static int update(Database dbc, String sql, Object... params) throws SQLException {
		Matcher m = UPDATE_FROM_ITSELF.matcher(sql);
		if (m.matches()) {
			sql = m.group(1) + m.group(3);
		} else if (Configuration.getProperty("db.url").startsWith("jdbc:h2:")) {
			sql = mergeUsing(sql);
		}
		return new QueryRunner().update(dbc.getConnection(), sql, params);
	}

	/**
	 * H2 没有 UPDATE … FROM：UPDATE 别名 SET 列 = 值 FROM 表 别名 JOIN … WHERE … 读作
	 * MERGE INTO 表 USING (SELECT 别名._ROWID_, 值 FROM 表 别名 JOIN … WHERE …) ON 行号相同 WHEN MATCHED THEN UPDATE SET 列 = 值
	 */
	private static String mergeUsing(String sql) {
		Matcher m = UPDATE_ALIAS_FROM.matcher(sql);
		Matcher table = m.matches() ? Pattern.compile("(?i)(?:from|join)\\s+(\\w+)\\s+(?:as\\s+)?" + m.group(1) + "\\b").matcher(m.group(4)) : null;
		if (table == null || !table.find()) {
			return sql;
		}
		return "MERGE INTO " + table.group(1) + " USING (SELECT " + m.group(1) + "._ROWID_ AS rowid__, " + m.group(3) + " AS value__ " + m.group(4)
				+ ") s__ ON " + table.group(1) + "._ROWID_ = s__.rowid__ WHEN MATCHED THEN UPDATE SET " + m.group(2) + " = s__.value__";
	}
}
