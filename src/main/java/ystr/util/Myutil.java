package ystr.util;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 微信预约挂号的工具方法：分享二维码、排班日期与时段、距离、挂号单号
 */
public class Myutil {

	/**
	 * 生成分享的二维码：把参数 url 的内容写成 PNG 图片
	 */
	public static void qrCode(HttpServletRequest request, HttpServletResponse response) {
		String url = request.getParameter("url");
		try {
			// Set before writing, since the first bytes written commit the headers.
			response.setContentType("image/png");
			// Encodes a 300x300-pixel QR code.
			MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300), "png",
					response.getOutputStream());
		} catch (WriterException e) {
			// Errors are only printed; no error status is sent.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取第一个日期：键为 {MM-dd, yyyy-MM-dd}，返回 yyyy-MM-dd
	 */
	public static String getFirstKey(Map<String[], String> map) {
		for (String[] key : map.keySet()) {
			// Gives the first key in the map's iteration order, so only an ordered map gives a
			// meaningful "first". An empty map gives null.
			return key[1];
		}
		return null;
	}

	/**
	 * 班次的可预约时段（半小时一段）：1 上午 08:00-12:00，2 中午 14:00-17:00，3 晚上 18:00-21:00
	 */
	public static List<String> docWorkTime(String worktype) {
		List<String> times = new ArrayList<String>();
		int start = 0;
		int end = 0;
		// An unknown worktype leaves start and end at 0, so the list is empty.
		if ("1".equals(worktype)) {
			start = 8 * 60;
			end = 12 * 60;
		} else if ("2".equals(worktype)) {
			start = 14 * 60;
			end = 17 * 60;
		} else if ("3".equals(worktype)) {
			start = 18 * 60;
			end = 21 * 60;
		}
		for (int m = start; m < end; m += 30) {
			// worktype 2 runs 840 to 1020 minutes: six slots, "14:00-14:30" through "16:30-17:00".
			// worktype 1 gives eight slots.
			times.add(String.format("%02d:%02d-%02d:%02d", m / 60, m % 60, (m + 30) / 60, (m + 30) % 60));
		}
		return times;
	}

	/**
	 * 两个经纬度之间的球面距离（米）
	 */
	public static Double GetDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula. Arguments are longitude first, then latitude.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// 6378137 m is the WGS-84 equatorial radius.
		return s * 6378137;
	}

	/**
	 * 按 distance 由近到远排序，没有距离的排在最后
	 */
	public static JSONArray sortArray(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject o1, JSONObject o2) {
				// Collections.sort is stable, so equal distances keep their input order.
				return Double.compare(distance(o1), distance(o2));
			}
		});
		JSONArray result = new JSONArray();
		for (JSONObject o : list) {
			result.put(o);
		}
		return result;
	}

	private static double distance(JSONObject o) {
		Object d = o.opt("distance");
		// A missing or non-numeric distance, a numeric string included, sorts last.
		return d instanceof Number ? ((Number) d).doubleValue() : Double.MAX_VALUE;
	}

	/**
	 * 医生当天的挂号单号：日期 yyyyMMdd 加当天该医生的三位流水号
	 */
	public static String findMaxBillCode(String staffid, Date date) {
		Database dbc = null;
		String day = new SimpleDateFormat("yyyyMMdd").format(date);
		int code = 1;
		try {
			dbc = new Database();
			// The table stores dates as yyyy-MM-dd, while the bill code uses yyyyMMdd.
			String billCode = DBUtil.queryOne(dbc, "select max(billcode) from TreatReg where treatdoctid = ? and dates = ?",
					String.class, new Object[] {staffid, new SimpleDateFormat("yyyy-MM-dd").format(date)});
			if (billCode != null && billCode.startsWith(day)) {
				// A maximum of day+"041" gives day+"042". A suffix that is not a number throws
				// NumberFormatException, which is not caught here.
				code = Integer.parseInt(billCode.substring(day.length())) + 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (dbc != null) {
				dbc.close();
			}
		}
		// With no bill that day, or on a query error, the code is day+"001".
		return day + String.format("%03d", code);
	}
}
