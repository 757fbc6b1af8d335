package erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * ERP 库存储过程 p_result_goods_verify 的替身（stand-in），在 stubs/erp/ixrotra.sql 中以 CREATE ALIAS 登记。
 * p_result_goods_verify(gzid)：把 standard_receive 写入 tmp_result_goods_verify 的这一批审核结果转入 result_goods_verify。
 */
public class Ixrotra {

	public static void p_result_goods_verify(Connection conn, String gzid) throws SQLException {
		try (PreparedStatement ins = conn.prepareStatement("insert into result_goods_verify select * from tmp_result_goods_verify where gzid = ?");
				PreparedStatement del = conn.prepareStatement("delete from tmp_result_goods_verify where gzid = ?")) {
			ins.setString(1, gzid);
			ins.executeUpdate();
			del.setString(1, gzid);
			del.executeUpdate();
		}
	}
}
