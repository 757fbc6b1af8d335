/*
 * Requests a YTO waybill for a bill code. It loads the order's JSON record, builds a RequestOrder
 * XML from the order ("orderMt") and from the first waybill entry, and signs it with a Base64 MD5
 * digest of the XML plus the partner id. It then POSTs the XML, digest and client id as a
 * URL-encoded form. The XML response is converted to JSON text and returned. Any exception inside
 * the try block is instead returned as a JSON string with "success":"false" and the exception
 * message.
 */
package weldatra;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import net.sf.json.xml.XMLSerializer;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class YtoGetWaybill {

	public static String getWaybill(String billcode) {
		InputStream is = null;

		OutputStreamWriter out = null;
		URL url = null;
		StringBuilder xmlBuilder = null;
		MessageDigest messagedigest = null;
		byte[] digByte = null;
		String dataDigest = null;
		String queryString = null;
		StringBuilder sb = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		String result = null;

		// These lookups sit outside the try, so a missing orderMt or an empty wayBillInfo throws
		// straight to the caller and does not produce the failure JSON.
		JSONObject orderInfo = DMLUtil.findWaybillParam(billcode);
		JSONObject orderMt = orderInfo.getJSONObject("orderMt");
		JSONObject each = orderInfo.getJSONArray("wayBillInfo").getJSONObject(0);
		try {
			// 正式系统环境
			String apiUrl = orderMt.getString("ytoapiurl");
			String parternId = orderMt.getString("ytoparternid");
			// 企业编码
			String clientId = orderMt.getString("ytoclientid");
			// 客户编码
			String customerId = orderMt.getString("ytocustomerid");
			
			url = new URL(apiUrl);
			// setDoOutput(true) must be set before getOutputStream is called, or HttpURLConnection
			// refuses to give an output stream.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			// 使用 URL 连接进行输出
			connection.setRequestMethod("POST");
			// Opening the output stream connects to the server, but nothing is written until the
			// XML and its digest are complete.
			out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			xmlBuilder = new StringBuilder();

			xmlBuilder.append("<RequestOrder>");
			xmlBuilder.append("    <clientID>"+xmlEscape(clientId.trim())+"</clientID>");
			xmlBuilder.append("    <logisticProviderID>YTO</logisticProviderID>");
			xmlBuilder.append("    <customerId>"+xmlEscape(customerId.trim())+"</customerId>");
			// The logistics id is the bill code with an "LP" prefix, so bill code "123" becomes
			// "LP123".
			xmlBuilder.append("    <txLogisticID>LP"+xmlEscape(orderMt.getString("billcode").trim())+"</txLogisticID>");
			xmlBuilder.append("    <tradeNo>"+xmlEscape(orderMt.getString("trade_no").trim())+"</tradeNo>");
			// getDouble values are written in Java's double form, so a fee of 5 appears as "5.0".
			// getInt and getDouble throw JSONException when a key is missing or not numeric.
			xmlBuilder.append("    <totalServiceFee>"+orderMt.getDouble("service_fee")+"</totalServiceFee>");
			xmlBuilder.append("    <codSplitFee>"+orderMt.getDouble("code_splitfee")+"</codSplitFee>");
			xmlBuilder.append("    <orderType>"+orderMt.getInt("order_type")+"</orderType>");
			xmlBuilder.append("    <serviceType>"+orderMt.getInt("service_type")+"</serviceType>");
			xmlBuilder.append("    <flag>"+orderMt.getInt("flag")+"</flag>");
			xmlBuilder.append("    <sendStartTime>"+xmlEscape(orderMt.getString("send_start_time").trim())+"</sendStartTime>");
			xmlBuilder.append("    <sendEndTime>"+xmlEscape(orderMt.getString("send_end_time").trim())+"</sendEndTime>");
			xmlBuilder.append("    <goodsValue>"+orderMt.getDouble("goods_value")+"</goodsValue>");
			xmlBuilder.append("    <itemsValue>"+orderMt.getDouble("items_value")+"</itemsValue>");
			xmlBuilder.append("    <insuranceValue>"+orderMt.getDouble("insurance_value")+"</insuranceValue>");
			xmlBuilder.append("    <special>"+orderMt.getInt("special")+"</special>");
			xmlBuilder.append("    <remark>"+xmlEscape(orderMt.getString("remark").trim())+"</remark>");
			xmlBuilder.append("    <deliverNo>"+xmlEscape(orderMt.getString("deliver_no").trim())+"</deliverNo>");
			xmlBuilder.append("    <type>"+orderMt.getInt("type")+"</type>");
			xmlBuilder.append("    <totalValue>"+orderMt.getDouble("total_value")+"</totalValue>");
			xmlBuilder.append("    <itemsWeight>"+orderMt.getDouble("items_weight")+"</itemsWeight>");
			xmlBuilder.append("    <packageOrNot>"+orderMt.getDouble("package_or_not")+"</packageOrNot>");
			xmlBuilder.append("    <orderSource>"+orderMt.getInt("order_source")+"</orderSource>");
			xmlBuilder.append("    <agencyFund>"+orderMt.getDouble("agency_fund")+"</agencyFund>");
			xmlBuilder.append("    <sender>");
			// Sender details come from top-level orderMt fields, not from a nested sender object.
			xmlBuilder.append("        <name>"+xmlEscape(orderMt.getString("name").trim())+"</name>");
			xmlBuilder.append("        <postCode>"+orderMt.getInt("post_code")+"</postCode>");
			xmlBuilder.append("        <phone>"+xmlEscape(orderMt.getString("phone").trim())+"</phone>");
			xmlBuilder.append("        <mobile>"+xmlEscape(orderMt.getString("mobile").trim())+"</mobile>");
			xmlBuilder.append("        <prov>"+xmlEscape(orderMt.getString("prov").trim())+"</prov>");
			xmlBuilder.append("        <city>"+xmlEscape(orderMt.getString("city").trim())+"</city>");
			xmlBuilder.append("        <address>"+xmlEscape(orderMt.getString("address").trim())+"</address>");
			xmlBuilder.append("    </sender>");
			xmlBuilder.append("    <receiver>");
			// Receiver details come from the first waybill entry's receiver_info. Fields read with
			// opt* default to a value when absent: a missing post_code becomes 0, and a missing
			// phone or city becomes "".
			xmlBuilder.append("        <name>"+xmlEscape(each.getJSONObject("receiver_info").getString("name").trim())+"</name>");
			xmlBuilder.append("        <postCode>"+each.getJSONObject("receiver_info").optInt("post_code")+"</postCode>");
			xmlBuilder.append("        <phone>"+xmlEscape(each.getJSONObject("receiver_info").optString("phone").trim())+"</phone>");
			xmlBuilder.append("        <mobile>"+xmlEscape(each.getJSONObject("receiver_info").getString("mobile").trim())+"</mobile>");
			xmlBuilder.append("        <prov>"+xmlEscape(each.getJSONObject("receiver_info").getJSONObject("address").getString("province").trim())+"</prov>");
			xmlBuilder.append("        <city>"+xmlEscape(each.getJSONObject("receiver_info").getJSONObject("address").optString("city").trim())+"</city>");
			// The address is district followed directly by detail, then trimmed at both ends. A
			// missing district gives "", so only the detail is sent. For example, "Pudong" plus "
			// Road 1" gives "Pudong Road 1".
			xmlBuilder.append("        <address>"+xmlEscape((each.getJSONObject("receiver_info").getJSONObject("address").optString("district")+each.getJSONObject("receiver_info").getJSONObject("address").getString("detail")).trim())+"</address>");
			xmlBuilder.append("    </receiver>");
			xmlBuilder.append("    <items>");
			JSONArray items = each.getJSONArray("items");
			// Each waybill item becomes one item element. A missing "value" gives 0, while a
			// missing name or count throws.
			for(int i=0;i<items.length();i++){
				JSONObject item=items.getJSONObject(i);
				xmlBuilder.append("        <item>");
				xmlBuilder.append("            <itemName>"+xmlEscape(item.getString("name").trim())+"</itemName>");
				xmlBuilder.append("            <number>"+item.getInt("count")+"</number>");
				xmlBuilder.append("            <itemValue>"+item.optInt("value")+"</itemValue>");
				xmlBuilder.append("        </item>");
			}
			xmlBuilder.append("    </items>");
			xmlBuilder.append("</RequestOrder>");
			// The digest covers the UTF-8 bytes of the exact XML string with parternId appended.
			// The same xmlBuilder.toString() is sent, so the signed text and the sent text match.
			// The 16-byte MD5 result becomes a 24-character Base64 string.
			messagedigest = MessageDigest.getInstance("MD5");

			messagedigest.update((xmlBuilder.toString() + parternId).getBytes("UTF-8"));
			digByte = messagedigest.digest();
			dataDigest = new String(Base64.encodeBase64(digByte));
			// The XML, digest and client id are each URL-encoded into one form body. clientId is
			// sent untrimmed here, though the XML holds the trimmed value.
			queryString = "logistics_interface=" + URLEncoder.encode(xmlBuilder.toString(), "UTF-8") + "&data_digest="
					+ URLEncoder.encode(dataDigest, "UTF-8") + "&clientId=" + URLEncoder.encode(clientId, "UTF-8");
			// Flushing pushes the whole body out before getInputStream reads the response.
			out.write(queryString);
			out.flush();

			
			is = connection.getInputStream();
			isr = new InputStreamReader(is, "UTF-8");
			br = new BufferedReader(isr);
			String line = null;
			sb = new StringBuilder();
			// readLine drops line terminators, so the response lines are joined with no separators
			// before parsing.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			result=sb.toString();
			if(result!=null){
				// XMLSerializer turns the joined XML response into a JSON structure, and its text
				// form becomes the return value.
				XMLSerializer serializer = new XMLSerializer();
				result=serializer.read(sb.toString()).toString();
				System.out.println(result);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// The failure reply uses the string "false", not a boolean. JSONObject.quote escapes
			// the exception message so it forms a valid JSON string.
			result="{\"success\":\"false\",\"reason\":"+JSONObject.quote(e.getMessage())+"}";
		} finally {
			// The reader chain is closed from the outermost reader inward, and any exception from
			// closing is discarded so it cannot replace the result.
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	public static void main(String args[]) {

		 String code= "小白";

	}

	/**
	 * Performs the same five-character entity escaping as the SF request builder, returning null
	 * for null input.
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
