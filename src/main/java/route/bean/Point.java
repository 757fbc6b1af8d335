/*
 * Mutable map point with coordinates kept as strings, a waybill code and an optional angle.
 */
package route.bean;

/**
 * 地点：纬度、经度、单号，及相对出发点的方位角
 */
public class Point {
	private String lat;
	private String lng;
	private String billcode;
	/**
	 * Boxed, so it stays null until setAngle runs; unboxing getAngle before then throws
	 * NullPointerException.
	 */
	private Double angle;

	public Point() {
	}

	public Point(String lat, String lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getBillcode() {
		return billcode;
	}

	public void setBillcode(String billcode) {
		this.billcode = billcode;
	}

	public Double getAngle() {
		return angle;
	}

	/**
	 * Takes a primitive, so once set the angle cannot be reset to null.
	 */
	public void setAngle(double angle) {
		this.angle = angle;
	}

	@Override
	public String toString() {
		return "Point [lat=" + lat + ", lng=" + lng + ", billcode=" + billcode + ", angle=" + angle + "]";
	}
}
