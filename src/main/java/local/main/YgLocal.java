/*
 * Posts a JSON parameter object to the eleyg.recClientData form service under the cloudAddress
 * configuration value.
 */
package local.main;

import com.artery.Configuration;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

import zfb.util.HttpUtil;

public class YgLocal {
	/**
	 * This value is read once, when the instance is created, so a later change to the setting is
	 * seen only by new instances.
	 */
	String cloudAddress = Configuration.getProperty("cloudAddress");
	/**
	 * 发送数据至云端
	 * @param request
	 * @param response
	 * @param param
	 */
	public void sendData(HttpServletRequest request,
			HttpServletResponse response, JSONObject param) {
		String result = "";
		try {
			String serviceUrl = cloudAddress + "/formservice?service=eleyg.recClientData";
			result = HttpUtil.httpPost(serviceUrl, param.toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
