package map;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;

/**
 * 百度地图驾车路线接口的替身（stand-in），/stub/map/*：由传来的坐标（纬度,经度）算球面距离，
 * 驾车时间按每小时 40 公里计；ak 须与设置 baidu.ak 相同，否则 status 为 200。
 * GET direction/v2/driving?origin=&destination=：{status, result:{routes:[{distance, duration}]}}
 * GET routematrix/v2/driving?origins=a|b&destinations=c|d：{status, result:[{distance:{text,value}, duration:{text,value}}]}，
 * 依次为每个起点到每个终点。
 */
public class BaiduMapServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject reply = new JSONObject();
		if (!Configuration.getProperty("baidu.ak", "").equals(request.getParameter("ak"))) {
			reply.put("status", 200);
			reply.put("message", "APP不存在，AK有误请检查再重试");
		} else if (request.getPathInfo().endsWith("routematrix/v2/driving")) {
			JSONArray result = new JSONArray();
			for (String from : request.getParameter("origins").split("\\|")) {
				for (String to : request.getParameter("destinations").split("\\|")) {
					long meters = distance(from, to);
					JSONObject item = new JSONObject();
					item.put("distance", value(meters, meters >= 1000 ? Math.round(meters / 100.0) / 10.0 + "公里" : meters + "米"));
					item.put("duration", value(meters * 90 / 1000, meters * 90 / 1000 / 60 + "分钟"));
					result.add(item);
				}
			}
			reply.put("status", 0);
			reply.put("result", result);
		} else {
			long meters = distance(request.getParameter("origin"), request.getParameter("destination"));
			JSONObject route = new JSONObject();
			route.put("distance", meters);
			route.put("duration", meters * 90 / 1000);
			JSONObject result = new JSONObject();
			result.put("routes", new JSONArray().fluentAdd(route));
			reply.put("status", 0);
			reply.put("result", result);
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(reply.toJSONString());
	}

	private static JSONObject value(long value, String text) {
		JSONObject item = new JSONObject();
		item.put("value", value);
		item.put("text", text);
		return item;
	}

	/** 两个“纬度,经度”之间的球面距离（米） */
	private static long distance(String from, String to) {
		// A missing or malformed coordinate throws here, so the request fails without a JSON
		// answer, unlike Baidu, which replies with a non-zero status.
		String[] a = from.split(",");
		String[] b = to.split(",");
		double lat1 = Math.toRadians(Double.parseDouble(a[0]));
		double lat2 = Math.toRadians(Double.parseDouble(b[0]));
		double dLng = Math.toRadians(Double.parseDouble(b[1]) - Double.parseDouble(a[1]));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
