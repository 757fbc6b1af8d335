package erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * welneria.util.ReceiveSrv1 的 SQL Server 存储过程 sp_lj360Exec、sp_lj360Query 的替身（stand-in），在 stubs/erp/welneria.sql 中
 * 以 CREATE ALIAS 登记；做 PostgreSQL 替身库中 sp_ystrExec、sp_ystrQuery（stubs/erp/welneria-postgresql.sql）对 ReceiveSrv 做的事。
 * sp_lj360Exec(gzid, biaoshi)：把暂存表 biaoshi 中该批（gzid）通过检查的行写入业务表（暂存行由调用方删去）；
 * sp_lj360Query(gzid, action)：billCheck 及暂存表名返回该批未通过检查的行（空即成功），ItemStock 给出某机构某商品的库存。
 */
public class Welneria {

	// 订单的明细商品都在商品档案中（m 为 tmp_orderMt 的行）
	private static final String ORDER_OK = " not exists (select 1 from tmp_orderDt d where d.gzid = m.gzid and d.billcode = m.crmbillcode"
			+ " and not exists (select 1 from goodsdoc g where g.goodscode = d.goodscode))";

	public static void sp_lj360Exec(Connection conn, String gzid, String biaoshi) throws SQLException {
		String[] sqls = switch (biaoshi.toLowerCase()) {
		case "tmp_ownerdoc" -> new String[] { "merge into ownerdoc key(ownerid) select ownerid, name, licenseno from tmp_ownerDoc"
				+ " where gzid = ? and coalesce(licenseno, '') <> ''" };
		case "tmp_goodsdoc" -> new String[] { "merge into goodsdoc(goodscode, goodsname, spec) key(goodscode) select goodscode, goodsname, spec"
				+ " from tmp_goodsDoc where gzid = ? and coalesce(goodsname, '') <> ''" };
		case "tmp_shelfdoc" -> new String[] { "merge into goodsdoc g using (select * from tmp_ShelfDoc where gzid = ?) t on g.goodscode = t.goodscode"
				+ " when matched then update set onshelf = t.onshelf" };
		case "tmp_orderstatus" -> new String[] { "merge into ordermt m using (select * from tmp_OrderStatus where gzid = ?) t"
				+ " on m.crmbillcode = t.crmbillcode when matched then update set orderstatus = t.orderstatus" };
		case "tmp_errorder" -> new String[] { "merge into ordermt m using (select * from tmp_errOrder where gzid = ?) t"
				+ " on m.crmbillcode = t.crmbillcode when matched then update set uploadmsg = t.errmsg" };
		case "tmp_deliverydoc" -> new String[] { "merge into ordermt m using (select * from tmp_DeliveryDoc where gzid = ?) t"
				+ " on m.crmbillcode = t.crmbillcode when matched then update set waybillno = t.waybillno" };
		case "tmp_retnote" -> new String[] { "insert into retordermt(crmbillcode, retcode, reason) select crmbillcode, retcode, reason from tmp_retNote t"
				+ " where gzid = ? and exists (select 1 from ordermt m where m.crmbillcode = t.crmbillcode)" };
		case "tmp_ordermt" -> new String[] {
				"insert into ordermt(crmbillcode, memberid, orgid, amount, orderstatus, opflag) select crmbillcode, memberid, orgid, nullif(amount, ''),"
						+ " '新订单', '0' from tmp_orderMt m where gzid = ? and" + ORDER_OK,
				"insert into orderdt(crmbillcode, goodscode, qty, price) select d.billcode, d.goodscode, nullif(d.qty, ''), nullif(d.price, '')"
						+ " from tmp_orderDt d join tmp_orderMt m on m.gzid = d.gzid and m.crmbillcode = d.billcode where d.gzid = ? and" + ORDER_OK,
				"insert into orderuser(crmbillcode, name, mobile, address) select u.billcode, u.name, u.mobile, u.address"
						+ " from tmp_orderUser u join tmp_orderMt m on m.gzid = u.gzid and m.crmbillcode = u.billcode where u.gzid = ? and" + ORDER_OK };
		default -> throw new SQLException("sp_lj360Exec: 未知标识 " + biaoshi);
		};
		for (String sql : sqls) {
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				ps.setString(1, gzid);
				ps.executeUpdate();
			}
		}
	}

	public static ResultSet sp_lj360Query(Connection conn, String gzid, String action) throws SQLException {
		return sp_lj360Query(conn, gzid, action, null, null);
	}

	/** ItemStock 另有参数 @whorgid、@goodscode */
	public static ResultSet sp_lj360Query(Connection conn, String gzid, String action, String whorgid, String goodscode) throws SQLException {
		String sql = switch (action.toLowerCase()) {
		case "billcheck" -> "select crmbillcode, '订单商品不在商品档案中' as errmsg from tmp_orderMt m where gzid = ? and not" + ORDER_OK;
		case "tmp_ownerdoc" -> "select ownerid, '缺少营业执照号' as errmsg from tmp_ownerDoc where gzid = ? and coalesce(licenseno, '') = ''";
		case "tmp_goodsdoc" -> "select goodscode, '缺少商品名称' as errmsg from tmp_goodsDoc where gzid = ? and coalesce(goodsname, '') = ''";
		case "tmp_shelfdoc" -> "select goodscode, '商品不存在' as errmsg from tmp_ShelfDoc t where gzid = ?"
				+ " and not exists (select 1 from goodsdoc g where g.goodscode = t.goodscode)";
		case "tmp_orderstatus", "tmp_errorder", "tmp_deliverydoc", "tmp_retnote" -> "select crmbillcode, '订单不存在' as errmsg from " + action
				+ " t where gzid = ? and not exists (select 1 from ordermt m where m.crmbillcode = t.crmbillcode)";
		case "itemstock" -> "select orgid, goodscode, qty, price from stock where orgid = ? and goodscode = ?";
		default -> throw new SQLException("sp_lj360Query: 未知动作 " + action);
		};
		PreparedStatement ps = conn.prepareStatement(sql);
		if ("itemstock".equalsIgnoreCase(action)) {
			ps.setString(1, whorgid);
			ps.setString(2, goodscode);
		} else {
			ps.setString(1, gzid);
		}
		return ps.executeQuery();
	}
}
