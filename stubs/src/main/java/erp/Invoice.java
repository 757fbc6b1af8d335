package erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ERP 库存储过程 invoice_pro 的替身（stand-in），在 stubs/erp/invoice.sql 中以 CREATE ALIAS 登记。
 * invoice_pro(单号, 'HZ')：该单号（kk_dzfp_hz.list）的发票头，发票请求流水号 fpqqlsh 即单号；
 * invoice_pro(单号, 'MX')：该单的明细（kk_dzfp_mx，按 billcode 连到表头）。
 */
public class Invoice {

	public static ResultSet invoice_pro(Connection conn, String tid, String type) throws SQLException {
		String sql = "MX".equals(type)
				? "select b.fphxz, b.spmc, b.spgg, b.unit, b.spsl, b.dj, b.je, b.sl, b.se, b.spbm, b.yhzcbs, b.lslbs"
						+ " from kk_dzfp_hz a join kk_dzfp_mx b on a.billcode = b.billcode where a.list = ?"
				: "select cast(list as varchar) fpqqlsh, kplx, ghdwmc, gmfnsrsbh, gmfdzdh, gmfyhzh, kpr, skr, fhr, sprsjh,"
						+ " jsbh, yhlx, fplxdm from kk_dzfp_hz where list = ?";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, tid);
		return ps.executeQuery();
	}
}
