package com.artery.form.util;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.artery.db.Database;

/**
 * Artery 表单工具的替身（stand-in）：按规则生成“前缀 + 时间 + 序号”的流水号。
 */
public class FormUtil {

	private static final Map<String, Integer> serials = new HashMap<String, Integer>();

	public static synchronized String getIdentity(Database dbc, int rule, String prefix, Object param) throws SQLException {
		String key = rule + prefix;
		int serial = serials.containsKey(key) ? serials.get(key) + 1 : 1;
		serials.put(key, serial);
		return prefix + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%04d", serial);
	}
}
