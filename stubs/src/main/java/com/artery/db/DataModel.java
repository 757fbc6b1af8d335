package com.artery.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Artery 数据模型的替身（stand-in）：按行遍历一个结果集。
 */
public class DataModel {

	private ResultSet rs;

	public DataModel(ResultSet rs) {
		this.rs = rs;
	}

	public boolean next() throws SQLException {
		return rs.next();
	}
}
