package erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.SimpleResultSet;

/**
 * ERP 库存储过程 jlyy_yjzs 的替身（stand-in），在 stubs/erp/dallaRen.sql 中以 CREATE ALIAS 登记。
 * jlyy_yjzs(种类, 起始时间, 截止时间, 文件名, 批次 uuid)：从表 jlyy_yjzs_data 中取出该种类（out/in/init）
 * 修改时间落在 (起始时间, 截止时间] 内、本批次（uuid）尚未取过的行，每次最多 5000 行；
 * 取出的行记下批次和文件名，所以同一批次再调用时接着给后面的行，直到取完。
 * 每行带上信封各栏（MESSAGE_ID = uuid、FILE_NAME、MESSAGE_TYPE = 种类、SEND_TIME = 截止时间）和明细各栏。
 */
public class JlyyYjzs {

	/** 每次调用最多给出的行数 */
	public static final int BATCH = 5000;

	private static final String[] COLUMNS = { "MESSAGE_ID", "FILE_NAME", "MESSAGE_TYPE", "SEND_TIME", "billno",
			"billdate", "corpcode", "corpname", "goodscode", "goodsname", "spec", "producer", "batchno",
			"producedate", "validdate", "qty", "unit" };

	public static ResultSet jlyy_yjzs(Connection conn, String kind, String from, String to, String fileName,
			String uuid) throws SQLException {
		SimpleResultSet result = new SimpleResultSet();
		for (String column : COLUMNS) {
			result.addColumn(column, Types.VARCHAR, 200, 0);
		}
		// H2 先以 jdbc:columnlist:connection 调用一次，只为取得列名
		if (conn.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
			return result;
		}
		List<Integer> ids = new ArrayList<Integer>();
		try (PreparedStatement ps = conn.prepareStatement("select top " + BATCH + " id, billno, billdate, corpcode,"
				+ " corpname, goodscode, goodsname, spec, producer, batchno, producedate, validdate, qty, unit"
				+ " from jlyy_yjzs_data where kind = ? and modifyTime > ? and modifyTime <= ?"
				+ " and (uuid is null or uuid <> ?) order by billno, id")) {
			ps.setString(1, kind);
			ps.setTimestamp(2, Timestamp.valueOf(from));
			ps.setTimestamp(3, Timestamp.valueOf(to));
			ps.setString(4, uuid);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
					Object[] row = new Object[COLUMNS.length];
					row[0] = uuid;
					row[1] = fileName;
					row[2] = kind;
					row[3] = to;
					for (int i = 4; i < COLUMNS.length; i++) {
						row[i] = rs.getString(i - 2);
					}
					result.addRow(row);
				}
			}
		}
		try (PreparedStatement ps = conn.prepareStatement("update jlyy_yjzs_data set uuid = ?, fileName = ? where id = ?")) {
			for (Integer id : ids) {
				ps.setString(1, uuid);
				ps.setString(2, fileName);
				ps.setInt(3, id);
				ps.addBatch();
			}
			ps.executeBatch();
		}
		return result;
	}
}
