package erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ERP 库存储过程 ddjc_interface 的替身（stand-in），在 stubs/erp/ddjc.sql 中以 CREATE ALIAS 登记。
 * ddjc_interface(货品编码, 单号, 动作)，按动作给出结果集：
 * goods：未同步的货品（ddjc_goods），每次最多 100 行，给出后记为已同步；
 * status：状态有变的订单（ddjc_order 的 status 不同于 syncStatus），给出后记下同步的状态；
 * order_code：有未同步出库单的订单号；order_outmt：该订单未同步的出库单（给出后记为已同步）；
 * order_outdt、order_trare：该出库单的明细、运输信息；GSPnum、GSPfj：该货品的资质及其附件；
 * order：把 tmp_orderMt/tmp_orderDt 中的订单转入 ddjc_order（状态“已接单”）/ddjc_orderitem，
 * 同号订单以新的替换，清空临时表，给出转入的订单号。
 */
public class Ddjc {

	private static final String ORDER_COLUMNS = "Order_code, Bus_code, Order_date, Order_contact, Order_address, Order_tel, Order_amt";
	private static final String ITEM_COLUMNS = "Order_code, Order_sn, O_goodsid, skGoodsCode, jdeCodel, O_num, O_taxprice, O_taxamount, O_rate";

	public static ResultSet ddjc_interface(Connection conn, String goodsCode, String billno, String action) throws SQLException {
		// H2 先以 jdbc:columnlist:connection 调用，只为取得列名，此时不改动数据
		boolean run = !conn.getMetaData().getURL().startsWith("jdbc:columnlist:");
		ResultSet rs;
		switch (action) {
		case "goods":
			rs = query(conn, "select top 100 skGoodsCode, goodsName, spec, producer, price from ddjc_goods where syncFlag = 0 order by skGoodsCode");
			if (run) {
				update(conn, "update ddjc_goods set syncFlag = 1 where skGoodsCode in"
						+ " (select top 100 skGoodsCode from ddjc_goods where syncFlag = 0 order by skGoodsCode)");
			}
			return rs;
		case "status":
			rs = query(conn, "select Order_code, status from ddjc_order where status <> coalesce(syncStatus, '') order by Order_code");
			if (run) {
				update(conn, "update ddjc_order set syncStatus = status where status <> coalesce(syncStatus, '')");
			}
			return rs;
		case "order_code":
			return query(conn, "select distinct Order_code from ddjc_outmt where syncFlag = 0 order by Order_code");
		case "order_outmt":
			rs = query(conn, "select billnumber, Order_code, billdate from ddjc_outmt where Order_code = ? and syncFlag = 0 order by billnumber", billno);
			if (run) {
				update(conn, "update ddjc_outmt set syncFlag = 1 where Order_code = ?", billno);
			}
			return rs;
		case "order_outdt":
			return query(conn, "select skGoodsCode, batchno, num from ddjc_outdt where billnumber = ?", billno);
		case "order_trare":
			return query(conn, "select company, waybill, trareTime from ddjc_trare where billnumber = ?", billno);
		case "GSPnum":
			return query(conn, "select skGoodsCode, goodsName, approvalNo, licenceNo from ddjc_gsp where skGoodsCode = ?", goodsCode);
		case "GSPfj":
			return query(conn, "select billType, fileUrl from ddjc_gspfj where skGoodsCode = ?", goodsCode);
		case "order":
			rs = query(conn, "select Order_code from tmp_orderMt");
			if (run) {
				update(conn, "delete from ddjc_orderitem where Order_code in (select Order_code from tmp_orderMt)");
				update(conn, "delete from ddjc_order where Order_code in (select Order_code from tmp_orderMt)");
				update(conn, "insert into ddjc_order(" + ORDER_COLUMNS + ", status) select " + ORDER_COLUMNS + ", '已接单' from tmp_orderMt");
				update(conn, "insert into ddjc_orderitem(" + ITEM_COLUMNS + ") select " + ITEM_COLUMNS + " from tmp_orderDt"
						+ " where Order_code in (select Order_code from tmp_orderMt)");
				update(conn, "delete from tmp_orderDt where Order_code in (select Order_code from tmp_orderMt)");
				update(conn, "delete from tmp_orderMt");
			}
			return rs;
		default:
			throw new SQLException("ddjc_interface: 未知动作 " + action);
		}
	}

	private static ResultSet query(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps.executeQuery();
	}

	private static void update(Connection conn, String sql, String... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}
}
