/*
 * Receives uploads in which each file part is stored as an attachment and the form fields become
 * one row of the table named by belvavel.tmpTable, keyed by a fresh UUID (gzid). When data_type is
 * "6", dataRec goes on to post the result of a stored-procedure query to a contact service, stages
 * that service's JSON reply into tmp_cardContact and runs a stored procedure with the same gzid.
 * queryContact handles the service side: it stores each posted JSON object into tmp_tanghudoc and
 * answers with a stored-procedure result. Each insert keeps only the JSON or form keys whose
 * upper-cased name appears in the column list that DMLUtil.findTableJg returns.
 */
package belvavel.main;

import com.artery.Configuration;
import com.artery.db.Database;
import com.artery.form.services.Attachment;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONArray;
import org.json.JSONObject;

import belvavel.util.DMLUtil;
import zfb.util.HttpUtil;
import welneria.util.LogUtil;

/**
 * 糖护数据接收类
 */
public class BelvaVel {
	private static final String TEMP_PATH = "C:/";

	/**
	 * The JSON reply's "state" is "fail" for a non-multipart request, "ok" or "error" depending on
	 * the inserted row count, or the exception text when anything in the try block throws.
	 */
	public void dataRec(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject result = new JSONObject();
		PrintWriter out = null;

		// 判断同传过来的数据是不是二进制类型
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (!isMultipart) {
			out = response.getWriter();
			System.out.println("不是文件上传");
			result.put("state", "fail");
			out.write(result.toString());
			out.flush();
			out.close();
			return;
		}

		// 1、创建一个DiskFileItemFactory工厂
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// 创建文件上传解析器
		ServletFileUpload fileUpload = new ServletFileUpload(factory);

		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		try {
			out = response.getWriter();
			JSONObject execParam = new JSONObject();
			// 数据存表
			// 解析request请求(这个方法很厉害，把上传的所有信息解析删分开，文件是文件流，非文件是字符串)
			List<FileItem> items = fileUpload.parseRequest(request);
			LogUtil.write2Io(items.toString(), "糖护", "糖护日志");
			// i counts the columns appended so far, so only the first column is written without a
			// leading comma.
			int i = 0;
			StringBuilder flds = new StringBuilder();
			StringBuilder vals = new StringBuilder();
			String tableName = Configuration.getProperty("belvavel.tmpTable");
			// Stays 0 when no file part arrives or file2Attr fails; with several file parts only
			// the id of the last one is kept.
			int attachId = 0;
			for (FileItem item : items) {
				if (!item.isFormField()) { // 判断是否是字符串类型的参数
					// 说明当前获取的FileItem对象是二进流文件
					bis = new BufferedInputStream(item.getInputStream());
					// 写入到file,获取id
					attachId = file2Attr(bis, item.getName(), item.getSize());
					LogUtil.write2Io("文件" + item.getName() + "已上传,附件id为" + attachId, "糖护", "糖护日志");
				} else {
					// 说明当前获取的FileItem对象是字符串参数
					String key = item.getFieldName();
					// The incoming field "delete" is stored under the column name "deleted".
					if ("delete".equals(key)) {
						key = "deleted";
					}
					String value = "";
					if ("time".equals(key)) {
						// 时间戳处理
						value = item.getString("utf-8");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 要转换的时间格式
						// The field carries epoch seconds; appending "000" turns them into
						// milliseconds without arithmetic, e.g. "1700000000" becomes
						// 1700000000000, formatted in the JVM's default time zone.
						value = sdf.format(new Date(Long.valueOf(value + "000")));
					} else if ("other_data".equals(key)) {
						// unicode转中文
						value = item.getString("utf-8");
						value = unicode2Cn(value);
					} else if ("birth".equals(key)) {	//会员生日
						value = item.getString("utf-8");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 要转换的时间格式
						// Same seconds-to-milliseconds trick as for time, but only the date part
						// is kept.
						value = sdf.format(new Date(Long.valueOf(value + "000")));
					} else {
						value = item.getString("utf-8");
					}

					// 把json写到execParam内
					execParam.put(key, value);
					// 插入数据库表中
					List<String> columNames = DMLUtil.findTableJg(tableName);
					// The column list is fetched again for every field and compared with the
					// upper-cased key, so it must hold upper-case names; fields that match no
					// column are still kept in execParam.
					if (columNames.contains(key.toUpperCase())) {
						if (i == 0) {
							flds.append(key);
							// Doubling single quotes keeps the value inside the SQL string
							// literal, e.g. O'Neil is written as 'O''Neil'.
							vals.append("'" + value.replace("'", "''") + "'");
							i++;
						} else {
							flds.append("," + key);
							vals.append(",'" + value.replace("'", "''") + "'");
							i++;
						}
					}

				}

			}
			// 生成表记录的主键
			UUID uuid = UUID.randomUUID();
			// The same gzid later identifies this row to the stored procedures in the data_type 6
			// step.
			String gzid = uuid.toString();

			// 插入数据库表
			String sql = "";
			// The annexid column is only added when an attachment id was obtained.
			if (attachId == 0) {
				sql = "insert into " + tableName + "(gzid," + flds.toString() + ") values('" + gzid + "',"
						+ vals.toString() + ")";
			} else {
				sql = "insert into " + tableName + "(gzid,annexid," + flds.toString() + ") values('" + gzid + "'," + "'"
						+ attachId + "'," + vals.toString() + ")";
			}
			int rows = DMLUtil.saveTmpContact(sql);
			if (rows != 0) {
				result.put("state", "ok");
				LogUtil.write2Io("数据保存成功", "DB", "糖护日志");
			} else {
				result.put("state", "error");
				LogUtil.write2Io("数据保存失败", "DB", "糖护日志");
			}
			System.out.println(result);
			out.write(result.toString());
			out.flush();

			// 查询会员
			String contactUrl = Configuration.getProperty("belvavel.contactUrl", "http://203.0.113.10:8080/formservice?service=belvavel.queryContact");
			// getString throws when no data_type field was sent; the catch below then replaces the
			// reply state with the exception text.
			if ("6".equals(execParam.getString("data_type"))) {
				// 包含关键字
				// 获取参数，调用接口
				request.setCharacterEncoding("UTF-8");
				String querySql = "{call zyCloud_queryData(?,?)}";
				// The procedure is called with the gzid and the loop number 1; its string result
				// is the body posted to the contact service.
				String param = DMLUtil.useProQuery(querySql, gzid, 1); // 需要工作id和第几个循环
				// 调用接口获取dxid
				String queryResult = HttpUtil.httpPost(contactUrl, param.toString());
				// 插入临时表
				JSONObject queryResultJSON = new JSONObject(queryResult);
				List<String> columNames = DMLUtil.findTableJg("tmp_cardContact");
				// 开始拼sql字符串
				flds = new StringBuilder();
				vals = new StringBuilder();
				// Only reply keys that match columns of tmp_cardContact are copied, with the same
				// quoting as above.
				Iterator<String> it = queryResultJSON.keys();
				i = 0;
				while (it.hasNext()) {
					String key = it.next().trim();
					String value = queryResultJSON.getString(key).trim();
					if (columNames.contains(key.toUpperCase())) {
						if (i == 0) {
							flds.append(key);
							vals.append("'" + value.replace("'", "''") + "'");
							i++;
						} else {
							flds.append("," + key);
							vals.append(",'" + value.replace("'", "''") + "'");
							i++;
						}
					}
				}

				// 插入数据库,存到临时表
				String saveSql = "insert into tmp_cardContact (" + flds.toString() + ") values(" + vals.toString()
						+ ")";
				DMLUtil.saveTmpContact(saveSql);

				// 调用存储过程执行
				String execSql = "{call belvavel_intoCloud(?,?)}";
				// Runs only after the staging insert, so the procedure can read the staged row for
				// this gzid.
				DMLUtil.saveInfoProcClient(execSql, gzid, 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.write2Io("内部错误:" + e.toString(), "内部", "糖护日志");
			result.put("state", e.toString());
			out.write(result.toString());
			out.flush();
		} finally {
			// 释放资源
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The writer is closed here, so nothing can be written to the response after dataRec
			// returns.
			if (out != null) {
				out.close();
			}
		}

	}

	public String transData(HttpServletRequest request, HttpServletResponse response) {
		System.out.println("接收糖护数据");
		// The body is only printed; the method always returns null.
		String info = HttpUtil.readRequest(request);
		System.out.println(info);
		return null;
	}

	/**
	 * 
	 * <b>function:</b> 接收会员手机号码
	 * 
	 * @param request
	 * @param response
	 */
	public void queryContact(HttpServletRequest request, HttpServletResponse response) {
		System.out.println("接收会员手机号");

		// Setting the encoding before getWriter makes the Chinese values in the reply come out as
		// UTF-8.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = null;
		JSONObject queryInfo = new JSONObject();
		try {
			out = response.getWriter();
			String info = HttpUtil.readRequest(request);
			// The body must be a JSON array of objects, each with a "sex" field; the first object
			// must also carry "gzid" and "open_id".
			JSONArray infoArray = new JSONArray(info);
			for (int i = 0; i < infoArray.length(); i++) {
				JSONObject infoJSON = infoArray.getJSONObject(i);
				String gender = infoJSON.getString("sex");
				// Only 男 and 女 are mapped to M and F; any other value is stored as sent.
				if ("男".equals(gender)) {
					gender = "M";
				} else if ("女".equals(gender)) {
					gender = "F";
				}
				infoJSON.put("sex", gender);
				int j = 0;
				List<String> columNames = DMLUtil.findTableJg("tmp_tanghudoc");
				StringBuilder flds = new StringBuilder();
				StringBuilder vals = new StringBuilder();
				Iterator<String> it = infoJSON.keys();
				while (it.hasNext()) {
					String key = it.next().trim();
					// getString throws for non-string values, so every field of each object must
					// be a JSON string.
					String value = infoJSON.getString(key).trim();
					if (columNames.contains(key.toUpperCase())) {
						if (j == 0) {
							flds.append(key);
							vals.append("'" + value.replace("'", "''") + "'");
							j++;
						} else {
							flds.append("," + key);
							vals.append(",'" + value.replace("'", "''") + "'");
							j++;
						}
					}
				}

				// 插入数据库,存到临时表
				String saveSql = "insert into tmp_tanghudoc (" + flds.toString() + ") values(" + vals.toString() + ")";

				DMLUtil.saveTmpContact(saveSql);
			}
			// 调用存储过程执行

			String sql = "{call zyClient_queryData(?,?,?,?)}";
			// Only the first object's gzid is used for the query; an empty array makes
			// getJSONObject(0) throw a JSONException, which this method does not catch.
			queryInfo = DMLUtil.queryProc(sql, infoArray.getJSONObject(0).getString("gzid"), 1, null, null);
			queryInfo.put("errcode", 0);
			queryInfo.put("thopenid", infoArray.getJSONObject(0).getString("open_id"));
			queryInfo.put("gzid", infoArray.getJSONObject(0).getString("gzid"));

			out.write(queryInfo.toString());
			out.flush();

		} catch (IOException e) {
			queryInfo.put("errcode", 0);
			queryInfo.put("errMsg", e.toString());
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * unicode转中文
	 * 
	 * @param str
	 * @return
	 */
	public static String unicode2Cn(String str) {
		// Group 1 is the whole escape (a literal backslash, u, four hex digits) and group 2 is the
		// hex digits alone.
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}

	/**
	 * 接收糖护文件上传，写入附件表
	 * 
	 * @param in
	 * @param fileName
	 * @param size
	 * @return
	 */
	public static int file2Attr(InputStream in, String fileName, long size) {
		Database dbc = null;
		// This fixed entid is passed both to the storage-place lookup and to writeStream.
		String entid = "00000000000";
		int id = 0;
		try {
			dbc = new Database();
			Attachment attachment = new Attachment();
			Attachment.Place place = Attachment.getCurrentPlace(dbc, entid);
			// writeStream returns the new attachment id; on any exception id stays 0, which
			// dataRec reads as no attachment.
			id = attachment.writeStream(place, in, fileName, dbc, "undefined", "undefined", entid, size, false, null);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is closed whether or not the write succeeded.
			if (dbc != null) {
				dbc.close();
			}
		}
		return id;
	}

	/**
	 * 测试
	 * 
	 * @param request
	 * @param response
	 */
	public void test1(HttpServletRequest request, HttpServletResponse response) {
	}

	/**
	 * Runs the data_type 6 chain by hand for a fixed gzid, but finishes with zyCloud_execData
	 * instead of belvavel_intoCloud.
	 */
	public static void main(String[] args) throws IOException {
		String url = "http://203.0.113.10:8080/formservice?service=belvavel.queryContact";
		String gzid = "f742c561-d1b9-4cf8-840b-4f92daa3a347";
		// 获取参数，调用接口
		String querySql = "{call zyCloud_queryData(?,?)}";
		String result = DMLUtil.useProQuery(querySql, gzid, 1); // 需要工作id和第几个循环
		// 调用接口获取dxid
		String queryResult = HttpUtil.httpPost(url, result.toString());
		// 插入临时表
		JSONObject queryResultJSON = new JSONObject(queryResult);

		List<String> columNames = DMLUtil.findTableJg("tmp_cardContact");
		// 开始拼sql字符串
		StringBuilder flds = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		Iterator<String> it = queryResultJSON.keys();
		int i = 0;
		while (it.hasNext()) {
			String key = it.next().trim();
			// get().toString() accepts numbers and other non-string values, unlike getString in
			// dataRec.
			String value = queryResultJSON.get(key).toString().trim();
			if (columNames.contains(key.toUpperCase())) {
				if (i == 0) {
					flds.append(key);
					vals.append("'" + value.replace("'", "''") + "'");
					i++;
				} else {
					flds.append("," + key);
					vals.append(",'" + value.replace("'", "''") + "'");
					i++;
				}
			}
		}

		// 插入数据库,存到临时表
		String saveSql = "insert into tmp_cardContact (" + flds.toString() + ") values(" + vals.toString() + ")";
		DMLUtil.saveTmpContact(saveSql);

		// 调用存储过程执行
		String sql = "{call zyCloud_execData(?,?)}";
		// The gzid here is read from the service reply, not from the local variable.
		DMLUtil.saveInfoProcClient(sql, queryResultJSON.getString("gzid"), 1);
	}
}
