/*
 * Converts XML text to a json-lib JSONObject: XMLSerializer parses it into a JSON value, which
 * fromObject wraps; main prints the result for a sample header-only message.
 */
package invoice.util;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

public class MyUtil {
	public static JSONObject xml2Json(String xml){
		XMLSerializer serializer = new XMLSerializer();
		JSON json = serializer.read(xml);
		return JSONObject.fromObject(json);
	}
	public static void main(String[] args) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><header><mark>0</mark><msg>认证不通过</msg><mx>TOKEN有误</mx></header></root>";
		System.out.println(xml2Json(xml));
	}
}
