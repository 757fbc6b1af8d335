/*
 * Stores a ticket through a new Database connection, which is closed in finally; SQL errors are
 * printed, not thrown.
 */
package wxsf.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.sql.SQLException;

/**
 * 增删改
 * 
 * 
 */
public class DMLUtil {

	/**
	 * 记录ticket
	 * 
	 * @param ticket
	 */
	public static void saveTicket(String ticket) {
		Database dbc = null;
		try {
			dbc = new Database();

			// The statement has no WHERE clause, so every row of wechatthirddoc gets the same
			// ticket.
			String sql = "update wechatthirddoc set ticket = ?";
			DBUtil.update(dbc, sql, new Object[] { ticket });

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
	}
}
