package erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * ERP 库存储过程 erpDataSync(type) 的替身（stand-in），在 stubs/erp/calsalor.sql 中以 CREATE ALIAS 登记（calsalor.DMLUtil.erpUseProc）。
 * type 1：各机构（orgdoc 的 entid、orgid、orgName）；2：各机构库存中的货品（goodsinv 的 entid、orgid、goodsid 与 goodsdoc 的 goodsName）；
 * 3：各机构的实时库存（goodsinv 的 entid、orgid、goodsid、qty）。
 * H2 按语句结果的列名解析 CallableStatement 的命名参数（调用方 setInt("type", …)），所以结果的第一列名为 type，值为所取数据的种类。
 */
public class Calsalor {

	public static ResultSet erpDataSync(Connection conn, Integer type) throws SQLException {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("type", Types.INTEGER, 10, 0);
		// H2 先以 jdbc:columnlist:connection 调用，只为取得列名
		if (type == null || conn.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
			return result;
		}
		String sql;
		if (type == 1) {
			sql = "select entid, orgid, orgName from orgdoc";
		} else if (type == 2) {
			sql = "select a.entid, a.orgid, a.goodsid, b.goodsName from goodsinv a join goodsdoc b on a.entid = b.entid and a.goodsid = b.goodsid";
		} else {
			sql = "select entid, orgid, goodsid, qty from goodsinv";
		}
		try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				result.addColumn(meta.getColumnLabel(i), meta.getColumnType(i), meta.getPrecision(i), meta.getScale(i));
			}
			while (rs.next()) {
				Object[] row = new Object[meta.getColumnCount() + 1];
				row[0] = type;
				for (int i = 1; i < row.length; i++) {
					row[i] = rs.getObject(i);
				}
				result.addRow(row);
			}
		}
		return result;
	}
}
