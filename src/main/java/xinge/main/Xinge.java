/*
 * Exposes push sending. PushMessage hands the JSON parameters to PushListDevice.startPush and
 * returns the result as JSON text. main builds a sample parameter object with one staff id and
 * passes it to Test.test instead.
 */
package xinge.main;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import xinge.service.PushListDevice;
import xinge.service.Test;

/**
 * 
 *   为信鸽推送暴露的控制接口  Controller
 * 
 */
public class Xinge {

	/**
	 * 
	 *  推送信鸽
	 * 
	 */
	public String PushMessage(HttpServletRequest request, HttpServletResponse response, JSONObject param)
			throws Exception {

		JSONObject result = null;

		result = PushListDevice.startPush(param);
		return result.toString();
	}
	
	public static void main(String[] args) {
		JSONObject param = new JSONObject();
		JSONArray staffid=new JSONArray();
		staffid.put("7204f688d4b1f760be51c1303ea31a43fd8a5d35");
		
		param.put("is_url", 1);
		param.put("ringraw", "dingdang");
		param.put("title", "信鸽推送标题");
		param.put("content", "信鸽推送内容");
		param.put("staffids", staffid);
		Test.test(param);
	}
}
