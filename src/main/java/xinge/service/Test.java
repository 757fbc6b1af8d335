/*
 * Builds one push message from the request's title, content, ringraw and URL fields, registers it
 * with the Xinge service as a multipush, then sends it to every id in staffids and prints the
 * reply. createMultipush must run first because the list push needs its push_id.
 */
package xinge.service;

import com.artery.Configuration;
import com.tencent.xinge.ClickAction;
import com.tencent.xinge.Message;
import com.tencent.xinge.Style;
import com.tencent.xinge.XingeApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Test {

	public static void test(JSONObject jsonParam){
		JSONObject jsonObject = new JSONObject();
		JSONObject andriodPush = null;
		JSONObject iosPush = null;
		List<String> ios = new ArrayList<String>();
		List<String> andriod = new ArrayList<String>();
		JSONArray staffids = jsonParam.getJSONArray("staffids");
		// Each staff id goes into the Android target list in request order.
		for(int i=0;i<staffids.length();i++){
			andriod.add(staffids.getString(i));
		}
		// With xinge.accessId unset, the empty default makes Long.valueOf throw
		// NumberFormatException.
		long access_id = Long.valueOf(Configuration.getProperty("xinge.accessId", ""));
		String secret_key = Configuration.getProperty("xinge.secretKey", "");
  		ClickAction action = new ClickAction();
  		// When is_url is 0 the action gets type 2 and the request's url; any other value gives
  		// type 1 with no url.
  		if(0 == jsonParam.getInt("is_url")){
  			action.setActionType(2);
  			action.setUrl(jsonParam.getString("url"));
  		}else{
  			action.setActionType(1);
  		}
  		Style style = new Style(0, 1, 1, 1, 0, 1, 0, 1);
  		style.setRingRaw(jsonParam.getString("ringraw"));
  		Message message = new Message();
		message.setTitle(jsonParam.getString("title"));
		message.setContent(jsonParam.getString("content"));
		message.setType(1); 
		message.setAction(action); 
		message.setStyle(style);
		XingeApp push = new XingeApp(access_id, secret_key);
		JSONObject pushObj = push.createMultipush(message);
		// getJSONObject or getLong throws if result or push_id is absent from the multipush reply.
		andriodPush = push.pushDeviceListMultiple(pushObj.getJSONObject("result").getLong("push_id"), andriod);
		jsonObject.put("andriod", andriodPush);
		System.out.println(jsonObject); 
	}
}
