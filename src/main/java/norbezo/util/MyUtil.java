/*
 * Small helpers: write text to a file under the configured log directory, copy a JSON object with
 * lowercased top-level keys, and format epoch milliseconds.
 */
package norbezo.util;

import com.artery.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class MyUtil {

  /**
   * 把报文写入日志目录（设置 logDir）下的文件
   * @param content 内容
   * @param fileName 文件名
   */
  public static void writeFile(String content, String fileName) {
    File dir = new File(Configuration.getProperty("logDir", "target/logs"));
    dir.mkdirs();
    // FileOutputStream without the append flag replaces any earlier file of the same name.
    try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)), "UTF-8")) {
      out.write(content);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * json的key转为小写
   * @param param
   * @return
   */
  public static JSONObject key2Lower(JSONObject param) {
    JSONObject result = new JSONObject();
    Iterator it = param.keys();
    while (it.hasNext()) {
      String key = (String) it.next();
      // Keys differing only in case collapse into one; the one iterated last wins, so Name and
      // NAME leave a single name entry.
      result.put(key.toLowerCase(), param.get(key));
    }
    return result;
  }

  /**
   * 毫秒数转为 yyyy-MM-dd HH:mm:ss
   * @param time
   * @return
   */
  public static String long2Date(long time) {
    // Uses the JVM default time zone.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
  }
}
