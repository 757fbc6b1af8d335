/*
 * Test helpers shared by the gskclient tests. They seed the organisation rows once, store data at
 * the drug-tracing platform endpoints under /stub/gsk, read back the requests those endpoints
 * received, and read one value from the database.
 */
package com.briretec.gskclient;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Program;

/** 测试用：药品追溯平台替身的资料与收到的请求，ERP 库中的单个值 */
public final class Platform {

	private Platform() {
	}

	/**
	 * Set to true once orgs() has inserted its rows; it is static, so every caller in the same JVM
	 * sees it.
	 */
	private static boolean orgs;

	/** 本单位（gsk.entId、gsk.orgId）及其分店 ORG-B 的机构档案，只建一次 */
	public static synchronized void orgs() throws Exception {
		// The synchronized method plus this flag make every call after the first skip the insert,
		// so the two orgdoc rows are added only once.
		if (!orgs) {
			Program.sql("insert into orgdoc(entid,orgid,elecCode) values('ENT-GSK','ORG-GSK','E-SELF'),('ENT-GSK','ORG-B','E-BRANCH')");
			orgs = true;
		}
	}

	/** 存入平台资料（替换同名资料） */
	public static void seed(String name, String json) throws Exception {
		Program.post("/stub/gsk/data/" + name, json);
	}

	/** 平台最近收到的某接口请求 */
	public static JSONObject last(String method) throws Exception {
		JSONArray received = new JSONArray(Program.post("/stub/gsk/received", ""));
		// Scans the request log from its end, so the latest entry for the method is returned; the
		// result is null when no entry matches.
		for (int i = received.length() - 1; i >= 0; i--) {
			if (received.getJSONObject(i).getString("method").equals(method)) {
				return received.getJSONObject(i);
			}
		}
		return null;
	}

	/** 平台收到的请求总数 */
	public static int count() throws Exception {
		return new JSONArray(Program.post("/stub/gsk/received", "")).length();
	}

	/** 查询结果第一行第一列 */
	public static String value(String sql) throws Exception {
		try (Connection conn = Program.db(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// Only the first column of the first row is read, and null is returned when the query
			// gives no rows.
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
