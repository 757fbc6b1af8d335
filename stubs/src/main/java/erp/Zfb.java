package erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import org.h2.tools.SimpleResultSet;

/**
 * 支付宝会员卡与糖护数据（zfb、cloud、local、belvavel）所调 ERP 存储过程的替身（stand-in），
 * 在 stubs/erp/zfb.sql 中以 CREATE ALIAS 登记。企业端的过程查会员（contactdoc）、把临时表 tmp_cardContact
 * 中的会员存入 contactdoc；云端的过程把临时表中的会员转入正式表 zfb_cardContact、取出要推送给企业端的数据。
 */
public class Zfb {

	/** 推送给企业端的会员各栏 */
	private static final String MEMBER = "gzid,entid,contactid,contact,mobile,zfb_userid,bizCardtype,IdxUUId";

	/** zfb_queryCard(手机, 模板)：该手机号的会员 */
	public static ResultSet queryCard(Connection conn, String mobile, String tempId) throws SQLException {
		return rows(conn, "contactid,contact", "select top 1 contactid, contact from contactdoc where mobile = ?", mobile);
	}

	/** zyClient_queryData(gzid, 类型, 手机, 模板)：0 该手机号的会员；1 糖护数据（gzid）中手机号对应的会员 */
	public static ResultSet clientQueryData(Connection conn, String gzid, int type, String mobile, String tempId)
			throws SQLException {
		if (type == 0) {
			return queryCard(conn, mobile, tempId);
		}
		return rows(conn, "contactid,contact", "select top 1 c.contactid, c.contact from tmp_tanghudoc t"
				+ " join contactdoc c on c.mobile = t.mobile where t.gzid = ?", gzid);
	}

	/** zfb_intoSystem(uuid, 会员号, 是否选项, 二维码)：企业端把收到的会员（uuid）存入 contactdoc */
	public static void intoSystem(Connection conn, String uuid, String contactid, int isXx, String idxuuid)
			throws SQLException {
		saveContact(conn, "uuid", uuid, contactid, idxuuid);
	}

	/** zyClient_saveData(gzid, 类型)：企业端把收到的会员（gzid）存入 contactdoc */
	public static void clientSaveData(Connection conn, String gzid, int type) throws SQLException {
		saveContact(conn, "gzid", gzid, null, null);
	}

	/** zfb_intoFormal(gzid)：云端把支付宝开卡的会员转入正式表 */
	public static void intoFormal(Connection conn, String gzid) throws SQLException {
		intoCloud(conn, gzid, "zfb");
	}

	/** zyCloud_execData(gzid, 类型)：0 支付宝开卡的会员，1 糖护名片对应的会员，转入正式表 */
	public static void cloudExecData(Connection conn, String gzid, int type) throws SQLException {
		intoCloud(conn, gzid, type == 0 ? "zfb" : "belvavel");
	}

	/** belvavel_intoCloud(gzid, 类型)：糖护名片对应的会员转入正式表 */
	public static void belvavelIntoCloud(Connection conn, String gzid, int type) throws SQLException {
		intoCloud(conn, gzid, "belvavel");
	}

	/** zfb_query(gzid, 表)：表中该会员，entid 换成企业自己的帐套号，没有会员号时为空串 */
	public static ResultSet query(Connection conn, String gzid, String table) throws SQLException {
		return rows(conn, MEMBER, "select top 1 t.gzid, coalesce(e.useentid, t.entid) entid, coalesce(t.contactid, '') contactid,"
				+ " t.contact, t.mobile, t.zfb_userid, t.bizCardtype, t.idxuuid IdxUUId from " + table + " t"
				+ " left join entdoc e on e.entid = t.entid where t.gzid = ?", gzid);
	}

	/** zyCloud_queryData(gzid, 类型)：0 正式表中支付宝开卡的会员；1 该批糖护数据（两种同列，没有的栏为空） */
	public static ResultSet cloudQueryData(Connection conn, String gzid, int type) throws SQLException {
		String columns = MEMBER + ",imei,open_id,name,sex,birth";
		if (type == 0) {
			return rows(conn, columns, "select top 1 gzid, entid, coalesce(contactid, '') contactid, contact, mobile,"
					+ " zfb_userid, bizCardtype, idxuuid IdxUUId from zfb_cardContact where gzid = ? and source = 'zfb'", gzid);
		}
		return rows(conn, columns, "select gzid, imei, open_id, name, sex, mobile, birth"
				+ " from tmp_tanghudoc where gzid = ?", gzid);
	}

	private static void intoCloud(Connection conn, String gzid, String source) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("insert into zfb_cardContact (gzid, source, entid, idxuuid,"
				+ " contactid, contact, mobile, zfb_userid, bizCardtype, thopenid) select top 1 gzid, ?, entid, idxuuid,"
				+ " contactid, contact, mobile, zfb_userid, bizCardtype, thopenid from tmp_cardContact where gzid = ?")) {
			ps.setString(1, source);
			ps.setString(2, gzid);
			ps.executeUpdate();
		}
	}

	/** 临时表中 列 = 值 的会员存入 contactdoc：会员号取参数、否则取临时表中的，都没有时新编一个；已有的会员更新 */
	private static void saveContact(Connection conn, String column, String value, String contactid, String idxuuid)
			throws SQLException {
		String[] row = new String[6];
		try (PreparedStatement ps = conn.prepareStatement("select top 1 contactid, contact, mobile, logogram, zfb_userid,"
				+ " idxuuid from tmp_cardContact where " + column + " = ?")) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return;
				}
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getString(i + 1);
				}
			}
		}
		String id = contactid != null && !contactid.isEmpty() ? contactid : row[0];
		if (id == null || id.isEmpty()) {
			try (ResultSet rs = conn.createStatement().executeQuery("select next value for zfb_contact_seq")) {
				rs.next();
				id = "ZFB" + rs.getLong(1);
			}
		}
		try (PreparedStatement ps = conn.prepareStatement("merge into contactdoc (contactid, contact, mobile, logogram,"
				+ " zfb_userid, idxuuid) key (contactid) values (?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, id);
			for (int i = 1; i < 5; i++) {
				ps.setString(i + 1, row[i]);
			}
			ps.setString(6, idxuuid != null ? idxuuid : row[5]);
			ps.executeUpdate();
		}
	}

	/** 查询结果按 columns 各栏（查询中没有的栏为空）给出；H2 先以 jdbc:columnlist:connection 调用一次，只为取得列名 */
	private static ResultSet rows(Connection conn, String columns, String sql, String arg) throws SQLException {
		String[] names = columns.split(",");
		SimpleResultSet result = new SimpleResultSet();
		for (String name : names) {
			result.addColumn(name, Types.VARCHAR, 300, 0);
		}
		if (conn.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
			return result;
		}
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, arg);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				Set<String> present = new HashSet<String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					present.add(meta.getColumnLabel(i).toLowerCase());
				}
				while (rs.next()) {
					Object[] row = new Object[names.length];
					for (int i = 0; i < names.length; i++) {
						row[i] = present.contains(names[i].toLowerCase()) ? rs.getString(names[i]) : null;
					}
					result.addRow(row);
				}
			}
		}
		return result;
	}
}
