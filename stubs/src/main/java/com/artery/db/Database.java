package com.artery.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialClob;

import com.artery.Configuration;

/**
 * Artery 数据库连接的替身（stand-in）：按配置 db.url、db.user、db.password 打开一个 JDBC 连接。
 * setString/setInt 的下标从 0 开始；close() 回滚未提交的事务。
 * 库为 PostgreSQL（welneria 的 Oracle 库的替身）时，给 Oracle 写法的 delete 表 where ... 补上 PostgreSQL 必需的 from。
 * getConnection() 给出的连接上，存储过程可像 SQL Server 驱动那样按参数名绑定（见 namedParameters）；
 * 查询语句按 h2Dates 改写，查出的 Clob 为副本，连接关闭后仍可读（见 detachedClobs）。
 */
public class Database {

	private static final Pattern NAMED_PARAM = Pattern.compile("(?<!:):(\\w+)");
	private static final String CURSOR = "__oracle_cursor";
	private static final Pattern DELETE_WITHOUT_FROM = Pattern.compile("(?i)^\\s*delete\\s+(?!from\\s)");
	/** SQL Server 在 from/join 后按库名引用另一个库的表：库名..表（kyt 的 tianyi..PURINDT）；H2 替身库只有一个库，去掉库名 */
	private static final Pattern DATABASE_NAME = Pattern.compile("(?i)(\\b(?:from|join)\\s+)\\w+\\.\\.(?=\\w)");
	/** SQL Server 的 exec 过程 @a = v, @b = w（welneria.util.ReceiveSrv1）：读作 call 过程(v, w)，去掉引号外的 @参数名 = */
	private static final Pattern EXEC = Pattern.compile("(?is)^\\s*exec\\s+(\\w+)\\s+(.*?)\\s*$");
	private static final Pattern EXEC_PARAM_NAME = Pattern.compile("@\\w+\\s*=\\s*(?=(?:[^']*'[^']*')*[^']*$)");
	/** ystr 的 SQL Server 写法 set datefirst 1 …datepart(weekday, x)（周一为 1）、Oracle 写法 sysdate：库为 H2 时改作 iso_day_of_week(x)、localtimestamp */
	private static final Pattern DATEFIRST_1 = Pattern.compile("(?is)^\\s*set\\s+datefirst\\s+1\\s+(.*)");
	private static final Pattern WEEKDAY = Pattern.compile("(?i)\\bdatepart\\s*\\(\\s*weekday\\s*,");
	private static final Pattern SYSDATE = Pattern.compile("(?i)\\bsysdate\\b");

	private Connection conn;
	private Connection rewritingConnection;
	private PreparedStatement ps;

	public Database() throws SQLException {
		conn = DriverManager.getConnection(Configuration.getProperty("db.url"),
				Configuration.getProperty("db.user", ""), Configuration.getProperty("db.password", ""));
	}

