package com.artery.form;

import java.sql.Types;

/**
 * Artery 数据类型的替身（stand-in）：把 java.sql.Types 归为 Artery 的类型码。
 * 1 字符，2 整数，3 小数，4 日期时间，0 其它。
 */
public class DataTypes {

	public static int fromSQLType(int sqlType) {
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return 1;
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIGINT:
			return 2;
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.REAL:
			return 3;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return 4;
		default:
			return 0;
		}
	}
}
