/*
 * Builds a start point and a list of stops from a fixed JSON text, sorts the stops with
 * GenUtil.sortLocation and prints the result. test1 first copies the "type" request parameter into
 * a request attribute and forwards to Route.jsp, then parses and sorts. The static main also
 * passes the sorted list to GenUtil.countDistance.
 */
package route.main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import route.bean.Point;
import route.util.GenUtil;

public class Main {

	public void test1(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{//jsp页面向服务器返回的数据,其中start表示出发点,location表示集合点，
		List<Point> list = new ArrayList<Point>();
		// getParameter gives null when the request has no "type" parameter, and that null is then
		// stored as the attribute.
		String type = request.getParameter("type");
		request.setAttribute("type", type);
		RequestDispatcher rd = request.getRequestDispatcher("zy/jsp/Route.jsp");
		rd.forward(request, response);
		// The text holds a "start" object with lat and lng, and a "locations" array of three
		// objects that each have lat, lng and billcode; getDouble and getString throw
		// JSONException if a key is missing.
		String result = "{\"start\": {\"lat\":39.963728,\"lng\": 116.283186},\"locations\": [{\"lat\": 39.769853,\"lng\": 116.219502,\"billcode\": \"地铁长阳站\"},{\"lat\": 39.873848,\"lng\":116.501366,\"billcode\": \"欢乐谷\"},{\"lat\": 40.134459,\"lng\":116.580853,\"billcode\": \"顺义集散中心\"}]}";
		JSONObject resultJSON = new JSONObject(result);
		JSONObject startJSON = resultJSON.getJSONObject("start");
		Point start = new Point();
		// Concatenating with "" turns the double into its string form, so 39.963728 is stored as
		// "39.963728".
		start.setLat(""+startJSON.getDouble("lat"));
		start.setLng(""+startJSON.getDouble("lng"));
		JSONArray locations = resultJSON.getJSONArray("locations");
		for(int  i=0;i<locations.length();i++){
			JSONObject each = locations.getJSONObject(i);
			Point point = new Point();
			point.setLat(""+each.getDouble("lat"));
			point.setLng(""+each.getDouble("lng"));
			point.setBillcode(each.getString("billcode"));
			list.add(point);
		}
		List<Point> sortResult = GenUtil.sortLocation(start, list);
		System.out.println(sortResult);
	}
	public static void main(String[] args) {
		List<Point> list = new ArrayList<Point>();
		String result = "{\"start\": {\"lat\":39.963728,\"lng\": 116.283186},\"locations\": [{\"lat\": 39.769853,\"lng\": 116.219502,\"billcode\": \"地铁长阳站\"},{\"lat\": 39.873848,\"lng\":116.501366,\"billcode\": \"欢乐谷\"},{\"lat\": 40.134459,\"lng\":116.580853,\"billcode\": \"顺义集散中心\"}]}";
		JSONObject resultJSON = new JSONObject(result);
		JSONObject startJSON = resultJSON.getJSONObject("start");
		Point start = new Point();
		start.setLat(""+startJSON.getDouble("lat"));
		start.setLng(""+startJSON.getDouble("lng"));
		JSONArray locations = resultJSON.getJSONArray("locations");
		for(int  i=0;i<locations.length();i++){
			JSONObject each = locations.getJSONObject(i);
			Point point = new Point();
			point.setLat(""+each.getDouble("lat"));
			point.setLng(""+each.getDouble("lng"));
			point.setBillcode(each.getString("billcode"));
			list.add(point);
		}
		// The start point goes in apart from the list, so it is never one of the sorted stops.
		List<Point> sortResult = GenUtil.sortLocation(start, list);
		System.out.println(sortResult);
		// The sorted order, not the JSON order, is what reaches countDistance, so this call has to
		// come after sortLocation.
		GenUtil.countDistance(start, sortResult);
	}
}
