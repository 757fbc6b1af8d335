/*
 * Helpers for the platform exchange. Stored-procedure rows become JSON and are packed with a send
 * time and a daily MD5 token into form parameters, which are POSTed URL-encoded. Log text is
 * appended to files. Most row queries delegate to garbeVia's DMLUtil; only queryProceOutOrder
 * reads a result set here.
 */
package ddjc.util;

import com.artery.Configuration;
import com.artery.db.Database;

import garbeVia.util.DMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 集采平台接口工具：日志、存储过程查询、表单POST、令牌
 * （readStreamParameter、isJson 与 garbeVia 的同名方法相同）
 */
public class Util extends garbeVia.util.Util {

    /**
     * 追加写入日志文件
     *
     * @param content 内容
     * @param path 文件路径
     */
    public static synchronized void write2Io(String content, String path) {
        File file = new File(path);
        // The parent is null for a bare name such as "log.txt", which is then written relative to
        // the working directory.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Append mode in UTF-8, and synchronized, so concurrent calls through this method do not
        // interleave their text.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            out.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用存储过程，结果作为发给集采平台的参数：第一个为 items（结果行的json数组），另有时间 t 和令牌 token
     *
     * @param sql 存储过程调用语句
     * @return List<NameValuePair>
     */
    public static List<NameValuePair> queryProce(String sql) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        // The procedure's rows are serialized once into items; t is the local send time, and token
        // is computed for the current date.
        params.add(new BasicNameValuePair("items", DMLUtil.queryProceOutOrderMx(sql).toString()));
        params.add(new BasicNameValuePair("t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        params.add(new BasicNameValuePair("token", buildToken()));
        return params;
    }

    /**
     * 以表单方式POST，返回应答文本
     *
     * @param url 地址
     * @param params 表单参数
     * @return String
     */
    public static String postWithParamsForString(String url, List<NameValuePair> params) throws IOException {
        // Each call uses a new client, closed in finally; IOExceptions propagate, unlike the query
        // helpers, which print them.
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            HttpPost post = new HttpPost(url);
            // Form-encoded in UTF-8 as items=...&t=...&token=..., with each value percent-encoded.
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // The body is read whatever the HTTP status.
            return EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
        } finally {
            client.close();
        }
    }

    /**
     * 调用存储过程，返回各行第一列（订单编号）
     *
     * @param sql 存储过程调用语句
     * @return JSONArray
     */
    public static JSONArray queryProceOutOrder(String sql) {
        JSONArray result = new JSONArray();
        Database dbc = null;
        try {
            dbc = new Database();
            // Runs sql as a callable statement and collects only column 1 of each row; for
            // example, two rows give ["A001","A002"].
            ResultSet res = dbc.getConnection().prepareCall(sql).executeQuery();
            while (res.next()) {
                result.put(res.getString(1));
            }
        } catch (SQLException e) {
            // SQL errors are printed, and the rows gathered so far are returned, possibly an empty
            // array.
            e.printStackTrace();
        } finally {
            if (dbc != null) {
                dbc.close();
            }
        }
        return result;
    }

    /** 出库单（主表）：各行的json数组 */
    public static JSONArray queryProceOutOrderHz(String sql) {
        // The same call as the detail and log queries; which rows come back depends only on the
        // sql passed in.
        return DMLUtil.queryProceOutOrderMx(sql);
    }

    /** 出库单明细：各行的json数组 */
    public static JSONArray queryProceOutOrderMx(String sql) {
        return DMLUtil.queryProceOutOrderMx(sql);
    }

    /** 运输信息：各行的json数组 */
    public static JSONArray queryProceOutOrderLog(String sql) {
        return DMLUtil.queryProceOutOrderMx(sql);
    }

    /** 货品资质：一行的json */
    public static JSONObject queryAnnexHz(String sql) {
        // Returns the single JSON object from DMLUtil.queryProceOutOrderHz, not an array.
        return DMLUtil.queryProceOutOrderHz(sql);
    }

    /** 资质附件：各行的json数组 */
    public static JSONArray queryAnnexMx(String sql) {
        return DMLUtil.queryProceOutOrderMx(sql);
    }

    /**
     * 集采平台令牌：md5(密钥 ddjc.secret + 当天日期yyyyMMdd)
     *
     * @return String
     */
    public static String buildToken() {
        // md5Hex gives 32 lowercase hex digits. The token stays the same for a whole local
        // calendar day and changes when the yyyyMMdd date changes.
        return DigestUtils.md5Hex(Configuration.getProperty("ddjc.secret", "") + new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }
}
