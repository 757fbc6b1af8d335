/*
 * Reads and upserts one time string per kind, opening and closing its own Database for each call.
 */
package dallaRen;

import java.sql.SQLException;

import com.artery.db.DBUtil;
import com.artery.db.Database;

/**
 * 各种类上次导出的截止时间，存于 ERP 库表 alijkLastDownTime（prefix 为 dallaRen_out / dallaRen_in /
 * dallaRen_init），与 kyt.util.DMLUtil.getLastDownTime/saveLastDownTime 同一张表、同一做法。
 */
public class DMLUtil {

	/**
	 * kind indexes GetTime.KINDS, so 1 gives "dallaRen_in"; a value outside 0 to 2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String prefix(int kind) {
		return "dallaRen_" + GetTime.KINDS[kind];
	}

	/** 该种类上次存下的时间，没有时为 null */
	public static String getTime(int kind) throws SQLException {
		Database dbc = new Database();
		try {
			return DBUtil.queryOne(dbc, "select lastModifyTime from alijkLastDownTime where prefix = ?", String.class,
					prefix(kind));
		} finally {
			// Closing in finally releases the connection even when the query throws.
			dbc.close();
		}
	}

	/** 记下该种类本次导出的截止时间 */
	public static void saveTime(int kind, String now) throws SQLException {
		Database dbc = new Database();
		try {
			int count = DBUtil.queryOne(dbc, "select count(*) from alijkLastDownTime where prefix = ?", Integer.class,
					prefix(kind));
			// Inserts when the prefix has no row and overwrites its time otherwise, so repeated
			// saves update the row instead of adding new ones.
			if (count == 0) {
				DBUtil.update(dbc, "insert into alijkLastDownTime (prefix,lastModifyTime) values (?,?)", prefix(kind), now);
			} else {
				DBUtil.update(dbc, "update alijkLastDownTime set lastModifyTime = ? where prefix = ?", now, prefix(kind));
			}
		} finally {
			dbc.close();
		}
	}
}
