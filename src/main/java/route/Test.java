/*
 * Orders map points greedily by driving distance from a routing-matrix web service. countDistance
 * sends one origin with all remaining points as destinations, appends the nearest point to the
 * static sortResult, removes it from the input list and recurses. Recursion stops when the list is
 * empty or the service reports a non-zero status. The origin is reset to the same value in every
 * round, and results pile up across calls until emptySortResult clears them. list2Json turns a
 * point list into lng/lat objects.
 */
package route;

import java.util.ArrayList;
import java.util.List;

import com.artery.Configuration;

import org.json.JSONArray;
import org.json.JSONObject;

import route.bean.Point;
import route.util.RequestUtil;

public class Test {

	/**
	 * 用于存放，从起点开始的一个总的顺序排列
	 */
	private static List<Point> sortResult = new ArrayList<Point>();

	private static String origins = "";

	public static String getOrigins() {
		return origins;
	}

	public static void setOrigins(String origins) {
		Test.origins = origins;
	}

	public static void emptySortResult() {
		// Removing the list's own elements from itself empties it.
		sortResult.removeAll(sortResult);
	}

	public static void main(String[] args) {
		List<String> list = new ArrayList<String>();
		list.add("39.873859,116.501432");
		list.add("39.711154,116.023054");
		list.add("39.769411,116.219263");
		list.add("39.694398,116.072327");
		list.add("39.754863,116.567263");
	}

	/**
	 * 传入一个list集合，返回一个List集合，
	 * 每取出一个List集合的一个元素，就访问后面这个规划图API接口，
	 * 计算出所有数据距离矩阵，最后放入result集合中去最前面的一个元素
	 * 
	 * @param list
	 * @return
	 */
	public synchronized static List<Point> countDistance(List<Point> list) {
		// The key and base URL come from configuration, with defaults. Destinations are lat,lng
		// pairs joined by "|", so two points give "39.87,116.50|39.71,116.02".
		List<Double> distances = new ArrayList<Double>();
		String ak = Configuration.getProperty("baidu.ak", "YOUR_BAIDU_AK");
		String url = Configuration.getProperty("baidu.mapUrl", "http://api.map.baidu.com") + "/routematrix/v2/driving";// 规划图的API接口(百度api)
		String outPut = "json";
		String destinations = "";// 终点,都装在这个字符串中
		Test.setOrigins("39.963728,116.283186");
		String requestUrl = "";

		// An empty list ends the recursion and returns everything collected so far.
		if (list.size() == 0) {
			return sortResult;
		} else {
			for (int i = 0; i < list.size(); i++) {
				Point point = list.get(i);
				String co = point.getLat() + "," + point.getLng();
				if (i != list.size() - 1) {
					destinations += co + "|";
				} else {
					destinations += co;
				}
			}
		}
		requestUrl = url + "?ak=" + ak + "&origins=" + origins + "&destinations=" + destinations + "&outPut=" + outPut;
		// 1.百度返回的数据

		JSONObject route = RequestUtil.sendGet(requestUrl);
		
		// 2.此时可以根据status判断下，是否传参出现了问题
		if (route.getInt("status") == 0) {
			// Result entry i is matched to list element i, and its distance.value is what gets
			// compared.
			JSONArray result = route.getJSONArray("result");
			for(int i=0;i<result.length();i++){
				JSONObject jsonObject = result.getJSONObject(i);
				JSONObject distance = jsonObject.getJSONObject("distance");
				String text = distance.getString("text");
				double kiloMeters = distance.getDouble("value");
				distances.add(kiloMeters);
			}
			// Strict less-than keeps the first of several equal minimums.
			double min = distances.get(0);
			//记录最小距离的索引
			int index = 0;
			for(int i=0;i<distances.size();i++){
				if(distances.get(i) < min){
					min = distances.get(i);
					index = i;
				}
			}
			sortResult.add(list.get(index));
			list.remove(index);
			// Each round makes one request and removes one point, so recursion depth grows with
			// the list size.
			return countDistance(list);
		}else{
			// A non-zero status stops the rounds. Points chosen so far are returned, and the rest
			// stay in list.
			System.out.println(route);
			System.out.println("参数有误");
		}
		
		return sortResult;
	}

	/**
	 * 将List<Point> 转成Json
	 * @param list
	 */
	public static JSONArray list2Json(List<Point> list){
		// Writes lng and lat for each point in list order, then prints the array.
		JSONArray json = new JSONArray();
		for (Point point : list) {
			JSONObject jo = new JSONObject();
			jo.put("lng", point.getLng());
			jo.put("lat", point.getLat());
			json.put(jo);
		}
		System.out.println(json);
		return json;
	}
}
