/*
 * Supplies time strings for exports: the stored start time for each kind, with a fixed early
 * fallback, and the current time in two formats. Times given for file names rise strictly from one
 * call to the next within the process.
 */
package dallaRen;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * QuartzJob 所用的时间：各种类上次导出的截止时间，以及本次的时间。
 * 种类：0 = out（出库），1 = in（入库），2 = init（期初库存）。
 */
public class GetTime {

	/**
	 * The index order must match the kind numbers callers pass and the prefixes DMLUtil builds.
	 */
	static final String[] KINDS = { "out", "in", "init" };

	/** 从未导出过的种类从这个时间起导出全部数据 */
	static final String FIRST_TIME = "1900-01-01 00:00:00";

	/** 上一次为文件名给出的时间 */
	private static String lastNameTime = "";

	/** 该种类上次导出的截止时间（DMLUtil.saveTime 所存），作为存储过程的起始时间 */
	public static String getLastModifyTime(int kind) throws SQLException {
		String time = DMLUtil.getTime(kind);
		// A blank or missing stored value means no earlier export, so all data since FIRST_TIME is
		// taken; stored values are trimmed.
		return time == null || time.trim().isEmpty() ? FIRST_TIME : time.trim();
	}

	/**
	 * 现在的时间。fmt 0：yyyy-MM-dd HH:mm:ss，交给存储过程作截止时间，也由 DMLUtil.saveTime 存下；
	 * fmt 1：yyyyMMddHHmmss，用于文件名 k_种类_时间_发送方#1.xml。文件名只靠这个时间区分，
	 * 一次导出超过 5000 行时分批写出的文件若在同一秒内取名就会同名，后一批覆盖前一批，
	 * 所以 fmt 1 每次给出的值都晚于上一次（必要时等到下一秒）。
	 */
	public static synchronized String getNowTime(int fmt) throws InterruptedException {
		if (fmt != 1) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// Fixed-width yyyyMMddHHmmss strings sort lexically in time order, so this comparison
		// tells whether the clock has moved past the last name time.
		while (time.compareTo(lastNameTime) <= 0) {
			// Polls every 50 ms while holding the class lock, so concurrent callers also get
			// distinct seconds; if the clock is set back, the wait lasts until it catches up.
			Thread.sleep(50);
			time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		}
		// Kept only in memory, so after a restart the first name time is not compared with files
		// written earlier.
		lastNameTime = time;
		return time;
	}
}
