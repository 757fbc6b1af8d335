/*
 * Builds an SF Express "OrderService" XML request from an order's stored data, sends it with the
 * order's client code and check word through CallExpressServiceTools, and returns the response
 * after XMLUtil.xml2Json has converted it. Each value is read from a JSON record that
 * DMLUtil.findWaybillParam loads for the bill code, and xmlEscape escapes each value before it
 * goes into the XML.
 */
package weldatra;

import milavan.util.XMLUtil;

import com.sf.csim.express.service.CallExpressServiceTools;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SFGetWaybill {
	public static String getWaybill(String billcode) throws Exception {
		// The record must hold an "orderMt" object and a "wayBillInfo" array, because
		// getJSONObject and getJSONArray throw JSONException when a key is missing, so the method
		// stops before any request is sent.
		JSONObject orderInfo = DMLUtil.findWaybillParam(billcode);
		JSONObject orderMt = orderInfo.getJSONObject("orderMt");
		JSONArray wayBillInfo = orderInfo.getJSONArray("wayBillInfo");

		// The endpoint, customer id, client code and check word are read from the order record,
		// not from fixed settings. The client code appears both in the Head element and as an
		// argument to the call.
		String reqURL = orderMt.getString("sfapiurl");
		String custid = orderMt.getString("sfcustid");
		String clientCode = orderMt.getString("sfclientcode");
		String checkword = orderMt.getString("sfcheckword");

		StringBuilder sb = new StringBuilder();
		// The Order start tag is spread over many appends, and each fragment starts with spaces so
		// its attributes stay apart from the previous one. The tag stays open until the lone ">"
		// is appended.
		sb.append("<Request service=\"OrderService\" lang=\"cn_ZH\">");
		sb.append("  <Head>" + xmlEscape(clientCode) + "</Head>");
		sb.append("  <Body>");
		sb.append("    <Order orderid=\"" + xmlEscape(orderMt.getString("orderid")) + "\" j_company=\""
				+ xmlEscape(orderMt.getString("j_company")) + "\" j_contact=\"" + xmlEscape(orderMt.getString("j_contact")) + "\"");
		sb.append("     j_tel=\"" + xmlEscape(orderMt.getString("j_tel")) + "\" j_mobile=\"" + xmlEscape(orderMt.getString("j_mobile"))
				+ "\" j_province=\"" + xmlEscape(orderMt.getString("j_province")) + "\"");
		sb.append("     j_city=\"" + xmlEscape(orderMt.getString("j_city")) + "\" j_county=\"" + xmlEscape(orderMt.getString("j_county"))
				+ "\" j_address=\"" + xmlEscape(orderMt.getString("j_address")) + "\"");
		sb.append("     d_company=\"" + xmlEscape(orderMt.getString("d_company")) + "\" d_contact=\""
				+ xmlEscape(orderMt.getString("d_contact")) + "\" d_tel=\"" + xmlEscape(orderMt.getString("d_tel")) + "\"");
		sb.append("     d_mobile=\"" + xmlEscape(orderMt.getString("d_mobile")) + "\" d_province=\""
				+ xmlEscape(orderMt.getString("d_province")) + "\" d_city=\"" + xmlEscape(orderMt.getString("d_city")) + "\"");
		sb.append("     d_county=\"" + xmlEscape(orderMt.getString("d_county")) + "\" d_address=\""
				+ xmlEscape(orderMt.getString("d_address")) + "\" custid=\"" + xmlEscape(custid) + "\" pay_method=\""
				+ xmlEscape(orderMt.getString("pay_method")) + "\"");
		sb.append("     express_type=\"" + xmlEscape(orderMt.getString("express_type")) + "\" parcel_quantity=\""
				+ xmlEscape(orderMt.getString("parcel_quantity")) + "\" cargo_length=\"" + xmlEscape(orderMt.getString("cargo_length"))
				+ "\"");
		sb.append("     cargo_width=\"" + xmlEscape(orderMt.getString("cargo_width")) + "\" cargo_height=\""
				+ xmlEscape(orderMt.getString("cargo_height")) + "\" volume=\"" + xmlEscape(orderMt.getString("volume")) + "\"");
		sb.append("     cargo_total_weight=\"" + xmlEscape(orderMt.getString("cargo_total_weight")) + "\" sendstarttime=\""
				+ xmlEscape(orderMt.getString("sendstarttime")) + "\" is_docall=\"" + xmlEscape(orderMt.getString("is_docall")) + "\"");
		// temp_range is the only order attribute read with optString, which gives "" when the key
		// is absent. Every getString attribute must be present, or JSONException is thrown.
		sb.append("     need_return_tracking_no=\"" + xmlEscape(orderMt.getString("need_return_tracking_no"))
				+ "\" return_tracking=\"" + xmlEscape(orderMt.getString("return_tracking")) + "\" temp_range=\""
				+ xmlEscape(orderMt.optString("temp_range")) + "\"");
		sb.append("     remark=\"" + xmlEscape(orderMt.getString("remark")) + "\" oneself_pickup_flg=\""
				+ xmlEscape(orderMt.getString("oneself_pickup_flg")) + "\"");
		sb.append("     special_delivery_type_code=\"" + xmlEscape(orderMt.getString("special_delivery_type_code"))
				+ "\" special_delivery_value=\"" + xmlEscape(orderMt.getString("special_delivery_value")) + "\" realname_num=\""
				+ xmlEscape(orderMt.getString("realname_num")) + "\"");
		sb.append("     routelabelForReturn=\"" + xmlEscape(orderMt.getString("routelabelforreturn")) + "\" routelabelService=\""
				+ xmlEscape(orderMt.getString("routelabelservice")) + "\" is_unified_waybill_no=\""
				+ xmlEscape(orderMt.getString("is_unified_waybill_no")) + "\"");
		// This closes the Order start tag, so the Cargo and AddedService children must be appended
		// after it.
		sb.append("     >");
		// Only the first wayBillInfo entry's items are sent, and any later entries are ignored. An
		// empty wayBillInfo array throws here.
		JSONArray items = wayBillInfo.getJSONObject(0).getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject each = items.getJSONObject(i);
			sb.append("    <Cargo name=\"" + xmlEscape(each.getString("name")) + "\" count=\"" + xmlEscape(each.getString("count")) + "\"/>");
		}
		// "addedservice" is optional. Each of its objects becomes one AddedService element with
		// one attribute per key, in the order the key iterator returns them. For example,
		// {"name":"COD","value":"100"} gives <AddedService name="COD" value="100" /> with a
		// trailing space.
		if(orderMt.has("addedservice")){
			JSONArray addService = orderMt.getJSONArray("addedservice");

			for (int i = 0; i < addService.length(); i++) {
				StringBuilder sb1 = new StringBuilder();
				JSONObject each = addService.getJSONObject(i);
				Iterator<String> it = each.keys();
				while(it.hasNext()){
					String key = it.next();
					sb1.append(key+"="+"\""+xmlEscape(each.getString(key))+"\""+" ");
				}
				sb.append("    <AddedService "+sb1.toString()+"/>");
			}
		}

		sb.append("    </Order>");
		sb.append("  </Body>");
		sb.append("</Request>");
		System.out.println(sb.toString());
		CallExpressServiceTools.getInstance();
		// The finished request goes out with the client code and check word, and the XML response
		// is converted to JSON text before it is returned.
		String respXml = CallExpressServiceTools.callSfExpressServiceByCSIM(reqURL, sb.toString(), clientCode, checkword);
		String result = XMLUtil.xml2Json(respXml);
		System.out.println(result);
		return result;
	}

	/**
	 * Replaces the five XML special characters with entities so a value cannot end a double-quoted
	 * attribute or element text early. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 * A null input returns null, and string concatenation then writes the text "null".
	 */
	private static String xmlEscape(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

}
