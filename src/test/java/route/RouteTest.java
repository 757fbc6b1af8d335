/*
 * Checks the route module: the route.test1 page, GenUtil.sortLocation ordering points by bearing
 * around a start, and distances worked out through GenUtil.countDistance and route.Test. Points
 * carry their label in billcode, and billcodes() joins the labels so that an order can be compared
 * as text.
 */
package route;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

import route.bean.Point;
import route.util.GenUtil;
import support.Program;

class RouteTest {

	private static Point point(String lat, String lng, String billcode) {
		Point p = new Point(lat, lng);
		p.setBillcode(billcode);
		return p;
	}

	/**
	 * Joins labels with single spaces and trims the trailing one; an empty list gives an empty
	 * string.
	 */
	private static String billcodes(List<Point> points) {
		StringBuilder s = new StringBuilder();
		for (Point p : points) {
			s.append(p.getBillcode()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	void theRoutePageShowsTheRequestedType() throws Exception {
		// The type parameter is UTF-8 percent-encoded 配送, and the page must echo it in the type
		// span.
		String page = Program.post("/formservice?service=route.test1&type=%E9%85%8D%E9%80%81", "");
		assertTrue(page.contains("<span id=\"type\">配送</span>"), page);
	}

	@Test
	void placesAreOrderedByBearingFromTheStart() {
		Point start = new Point("39.90", "116.40");
		List<Point> sorted = GenUtil.sortLocation(start, new ArrayList<Point>(Arrays.asList(
				point("39.90", "116.30", "西"), point("40.00", "116.40", "北"), point("39.80", "116.40", "南"), point("39.90", "116.50", "东"))));
		// 按夹角排成一圈：相对的两个方向隔着一个
		String order = billcodes(sorted) + " " + billcodes(sorted);
		// Doubling the string lets a match wrap past the end, so the check holds wherever the
		// circle starts.
		assertTrue(order.matches(".*北 . 南.*") && order.matches(".*东 . 西.*"), order);
	}

	@Test
	void placesAreOrderedClockwiseFromNorth() {
		List<Point> sorted = GenUtil.sortLocation(new Point("39.90", "116.40"), new ArrayList<Point>(Arrays.asList(
				point("39.90", "116.30", "西"), point("39.80", "116.40", "南"), point("39.90", "116.50", "东"), point("40.00", "116.40", "北"))));
		// Even with the points given in a different input order, the result starts at north and
		// goes clockwise.
		assertEquals("北 东 南 西", billcodes(sorted));
	}

	@Test
	void distancesComeFromTheMapService() throws Exception {
		// Called only for its side effects; the returned address is discarded.
		Program.url("/");
		// countDistance prints its result instead of returning it, so System.out is swapped for a
		// buffer and restored in finally even if the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			GenUtil.countDistance(new Point("39.90", "116.40"), Arrays.asList(point("40.00", "116.40", "A"), point("40.10", "116.40", "B")));
		} finally {
			System.setOut(out);
		}
		// The route covers 0.2 degrees of latitude in all, two legs of about 11 km each, hence
		// roughly 22 km.
		assertTrue(printed.toString("UTF-8").contains("本路线大约22公里"), printed.toString("UTF-8"));

		route.Test.emptySortResult();
		List<Point> nearest = route.Test.countDistance(new ArrayList<Point>(Arrays.asList(
				point("40.30", "116.28", "远"), point("39.97", "116.29", "近"), point("40.10", "116.28", "中"))));
		// The points come back nearest first: 近 at 39.97, then 中 at 40.10, then 远 at 40.30.
		assertEquals("近 中 远", billcodes(nearest));
		JSONArray json = route.Test.list2Json(nearest);
		// list2Json keeps lat as the string given, 39.97.
		assertEquals("39.97", json.getJSONObject(0).getString("lat"));
	}
}
