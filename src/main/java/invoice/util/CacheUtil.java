/*
 * Static holder for one code string, shared JVM-wide, null until set.
 */
package invoice.util;

/**
 * 缓存工具类
 */
public class CacheUtil {
	
	private static String kpm;

	
	public static String getKpm() {
		return kpm;
	}

	public static void setKpm(String kpm) {
		CacheUtil.kpm = kpm;
	}
	
}
