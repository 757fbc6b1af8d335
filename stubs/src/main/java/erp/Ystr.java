package erp;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ystr 所用 ERP 库函数与存储过程的替身（stand-in），在 stubs/erp/ystr.sql 中以 CREATE ALIAS 登记：
 * DATALENGTH(值)：SQL Server 的数据字节数（nvarchar/ntext 每字 2 字节），H2 没有这个函数（ystr.service.MainService 查医生时用）；
 * PF_USERSTAFF(userid, staffid, mobile, contact, gender, birthday, contactid)：员工录入的顾客是合伙人时（ystr.util.DMLUtil.useProc），
 * 为其建用户（userdoc）与人员（staffdoc，userorg 同录入员工 staffid 的企业、机构、科室），用户号、人员号即其会员号 contactid；已建过时不再建。
 */
public class Ystr {

	public static Integer datalength(String value) {
		return value == null ? null : value.getBytes(StandardCharsets.UTF_16LE).length;
	}

	public static void pfUserStaff(Connection conn, String userid, String staffid, String mobile, String contact, String gender,
			String birthday, String contactid) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("select 1 from userdoc where userid = ?")) {
			ps.setString(1, contactid);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					return;
				}
			}
		}
		update(conn, "insert into userdoc (userid, username, contactid, mobile, KK_ISYZ) values (?, ?, ?, ?, 'N')", contactid, contact,
				contactid, mobile);
		update(conn, "insert into staffdoc (entid, staffid, staffname, userid) select entid, ?, ?, ? from staffdoc where staffid = ?",
				contactid, contact, contactid, staffid);
		update(conn, "insert into userorg (entid, staffid, orgid, deptid) select entid, ?, orgid, deptid from userorg where staffid = ?",
				contactid, staffid);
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
