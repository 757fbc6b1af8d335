/*
 * Pushes a notification to the devices of a chosen list of staff. It first records the staff ids
 * through DMLUtil.saveData, then looks up each staff member's device tokens and splits them by
 * device type. Each platform that has at least one token gets a two-step multipush: create the
 * message, then send its push_id to the token list. The result holds the "ios" and "andriod"
 * responses.
 */
package xinge.service;

import com.artery.Configuration;
import com.tencent.xinge.ClickAction;
import com.tencent.xinge.Message;
import com.tencent.xinge.MessageIOS;
import com.tencent.xinge.Style;
import com.tencent.xinge.XingeApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xinge.bean.Token;
import xinge.util.DMLUtil;

public class PushListDevice {

	public static JSONObject startPush(JSONObject jsonParam){
		JSONObject jsonObject = new JSONObject();
		JSONObject andriodPush = null;
		JSONObject iosPush = null;
		List<String> ios = new ArrayList<String>();
		List<String> andriod = new ArrayList<String>();
		long access_id = Long.valueOf(Configuration.getProperty("xinge.accessId", ""));
  		String secret_key = Configuration.getProperty("xinge.secretKey", "");
  		ClickAction action = new ClickAction();
  		// is_url is read with getInt, so either 0 or "0" selects the URL action.
  		if(0 == jsonParam.getInt("is_url")){
  			action.setActionType(2);
  			action.setUrl(jsonParam.getString("url"));
  		}else{
  			action.setActionType(1);
  		}
  		Style style = new Style(0, 1, 1, 1, 0, 1, 0, 1);
  		style.setRingRaw(jsonParam.getString("ringraw"));
  		JSONArray staffids = jsonParam.getJSONArray("staffids");   
  		// An empty staffids array returns err_code "-2" before anything is written to the database
  		// or pushed.
  		if(staffids.length() < 1){
  			jsonObject = new JSONObject();
  			jsonObject.put("err_code", "-2");
  			jsonObject.put("err_msg", "设备数量小于1");
  			return jsonObject;
  		}else if(staffids.length() >= 1){  
  			//将本次选取的员工id进行存储
  			DMLUtil.saveData(staffids);
  			//取得员工的所有deviceid,按设备类型分组
  			List<Token> all = new ArrayList<Token>();
  			// Tokens for every staff id are added to one list; duplicates are not removed.
  			for(int i=0;i<staffids.length();i++){
  				List<Token> typeAndToken = DMLUtil.findOauthidByStaffid(staffids.getString(i));  
  				all.addAll(typeAndToken);
  			}
  			for(int j=0;j<all.size();j++){
  				// devicetype "1" goes to the iOS list and "0" to the Android list; tokens with any
  				// other type are dropped.
  				if("1".equals(all.get(j).getDevicetype())){
  					ios.add(all.get(j).getOauthid());
  				}else if("0".equals(all.get(j).getDevicetype())){
  					andriod.add(all.get(j).getOauthid());
  				}
  			}    
  		} 
  		// With no iOS tokens, iosPush stays null, and org.json's put with a null value leaves the
  		// "ios" key out of the result.
  		if(ios.size() > 0){
  			MessageIOS message = new MessageIOS();    
  			message.setAlert(jsonParam.getString("title")+" "+jsonParam.getString("content"));   
  			message.setBadge(1);
  			message.setType(11);
  			//调用信鸽API 开始推送消息  
  			XingeApp push = new XingeApp(access_id, secret_key);
  			// createMultipush returns the new message's id under result.push_id; if that field is
  			// missing, getJSONObject or getLong throws JSONException.
  			JSONObject pushObj = push.createMultipush(message, 1);  
  			iosPush = push.pushDeviceListMultiple(pushObj.getJSONObject("result").getLong("push_id"), ios);
  		}
  		jsonObject.put("ios", iosPush);
  		if(andriod.size() > 0){
  			Message message = new Message();
  			message.setTitle(jsonParam.getString("title"));  
  			message.setContent(jsonParam.getString("content"));
  			message.setType(1); 
  			message.setAction(action); 
  			message.setStyle(style);
  			//调用信鸽API 开始推送消息    
  			XingeApp push = new XingeApp(access_id, secret_key);
  			// The Android message is created without the extra argument the iOS call passes, and
  			// is then sent to the Android token list the same way.
  			JSONObject pushObj = push.createMultipush(message);
  			andriodPush = push.pushDeviceListMultiple(pushObj.getJSONObject("result").getLong("push_id"), andriod);
  		}
  		jsonObject.put("andriod", andriodPush);
  		return jsonObject;
  	}
	
	
	
}
