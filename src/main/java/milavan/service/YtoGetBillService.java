/*
 * Requests YTO waybill numbers by posting one signed XML order per logistic ID to a configured
 * endpoint. The JSON parameters go to ytoGetBill, which loads API settings through DMLUtil using
 * orgid and entid. For each entry of tx_logisticID it builds the XML, signs it with MD5 plus the
 * partner key, and sends it as a form body. It converts the XML reply to JSON text and returns it.
 * Any exception inside the try block becomes an error JSON string, and main builds a sample
 * request to exercise the method.
 */
package milavan.service;

import milavan.util.DMLUtil;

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

/**
 * 圆通单号申请
 *
 */
public class YtoGetBillService {
	
	/**
	 * 圆通接口
	 * @param param
	 * @return
	 */
	public static String ytoGetBill(JSONObject param) {

		InputStream is = null;
		OutputStreamWriter out = null;
		URL url = null;
		StringBuilder sb = new StringBuilder();
		MessageDigest messagedigest = null;
		byte[] digByte = null;
		String dataDigest = null;
		String queryString = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		// Reassigned on each pass of the ID loop, so the returned value is the converted reply
		// from the most recent request.
		String result = null;
		// These reads sit outside the try, so a missing orgid or entid throws JSONException to the
		// caller instead of producing the error JSON.
		String orgid = param.getString("orgid");//组织id
		String entid=param.getString("entid");//企业ID
		try {
			JSONObject config = DMLUtil.findConfigByOrgid(orgid,1,entid);
			String apiUrl=config.getString("ytoapiurl");//物流接口地址
			String parternId=config.getString("ytoparternid");//合作密匙
			String clientId=config.getString("ytoclientid");//通信密匙
			String customerId=config.getString("ytocustomerid");//客户ID
			JSONArray tids=param.getJSONArray("tx_logisticID");//订单编号列表
			for(int k=0;k<tids.length();k++){
					// A new connection is opened for every logistic ID, so N IDs cause N separate
					// POST requests.
					url = new URL(apiUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					out = new OutputStreamWriter(connection.getOutputStream(),	"UTF-8");
					StringBuilder xml = new StringBuilder();
					xml.append("<RequestOrder>");
					xml.append("    <clientID>"+escapeXml(clientId.trim())+"</clientID>");
					xml.append("    <logisticProviderID>YTO</logisticProviderID>");
					xml.append("    <customerId>"+escapeXml(customerId.trim())+"</customerId>");
					// Each ID gets an "LP" prefix, so "111111111" is sent as "LP111111111".
					xml.append("    <txLogisticID>LP"+escapeXml(tids.getString(k).trim())+"</txLogisticID>");
					xml.append("    <tradeNo>"+escapeXml(param.getString("trade_no").trim())+"</tradeNo>"); 
					// getDouble renders numbers in Java double form, so a value of "34" or 34 is
					// written as "34.0".
					xml.append("    <totalServiceFee>"+param.getDouble("service_fee")+"</totalServiceFee>");
					xml.append("    <codSplitFee>"+param.getDouble("code_splitfee")+"</codSplitFee>");
					xml.append("    <orderType>"+param.getInt("order_type")+"</orderType>");
					xml.append("    <serviceType>"+param.getInt("service_type")+"</serviceType>"); 
					xml.append("    <flag>"+param.getInt("flag")+"</flag>");
					xml.append("    <sendStartTime>"+escapeXml(param.getString("send_start_time").trim())+"</sendStartTime>");
					xml.append("    <sendEndTime>"+escapeXml(param.getString("send_end_time").trim())+"</sendEndTime>");
					xml.append("    <goodsValue>"+param.getDouble("goods_value")+"</goodsValue>");
					xml.append("    <itemsValue>"+param.getDouble("items_value")+"</itemsValue>");
					xml.append("    <insuranceValue>"+param.getDouble("insurance_value")+"</insuranceValue>");
					xml.append("    <special>"+param.getInt("special")+"</special>");  
					xml.append("    <remark>"+escapeXml(param.getString("remark").trim())+"</remark>");
					xml.append("    <deliverNo>"+escapeXml(param.getString("deliver_no").trim())+"</deliverNo>");
					xml.append("    <type>"+param.getInt("type")+"</type>");
					xml.append("    <totalValue>"+param.getDouble("total_value")+"</totalValue>");
					xml.append("    <itemsWeight>"+param.getDouble("items_weight")+"</itemsWeight>");
					xml.append("    <packageOrNot>"+param.getDouble("package_or_not")+"</packageOrNot>");
					xml.append("    <orderSource>"+param.getInt("order_source")+"</orderSource>");
					xml.append("    <agencyFund>"+param.getDouble("agency_fund")+"</agencyFund>");
					xml.append("    <sender>");
					xml.append("        <name>"+escapeXml(param.getJSONObject("sender_info").getString("name").trim())+"</name>");
					// Read as an int, so leading zeros are dropped; "010000" would be sent as
					// 10000.
					xml.append("        <postCode>"+param.getJSONObject("sender_info").getInt("post_code")+"</postCode>");
					xml.append("        <phone>"+escapeXml(param.getJSONObject("sender_info").getString("phone").trim())+"</phone>");
					xml.append("        <mobile>"+escapeXml(param.getJSONObject("sender_info").getString("mobile").trim())+"</mobile>");
					xml.append("        <prov>"+escapeXml(param.getJSONObject("sender_info").getString("prov").trim())+"</prov>");
					xml.append("        <city>"+escapeXml(param.getJSONObject("sender_info").getString("city").trim())+"</city>");
					xml.append("        <address>"+escapeXml(param.getJSONObject("sender_info").getString("address").trim())+"</address>");
					xml.append("    </sender>");
					xml.append("    <receiver>");
					xml.append("        <name>"+escapeXml(param.getJSONObject("receiver_info").getString("name").trim())+"</name>");
					xml.append("        <postCode>"+param.getJSONObject("receiver_info").getInt("post_code")+"</postCode>");
					xml.append("        <phone>"+escapeXml(param.getJSONObject("receiver_info").getString("phone").trim())+"</phone>");
					xml.append("        <mobile>"+escapeXml(param.getJSONObject("receiver_info").getString("mobile").trim())+"</mobile>");
					xml.append("        <prov>"+escapeXml(param.getJSONObject("receiver_info").getString("prov").trim())+"</prov>");
					xml.append("        <city>"+escapeXml(param.getJSONObject("receiver_info").getString("city").trim())+"</city>");  
					xml.append("        <address>"+escapeXml(param.getJSONObject("receiver_info").getString("address").trim())+"</address>");
					xml.append("    </receiver>");
					//获取物件信息
					JSONArray items=param.getJSONArray("items_info");
					xml.append("    <items>");
					for(int i=0;i<items.length();i++){
						JSONObject item=items.getJSONObject(i);
						xml.append("        <item>");
						xml.append("            <itemName>"+escapeXml(item.getString("name").trim())+"</itemName>");
						xml.append("            <number>"+item.getInt("number")+"</number>");
						xml.append("            <itemValue>"+item.getInt("value")+"</itemValue>");
						xml.append("        </item>");
					}
					xml.append("    </items>");
					//采用md5加密签名
					xml.append("</RequestOrder>");
					// The signature is MD5 over the complete XML text followed by the partner key,
					// both as UTF-8 bytes. The XML must be final before this step, because any
					// later change would make the signature mismatch.
					messagedigest = MessageDigest.getInstance("MD5");
					messagedigest.update((xml.toString() + parternId).getBytes("UTF-8"));
					digByte = messagedigest.digest();
					// The 16-byte MD5 digest becomes a 24-character Base64 string.
					dataDigest = new String(Base64.encodeBase64(digByte));

					// Each field is URL-encoded so that the XML's angle brackets and the Base64
					// characters '+', '/' and '=' survive the form body.
					queryString = "logistics_interface=" + URLEncoder.encode(xml.toString(), "UTF-8") + "&data_digest="
							+ URLEncoder.encode(dataDigest, "UTF-8")
							+ "&clientId="
							+ URLEncoder.encode(clientId, "UTF-8");

					out.write(queryString);
					out.flush();
					is = connection.getInputStream();
					isr = new InputStreamReader(is, "UTF-8");
					br = new BufferedReader(isr);
					String line = null;
					// Reset for each reply so that responses from earlier IDs do not accumulate.
					sb = new StringBuilder();
					// readLine strips line breaks, so the collected reply is one line of XML.
					while((line = br.readLine()) != null){
						sb.append(line);
					}
					result = sb.toString();
					if (result != null) {
						XMLSerializer xmlSerializer = new XMLSerializer();
						// XMLSerializer parses the XML reply into a JSON structure, and toString
						// yields its JSON text.
						result=xmlSerializer.read(sb.toString()).toString();
						System.out.println(result); 
					}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// JSONObject.quote escapes the exception message as a JSON string, giving for example
			// {"success":"false","reason":"Connection refused"}.
			return new StringBuilder("{\"success\":\"false\",\"reason\":").append(JSONObject.quote(e.getMessage())).append("}").toString();
		} finally {
			// Closes the reader chain in reverse order of creation; close failures are ignored so
			// they cannot replace the method's return value.
			try {
				if (br != null)
					br.close();
				if(isr != null)
					isr.close();
				if(is != null)
					is.close();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Replaces the five XML-special characters with entities so user text cannot break the element
	 * structure; "A&B<C" becomes "A&amp;B&lt;C". Passing null throws a NullPointerException at
	 * s.length().
	 */
	private static String escapeXml(String s) {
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
	
	/**
	 * Builds a complete sample request and sends it through the real configuration lookup and
	 * endpoint.
	 */
	public static void main(String[] args) {
		JSONObject param=new JSONObject();//参数集合
		JSONObject senderInfo=new JSONObject();//发件人信息
		JSONObject receiverInfo=new JSONObject();//收件人信息
		JSONArray items_info=new JSONArray();//物品信息
		JSONArray tx_logisticID=new JSONArray();//订单编号数组
		// Two identical IDs make ytoGetBill send two requests, each with txLogisticID LP111111111.
		tx_logisticID.put("111111111");
		tx_logisticID.put("111111111");
		param.put("tx_logisticID", tx_logisticID);
		param.put("trade_no","1");
		// Numbers are given as strings, and org.json's getDouble and getInt parse numeric strings
		// when ytoGetBill reads them.
		param.put("service_fee", "0.0");
		param.put("code_splitfee", "0.0");
		param.put("order_type", "0");
		param.put("service_type", "0");
		param.put("flag","1");
		param.put("send_start_time","2s 018-01-27 10:00:00");
		param.put("send_end_time", "2018-01-27 10:00:00");
		param.put("goods_value", "34");
		param.put("items_value", "34");
		param.put("insurance_value", "0.0");
		param.put("special", "0");
		param.put("remark", "测试订单");
		param.put("deliver_no", "1");
		param.put("type","1");
		param.put("total_value", "34");
		param.put("items_weight", "12.1");
		param.put("package_or_not", "1");
		param.put("order_source", "1");
		param.put("agency_fund", "20");
		senderInfo.put("name", "张三");//发件人姓名
		senderInfo.put("post_code", "102400");//邮编
		senderInfo.put("phone", "");//手机
		senderInfo.put("mobile", "13211111111");//电话
		senderInfo.put("prov", "北京市");
		senderInfo.put("city", "北京市，海淀区");
		senderInfo.put("address", "示例路1号示例大厦101");
		param.put("sender_info",senderInfo);
		receiverInfo.put("name", "李四");
		receiverInfo.put("post_code", "102400");
		receiverInfo.put("phone", "");
		receiverInfo.put("mobile", "13211111111");
		receiverInfo.put("prov", "北京市");
		receiverInfo.put("city", "北京市，房山区");
		receiverInfo.put("address", "测试大街2号测试小区");
		param.put("receiver_info",receiverInfo);
		// Adds three items: 商品0 with number 0 and value 10, 商品1 with 1 and 11, and 商品2 with 2 and
		// 12.
		for(int i=0;i<3;i++){
			JSONObject item=new JSONObject();
			item.put("name", "商品"+i);
			item.put("number", new StringBuilder(String.valueOf(i)).toString());
			item.put("value", new StringBuilder(String.valueOf(i+10)).toString());
			items_info.put(item);
		}
		param.put("items_info", items_info);
		System.out.println(param);
		ytoGetBill(param);
	}

}
