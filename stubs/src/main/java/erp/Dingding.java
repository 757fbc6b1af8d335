package erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * ERP 库存储过程 dd_proc_results 的替身（stand-in），在 stubs/erp/wechat.sql 中以 CREATE ALIAS 登记。
 * dd_proc_results(审批实例id, 是否最后一级, 审批结果)：真实 ERP 中按钉钉审批结果处理单据，这里只把每次调用记入表 dd_proc_results_calls。
 */
public class Dingding {

	public static void dd_proc_results(Connection conn, String processInstanceId, String isLast, String result) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("insert into dd_proc_results_calls values(?,?,?)")) {
			ps.setString(1, processInstanceId);
			ps.setString(2, isLast);
			ps.setString(3, result);
			ps.executeUpdate();
		}
	}
}