	public Connection getConnection() {
		if (rewritingConnection == null) {
			rewritingConnection = (Connection) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] { Connection.class },
					(proxy, m, args) -> {
						if (m.getName().startsWith("prepare") && Configuration.getProperty("db.url").startsWith("jdbc:h2:")) {
							args[0] = h2Dates(DATABASE_NAME.matcher((String) args[0]).replaceAll("$1"));
						}
						if ("prepareStatement".equals(m.getName())) {
							return detachedClobs(invoke(conn, m, args));
						}
						Object r = invoke(conn, m, args);
						return "prepareCall".equals(m.getName()) ? namedParameters((CallableStatement) r) : r;
					});
		}
		return rewritingConnection;
	}

	/**
	 * SQL Server 驱动可按存储过程的参数名绑定（cs.setString("tid", …)），H2 只认位置：
	 * 参数名按首次绑定的先后依次对应第 1、2、… 个 ?（调用方按过程声明的顺序绑定）
	 */
	private static CallableStatement namedParameters(CallableStatement cs) {
		List<String> names = new ArrayList<String>();
		return (CallableStatement) Proxy.newProxyInstance(Database.class.getClassLoader(),
				new Class<?>[] { CallableStatement.class }, (proxy, m, args) -> {
					if (m.getName().startsWith("set") && args != null && args.length >= 2 && args[0] instanceof String) {
						if (!names.contains(args[0])) {
							names.add((String) args[0]);
						}
						Class<?>[] types = m.getParameterTypes().clone();
						types[0] = int.class;
						Object[] byIndex = args.clone();
						byIndex[0] = names.indexOf(args[0]) + 1;
						return invoke(cs, CallableStatement.class.getMethod(m.getName(), types), byIndex);
					}
					return invoke(cs, m, args);
				});
	}

	private static String h2Dates(String sql) {
		Matcher m = DATEFIRST_1.matcher(sql);
		return SYSDATE.matcher(m.matches() ? WEEKDAY.matcher(m.group(1)).replaceAll("iso_day_of_week(") : sql).replaceAll("localtimestamp");
	}

	/** 连接池中的连接关闭后查出的 Clob 仍可读（ystr 在关闭 Database 后读医生简介）：查询结果中的 Clob 换成副本 */
	private static Object detachedClobs(Object r) throws SQLException {
		if (r instanceof Clob) {
			return new SerialClob((Clob) r);
		}
		Class<?> type = r instanceof PreparedStatement ? PreparedStatement.class : r instanceof ResultSet ? ResultSet.class : null;
		return type == null ? r : Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] { type },
				(proxy, m, args) -> m.getName().matches("executeQuery|getObject") ? detachedClobs(invoke(r, m, args)) : invoke(r, m, args));
	}

	private static Object invoke(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public boolean isOracle() {
		return Configuration.getProperty("db.url").startsWith("jdbc:oracle:");
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		if (Configuration.getProperty("db.url").startsWith("jdbc:postgresql:")) {
			sql = DELETE_WITHOUT_FROM.matcher(sql).replaceFirst("delete from ");
		}
		ps = conn.prepareStatement(exec(sql), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		return ps;
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		CallableStatement cs = conn.prepareCall(exec(sql));
		ps = cs;
		return cs;
	}

	private static String exec(String sql) {
		Matcher m = EXEC.matcher(sql);
		return m.matches() ? "call " + m.group(1) + "(" + EXEC_PARAM_NAME.matcher(m.group(2)).replaceAll("") + ")" : sql;
	}

	public void setString(int index, String value) throws SQLException {
		ps.setString(index + 1, value);
	}

	public void setInt(int index, int value) throws SQLException {
		ps.setInt(index + 1, value);
	}

	public ResultSet executeQuery() throws SQLException {
		return ps.executeQuery();
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
	}

	/** 以 :name 绑定 params 中的值，返回 :__oracle_cursor 输出游标；没有打开的事务时随即提交过程所做的（如 Oracle 的自动提交） */
	public ResultSet executeQuery(String sql, Map params) throws SQLException {
		boolean autoCommit = conn.getAutoCommit();
		int cursor = callNamed(sql, params);
		ResultSet rs = cursor > 0 ? (ResultSet) ((CallableStatement) ps).getObject(cursor) : ps.getResultSet();
		if (autoCommit) {
			commit();
		}
		return rs;
	}

	/** 以 :name 绑定 params 中的值执行 */
	public int executeUpdate(String sql, Map params) throws SQLException {
		callNamed(sql, params);
		return ps.getUpdateCount();
	}

	/** 执行带 :name 参数的语句，返回游标参数的位置（没有时为 0） */
	private int callNamed(String sql, Map params) throws SQLException {
		List<String> names = new ArrayList<String>();
		Matcher m = NAMED_PARAM.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			names.add(m.group(1));
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		if (names.contains(CURSOR)) {
			conn.setAutoCommit(false);
		}
		CallableStatement cs = prepareCall(sb.toString());
		int cursor = 0;
		for (int i = 0; i < names.size(); i++) {
			if (CURSOR.equals(names.get(i))) {
				cursor = i + 1;
				cs.registerOutParameter(cursor, Types.REF_CURSOR);
			} else {
				cs.setObject(i + 1, params == null ? null : params.get(names.get(i)));
			}
		}
		cs.execute();
		return cursor;
	}

	public int executeUpdate() throws SQLException {
		return ps.executeUpdate();
	}

	public void beginTrans() throws SQLException {
		conn.setAutoCommit(false);
	}

	/** 没有打开的事务时什么也不做 */
	public void commit() throws SQLException {
		if (conn.getAutoCommit()) {
			return;
		}
		conn.commit();
		conn.setAutoCommit(true);
	}

	public void rollback() throws SQLException {
		conn.rollback();
		conn.setAutoCommit(true);
	}

	public void close() {
		try {
			if (!conn.getAutoCommit()) {
				conn.rollback();
			}
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
