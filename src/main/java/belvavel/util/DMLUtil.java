package belvavel.util;

import cloud.zaltalio.ZaltaLio;

/**
 * 糖护数据的库操作：取表结构、存临时表、调存储过程，沿用 local.util.DMLUtil
 */
public class DMLUtil extends local.util.DMLUtil {

	/**
	 * 调用存储过程，以json数组文本返回每一行结果（同 ZaltaLio.callQueryProcedureTh）
	 * @param sql
	 * @param gzid 工作id
	 * @param type 第几个循环
	 */
	public static String useProQuery(String sql, String gzid, int type) {
		return new ZaltaLio().callQueryProcedureTh(sql, gzid, type).toString();
	}
}
