package erp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;

/**
 * ystr 所用 ERP 库函数与存储过程的替身（stand-in），在 stubs/erp/ystr.sql 中以 CREATE ALIAS 登记：
 * DATALENGTH(值)：SQL Server 的数据字节数（nvarchar/ntext 每字 2 字节），H2 没有这个函数（ystr.service.MainService 查医生时用）；
 * TO_DATE(文本, 格式)、MONTHS_BETWEEN(日期1, 日期2)：Oracle 的函数，H2 的 SQL Server 模式没有（ystr.util.DMLUtil 算会员年龄 floor(MONTHS_BETWEEN(sysdate, to_date(生日, 'yyyy-MM-dd'))/12)）；
 * 格式按 Java 的日期格式读（'yyyy-MM-dd' 两边同义）；月数照 Oracle：同一日或都是月末时为整数，否则零头按每月 31 天连同时刻算，为 NUMBER（BigDecimal），故 floor 后是整数。
 * PF_USERSTAFF(userid, staffid, mobile, contact, gender, birthday, contactid)：员工录入的顾客是合伙人时（ystr.util.DMLUtil.useProc），
 * 为其建用户（userdoc）与人员（staffdoc，userorg 同录入员工 staffid 的企业、机构、科室），用户号、人员号即其会员号 contactid；已建过时不再建。
 */
public class Ystr {

	public static Integer datalength(String value) {
		// Counts two bytes per UTF-16 unit for any string, unlike SQL Server, where varchar and
		// char values count bytes in their own code page.
		return value == null ? null : value.getBytes(StandardCharsets.UTF_16LE).length;
	}

	public static Timestamp toDate(String text, String format) throws ParseException {
		// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over into
		// the next one instead of raising an error as Oracle's TO_DATE does.
		return text == null ? null : new Timestamp(new SimpleDateFormat(format).parse(text).getTime());
	}

	public static BigDecimal monthsBetween(Timestamp date1, Timestamp date2) {
		LocalDateTime a = date1.toLocalDateTime();
		LocalDateTime b = date2.toLocalDateTime();
		BigDecimal months = BigDecimal.valueOf((a.getYear() - b.getYear()) * 12 + a.getMonthValue() - b.getMonthValue());
		if (a.getDayOfMonth() == b.getDayOfMonth() || a.toLocalDate().equals(a.toLocalDate().with(TemporalAdjusters.lastDayOfMonth()))
				&& b.toLocalDate().equals(b.toLocalDate().with(TemporalAdjusters.lastDayOfMonth()))) {
			return months;
		}
		long seconds = (a.getDayOfMonth() - b.getDayOfMonth()) * 86400L + a.toLocalTime().toSecondOfDay() - b.toLocalTime().toSecondOfDay();
		return months.add(BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(31 * 86400L), 20, RoundingMode.HALF_UP));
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
