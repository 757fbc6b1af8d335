/*
 * Appends a timestamped, labelled entry to a per-interface log file, creating the directory first.
 */
package welneria.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.artery.Configuration;

/**
 * 接口日志：每个接口一个日志文件（目录取设置 logDir），按日期追加记录
 */
public class LogUtil {

	/**
	 * Synchronized on the class, so concurrent writers in one JVM do not interleave entries.
	 */
	public static synchronized void write2Io(String content, String label, String interfaceName) {
		File dir = new File(Configuration.getProperty("logDir", "target/logs"));
		dir.mkdirs();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The true flag appends; entries end with CRLF line breaks.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, interfaceName + ".log"), true), "UTF-8")) {
			out.write(now + " " + label + "\r\n" + content + "\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
