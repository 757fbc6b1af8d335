/*
 * Sends one Baidu driving route-matrix request from a fixed origin to thirty hardcoded points and
 * times it. The points are joined into a pipe-separated destinations string and added to the
 * request URL. The response is fetched with RequestUtil.sendGet, parsed as JSON and printed with
 * start, end and elapsed milliseconds.
 */
package route;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import route.bean.Point;
import route.util.RequestUtil;

public class Test2 {
	
	public static void main(String[] args) {
		// Sent as the ak query parameter, which identifies the caller to the API.
		String ak = "YOUR_BAIDU_AK";
		String url = "http://api.map.baidu.com/routematrix/v2/driving";// 规划图的API接口(百度api)
		String origins = "39.963728,116.283186";
		String requestUrl = "";
		String destinations = "";// 终点,都装在这个字符串中
		
		List<Point> list = new ArrayList<Point>();
		list.add(new Point("39.873859","116.501432"));
		list.add(new Point("39.711154","116.023054"));
		list.add(new Point("39.769411","116.219263"));
		list.add(new Point("39.694398","116.072327"));
		list.add(new Point("39.754863","116.567263"));
		list.add(new Point("39.876859","116.501432"));
		list.add(new Point("39.717154","116.023054"));
		list.add(new Point("39.768411","116.219263"));
		list.add(new Point("39.691398","116.072327"));
		list.add(new Point("39.752863","116.567263"));
		list.add(new Point("39.873859","116.501432"));
		list.add(new Point("39.714154","116.023054"));
		list.add(new Point("39.765411","116.219263"));
		list.add(new Point("39.696398","116.072327"));
		list.add(new Point("39.757863","116.567263"));
		list.add(new Point("39.878859","116.501432"));
		list.add(new Point("39.719154","116.023054"));
		list.add(new Point("39.769511","116.219263"));
		list.add(new Point("39.674398","116.072327"));
		list.add(new Point("39.764863","116.567263"));
		list.add(new Point("39.853859","116.501432"));
		list.add(new Point("39.741154","116.023054"));
		list.add(new Point("39.739411","116.219263"));
		list.add(new Point("39.624398","116.072327"));
		list.add(new Point("39.714863","116.567263"));
		list.add(new Point("39.873819","116.501432"));
		list.add(new Point("39.711124","116.023054"));
		list.add(new Point("39.769431","116.219263"));
		list.add(new Point("39.694348","116.072327"));
		list.add(new Point("39.754853","116.567263"));
		
		//组装destinations点。
		for (int i = 0; i < list.size(); i++) {
			Point point = list.get(i);
			// Each entry puts getLng() first and getLat() second, joined by a comma.
			String co = point.getLng() + "," + point.getLat();
			// The pipe is added after every entry but the last, so three points give "a|b|c" with
			// no trailing separator.
			if (i != list.size() - 1) {
				destinations += co + "|";
			} else {
				destinations += co;
			}
		}
		// Timing starts after the string is built, so the elapsed time covers only the request and
		// JSON parsing.
		long start = System.currentTimeMillis();
		System.out.println("开始时间:" + start);
		requestUrl = url + "?ak=" + ak + "&origins=" + origins + "&destinations=" + destinations + "&outPut=" + "json";
		
		// The org.json constructor throws JSONException if the body is not a JSON object, and
		// nothing here catches it, so main ends.
		JSONObject route = new JSONObject(RequestUtil.sendGet(requestUrl));
		long end = System.currentTimeMillis();
		System.out.println("结束时间:" + end);
		System.out.println("用时:" + (end-start)+"ms");
		System.out.println(route);
	}
}
