package erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ERP 库存储过程 awy_testDbName 的替身（stand-in），在 stubs/erp/garbeVia.sql 中以 CREATE ALIAS 登记。
 * awy_testDbName(appid, 类型)：给出该接入方单据主表、明细表的表名（列 mtdb、dtdb，取自表 awy_app）。
 */
public class GarbeVia {

	public static ResultSet awy_testDbName(Connection conn, String appid, int type) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("select mtdb, dtdb from awy_app where appid = ?");
		ps.setString(1, appid);
		return ps.executeQuery();
	}
}
