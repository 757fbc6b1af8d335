/*
 * Broadcasts one notification to all devices through the XingeApp client, first as an iOS alert
 * and then as an Android message. The access id and secret come from configuration properties. The
 * request JSON supplies title, content, is_url and, when needed, url. Both push responses go into
 * one result object under the keys "ios" and "andriod".
 */
package xinge.service;

import com.artery.Configuration;
import com.tencent.xinge.ClickAction;
import com.tencent.xinge.Message;
import com.tencent.xinge.MessageIOS;
import com.tencent.xinge.Style;
import com.tencent.xinge.XingeApp;

import org.json.JSONObject;

public class PushAllDevice {

	public static JSONObject startPush(JSONObject jsonParam){
		JSONObject jsonObject = new JSONObject();
		JSONObject andriodPush = null;
		JSONObject iosPush = null;
		// Long.valueOf throws NumberFormatException if the property is missing, because the
		// default is the empty string.
		long access_id = Long.valueOf(Configuration.getProperty("xinge.accessId", ""));
  		String secret_key = Configuration.getProperty("xinge.secretKey", "");
  		ClickAction action = new ClickAction();
  		String is_url = jsonParam.getString("is_url");
  		// Only the string "0" selects the URL action, which reads "url". Any other value uses
  		// action type 1 and ignores url.
  		if("0".equals(is_url)){ 
  			action.setActionType(2);
  			action.setUrl(jsonParam.getString("url"));  
  		}else{
  			action.setActionType(1);
  		}
  		Style style = new Style(0, 1, 1, 1, 0, 1, 0, 1);
  		MessageIOS ios = new MessageIOS();
  		// iOS gets a single alert line, title and content joined by a space, e.g. "Sale Today" for
  		// title "Sale" and content "Today".
  		ios.setAlert(jsonParam.getString("title")+" "+jsonParam.getString("content"));
  		ios.setBadge(1);  
  		ios.setType(12);
  		XingeApp xingeApp = new XingeApp(access_id, secret_key);
  		iosPush = xingeApp.pushAllDevice(0, ios, 1);
  		jsonObject.put("ios", iosPush);
  		Message message = new Message();
  		message.setTitle(jsonParam.getString("title"));  
  		message.setContent(jsonParam.getString("content"));
  		message.setType(1); 
  		message.setAction(action); 
  		message.setStyle(style); 
  		// Runs only after the iOS push returns, so an exception there means no Android push is
  		// sent.
  		andriodPush = xingeApp.pushAllDevice(0, message); 
  		jsonObject.put("andriod", andriodPush);
  		return jsonObject;
  	}
}
