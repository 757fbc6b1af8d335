/*
 * Sends a notification to exactly one device token, as an iOS alert or an Android message
 * depending on "devicetype". Credentials come from configuration, and the token is the single
 * element of the "user_id" array. Errors about the array size come back as a ret_code "-1" object.
 * On success, the XingeApp response is returned.
 */
package xinge.service;

import com.artery.Configuration;
import com.tencent.xinge.ClickAction;
import com.tencent.xinge.Message;
import com.tencent.xinge.MessageIOS;
import com.tencent.xinge.Style;
import com.tencent.xinge.XingeApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushSingleDevice {
		
	public static JSONObject startPush(JSONObject jsonParam){
		JSONObject jsonObject = null;
		long access_id = Long.valueOf(Configuration.getProperty("xinge.accessId", ""));
		String secret_key = Configuration.getProperty("xinge.secretKey", "");
		String deviceToken = "";
		
  		// The click action and style are built for every request but are attached only in the
  		// Android branch.
  		ClickAction action = new ClickAction();
  		String is_url = jsonParam.getString("is_url");
  		if("0".equals(is_url)){ 
  			action.setActionType(2);
  			action.setUrl(jsonParam.getString("url"));  
  		}else{
  			action.setActionType(1);
  		}
  		Style style = new Style(0, 1, 1, 1, 0, 1, 0, 1);
  		style.setRingRaw(jsonParam.getString("ringraw"));
  		// The array must hold exactly one entry: two entries or an empty array both return
  		// ret_code "-1", each with its own message.
  		JSONArray staff_ids = jsonParam.getJSONArray("user_id");
  		if(staff_ids.length() > 1){
  			jsonObject = new JSONObject();
  			jsonObject.put("ret_code", "-1");
  			jsonObject.put("err_msg", "设备数量大于1");
  			return jsonObject;
  		}else if(staff_ids.length() < 1){
  			jsonObject = new JSONObject();
  			jsonObject.put("ret_code", "-1");
  			jsonObject.put("err_msg", "设备数量小于1");
  			return jsonObject; 
  		}
  		deviceToken = staff_ids.getString(0);
  		String deviceType = jsonParam.getString("devicetype");
  		// The match is exact and case-sensitive ("IOS" or "ANDRIOD"). Any other value skips both
  		// branches and the method returns null.
  		if("IOS".equals(deviceType)){
  			MessageIOS ios = new MessageIOS();
  			ios.setAlert(jsonParam.getString("title")+" "+jsonParam.getString("content"));
  			ios.setBadge(1);  
  			ios.setType(11);
  			XingeApp xingeApp = new XingeApp(access_id, secret_key);
  			jsonObject = xingeApp.pushSingleDevice(deviceToken, ios, 1);
  		}else if("ANDRIOD".equals(deviceType)){
  			Message message = new Message();
  			message.setTitle(jsonParam.getString("title"));  
  			message.setContent(jsonParam.getString("content"));
  			message.setType(1); 
  			message.setAction(action); 
  			message.setStyle(style);
  			XingeApp xingeApp = new XingeApp(access_id, secret_key);
  			jsonObject = xingeApp.pushSingleDevice(deviceToken, message);
  		} 
  		return jsonObject;
  	}
	
}
