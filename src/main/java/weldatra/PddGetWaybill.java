/*
 * Builds and sends a PDD POP SDK waybill request for one bill code and returns the response as a
 * JSON string. getWaybill loads order data through DMLUtil.findWaybillParam. It takes credentials,
 * sender details and the carrier code from the "orderMt" object. It turns each entry of the
 * "wayBillInfo" array into one trade-order item carrying package contents, a recipient and a
 * carrier-specific print template. The assembled request is sent synchronously with the stored
 * token.
 */
package weldatra;

import com.artery.Configuration;
import com.pdd.pop.sdk.common.util.JsonUtil;
import com.pdd.pop.sdk.http.PopClient;
import com.pdd.pop.sdk.http.PopHttpClient;
import com.pdd.pop.sdk.http.api.request.PddWaybillGetRequest;
import com.pdd.pop.sdk.http.api.request.PddWaybillGetRequest.ParamWaybillCloudPrintApplyNewRequest;
import com.pdd.pop.sdk.http.api.request.PddWaybillGetRequest.ParamWaybillCloudPrintApplyNewRequestSender;
import com.pdd.pop.sdk.http.api.request.PddWaybillGetRequest.ParamWaybillCloudPrintApplyNewRequestSenderAddress;
import com.pdd.pop.sdk.http.api.request.PddWaybillGetRequest.ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItem;
import com.pdd.pop.sdk.http.api.request.PddWaybillGetRequest.ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemOrderInfo;
import com.pdd.pop.sdk.http.api.request.PddWaybillGetRequest.ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfo;
import com.pdd.pop.sdk.http.api.request.PddWaybillGetRequest.ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfoItemsItem;
import com.pdd.pop.sdk.http.api.request.PddWaybillGetRequest.ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemRecipient;
import com.pdd.pop.sdk.http.api.request.PddWaybillGetRequest.ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemRecipientAddress;
import com.pdd.pop.sdk.http.api.response.PddWaybillGetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PddGetWaybill {
	@SuppressWarnings({ "resource", "deprecation" })
	public static String getWaybill(String billcode) throws Exception {
		
		// Everything below needs this object to hold an "orderMt" object and a "wayBillInfo"
		// array; org.json getters throw JSONException on a missing or mistyped key, so any absent
		// required field aborts the whole call before anything is sent.
		JSONObject orderInfoJSON=DMLUtil.findWaybillParam(billcode);
		JSONObject orderMt=orderInfoJSON.getJSONObject("orderMt");
		JSONArray wayBillInfo=orderInfoJSON.getJSONArray("wayBillInfo");
		
		// Client id, secret and server URL configure the client, while the token is supplied only
		// when the request is invoked.
		String token=orderMt.getString("pddtoken");
		String clientId=orderMt.getString("pddclientid");
		String clientSecret=orderMt.getString("pddclientsecret");
		String serverUrl=orderMt.getString("pddserverurl");
		String userId=orderMt.getString("pdduserid");
		// 初始化用户客户端
		PopClient client = new PopHttpClient(serverUrl, clientId, clientSecret);
		// 实例化具体API对应的request类,类名称和接口名称对应,例如当前电子面单取号对应的request名称为PddWaybillGetRequest
		PddWaybillGetRequest request = new PddWaybillGetRequest();  

		// 封装接口业务参数
		ParamWaybillCloudPrintApplyNewRequest newRequest = new ParamWaybillCloudPrintApplyNewRequest();
		ParamWaybillCloudPrintApplyNewRequestSender sender = new ParamWaybillCloudPrintApplyNewRequestSender();
		ParamWaybillCloudPrintApplyNewRequestSenderAddress senderAddress = new 
				ParamWaybillCloudPrintApplyNewRequestSenderAddress();
		// Sender fields are read once and shared by every item. Phone is read with getString here,
		// so the sender phone is required, unlike the recipient phone further down.
		String sendProvince=orderMt.getString("province");
		String sendCity=orderMt.getString("city");
		String sendDistrict=orderMt.getString("district");
		String sendDetail=orderMt.getString("detail");
		String sendMobile=orderMt.getString("mobile");
		String sendName=orderMt.getString("name");
		String sendPhone=orderMt.getString("phone");
		
		senderAddress.setCity(sendCity);
		senderAddress.setDetail(sendDetail);
		senderAddress.setDistrict(sendDistrict);
		senderAddress.setProvince(sendProvince);
		
		sender.setMobile(sendMobile);
		sender.setPhone(sendPhone);
		sender.setName(sendName);
		sender.setAddress(senderAddress);
		newRequest.setSender(sender);
		// cp_code is sent as the carrier code and is read again below to pick the template URL, so
		// both uses see the same value.
		newRequest.setWpCode(orderMt.getString("cp_code"));
		//TradeOrderInfoDto
		
		List<ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItem>  tradeOrderInfoDtos= new ArrayList();
		// One trade-order item is produced per wayBillInfo entry. An empty array gives an empty
		// item list, and the request is still sent.
		for (int i = 0; i < wayBillInfo.length(); i++) {
			ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItem item = new ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItem();
			JSONObject each = wayBillInfo.getJSONObject(i);
			JSONArray items = each.getJSONArray("items");
			String objectId =each.getString("object_id");
			
			ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemOrderInfo orderInfo = new 
					ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemOrderInfo();
			List<String> tradeOrderList = new ArrayList();
			// The same "billcodes" array from orderMt is attached to every item; with two entries
			// and billcodes ["A","B"], both items carry trade orders A and B.
			JSONArray tids = orderMt.getJSONArray("billcodes");
			for(int k=0;k<tids.length();k++){
				tradeOrderList.add(tids.getString(k));
			}
			orderInfo.setTradeOrderList(tradeOrderList);
			item.setObjectId(objectId);
			item.setOrderInfo(orderInfo);
			
			List<ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfoItemsItem> itemList = 
					new ArrayList();
			ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfo packageInfo = new 
					ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfo();
			orderInfo.setOrderChannelsType(each.getString("order_channel"));
			for (int m = 0; m < items.length(); m++) {
				
				ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfoItemsItem item1 = new
						ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfoItemsItem();
				JSONObject eachItem=items.getJSONObject(m);

				// Each package line needs "count" readable as an int and a "name"; the lines keep
				// the order of the entry's "items" array.
				item1.setCount(eachItem.getInt("count"));
				item1.setName(eachItem.getString("name"));

				itemList.add(item1);
			}
			
			packageInfo.setItems(itemList);
			item.setPackageInfo(packageInfo);
			
			ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemRecipient recipient = new
					ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemRecipient();
			ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemRecipientAddress address = new
					ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemRecipientAddress();
			
				// Detail, province, name and mobile are required and throw if absent. Phone,
				// district and city are guarded by has(), so when a key is missing that field is
				// simply left unset.
				String revDetail = each.getJSONObject("receiver_info").getJSONObject("address").getString("detail");
				String revProvince = each.getJSONObject("receiver_info").getJSONObject("address").getString("province");
				String revName = each.getJSONObject("receiver_info").getString("name");
				String revMobile = each.getJSONObject("receiver_info").getString("mobile");
				if(each.getJSONObject("receiver_info").has("phone")){
					String revPhone = each.getJSONObject("receiver_info").getString("phone");
					recipient.setPhone(revPhone);
				}
				if(each.getJSONObject("receiver_info").getJSONObject("address").has("district"))
					address.setDistrict(each.getJSONObject("receiver_info").getJSONObject("address").getString("district"));
				if(each.getJSONObject("receiver_info").getJSONObject("address").has("city"))
					address.setCity(each.getJSONObject("receiver_info").getJSONObject("address").getString("city"));
				address.setDetail(revDetail);;
				address.setProvince(revProvince);
				recipient.setName(revName);
				recipient.setMobile(revMobile);
				recipient.setAddress(address);
				item.setRecipient(recipient);
				

			// Trimming and then removing inner spaces lets a value like " 12 34 " parse as 1234L.
			// Any other non-digit character makes Long.parseLong throw NumberFormatException.
			item.setUserId(Long.parseLong(userId.trim().replace(" ", "")));

			
			// Each known carrier code reads its own orderMt key, which must exist when that
			// carrier is used. POSTB instead takes "milavan.postb" from Configuration, defaulting
			// to "". Any other code leaves the template URL unset.
			if("ZTO".equals(orderMt.getString("cp_code"))){
				String tempUrl = orderMt.getString("pddzto");
				item.setTemplateUrl(tempUrl);
			}else if("YTO".equals(orderMt.getString("cp_code"))){
				String tempUrl = orderMt.getString("pddyto");
				item.setTemplateUrl(tempUrl);
			}else if("SF".equals(orderMt.getString("cp_code"))){
				String tempUrl = orderMt.getString("pddsf");
				item.setTemplateUrl(tempUrl);
			}else if("POSTB".equals(orderMt.getString("cp_code"))){
				item.setTemplateUrl(Configuration.getProperty("milavan.postb", ""));
			}else if("EMS".equals(orderMt.getString("cp_code"))){
				String tempUrl = orderMt.getString("pddems");
				item.setTemplateUrl(tempUrl);
			}else if("YUNDA".equals(orderMt.getString("cp_code"))){
				String tempUrl = orderMt.getString("pddyunda");
				item.setTemplateUrl(tempUrl);
			}
			tradeOrderInfoDtos.add(item);
			
		}
		newRequest.setTradeOrderInfoDtos(tradeOrderInfoDtos);
		newRequest.setNeedEncrypt(false);
		request.setParamWaybillCloudPrintApplyNewRequest(newRequest);

		// 执行API请求
		PddWaybillGetResponse response = client.syncInvoke(request, token);
		// The response is serialized twice from the same object, once for console output and once
		// for the return value.
		System.out.println("----------------"+JsonUtil.transferToJson(response));
		return JsonUtil.transferToJson(response);
	}

}
