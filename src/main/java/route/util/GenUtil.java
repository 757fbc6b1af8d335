/*
 * Orders destinations clockwise around a starting point and totals the driving route through them
 * in that order. sortLocation stores each point's compass bearing from the start on the point and
 * sorts by it, and countDistance then queries the Baidu driving-direction service once per leg of
 * the ordered list and sums the results.
 */
package route.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.artery.Configuration;

import org.json.JSONArray;
import org.json.JSONObject;

import route.bean.Point;

public class GenUtil {
	public static List<Point> sortLocation(Point start,List<Point> list){//根据出发点和地点集合计算出夹角，并且按照夹角对地点集合进行排序
		List<Point> result = new ArrayList<Point>();
		double startLat = Double.valueOf(start.getLat());
		double startLng = Double.valueOf(start.getLng());
		for(int i=0;i<list.size();i++){
			Point point = list.get(i);
			double lat = Double.valueOf(point.getLat());
			double lng = Double.valueOf(point.getLng());
			// Initial great-circle bearing from start to point: y and x are the east and north
			// components, so atan2 yields radians clockwise from north.
			double y = Math.sin(Math.toRadians(lng-startLng))*Math.cos(Math.toRadians(lat));
			double x = Math.cos(Math.toRadians(startLat))*Math.sin(Math.toRadians(lat))-Math.sin(Math.toRadians(startLat))*Math.cos(Math.toRadians(lat))*Math.cos(Math.toRadians(lng-startLng));
			double brng = Math.atan2(y, x);
			brng = Math.toDegrees(brng);
			// atan2 returns -180..180 degrees; shifting negatives, e.g. -90 to 270 (due west),
			// keeps every angle in [0, 360).
			if(brng<0){
				brng = 360 + brng;
			}
			// The angle is written onto the caller's Point objects, and the result list holds
			// those same objects.
			point.setAngle(brng);
			result.add(point);
		}
		// Ascending angle sweeps clockwise from north, so a point at 10 degrees comes before one
		// at 350.
		Collections.sort(result, new Comparator<Point>() {
			@Override
			public int compare(Point o1, Point o2) {
				return o1.getAngle().compareTo(o2.getAngle());
			}
		});
		return result;
	}
	
	public static int countDistance(Point start,List<Point> list){
		String ak = Configuration.getProperty("baidu.ak", "YOUR_BAIDU_AK");
		JSONObject distanceResult = new JSONObject();
		long distance = 0 ;
		long duration = 0;
		for(int i=0;i<list.size();i++){
			// The first leg starts at the start point, and each later leg runs from the previous
			// list point, giving list.size() requests in all.
			if(i==0){
				Point point = list.get(0);
				String url = Configuration.getProperty("baidu.mapUrl", "http://api.map.baidu.com")+"/direction/v2/driving?origin="+start.getLat()+","+start.getLng()+"&destination="+point.getLat()+","+point.getLng()+"&ak="+ak;
				distanceResult = RequestUtil.sendGet(url);
				// Only a status of 0 adds to the totals; any other leg is skipped, and only the
				// first returned route is counted.
				if(distanceResult.getInt("status")==0){
					JSONObject result = distanceResult.getJSONObject("result");
					JSONArray routes = result.getJSONArray("routes");
					distance += routes.getJSONObject(0).getLong("distance");
					duration += routes.getJSONObject(0).getLong("duration");
				}
			}else{
				Point point =  list.get(i-1);
				Point point2 =  list.get(i);
				String url = Configuration.getProperty("baidu.mapUrl", "http://api.map.baidu.com")+"/direction/v2/driving?origin="+point.getLat()+","+point.getLng()+"&destination="+point2.getLat()+","+point2.getLng()+"&ak="+ak;
				distanceResult = RequestUtil.sendGet(url);
				if(distanceResult.getInt("status")==0){
					JSONObject result = distanceResult.getJSONObject("result");
					JSONArray routes = result.getJSONArray("routes");
					distance += routes.getJSONObject(0).getLong("distance");
					duration += routes.getJSONObject(0).getLong("duration");
				}
			}
		}
		// Distance is in metres and duration in seconds, truncated by integer division, so 12500 m
		// prints as 12 km.
		System.out.println("本路线大约"+distance/1000+"公里,需耗时"+duration/60+"分钟");
		return 0;
	}
}
