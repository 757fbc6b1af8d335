/*
 * Routes a message send by the flag field and returns the chosen service's result string. "tx"
 * goes to TencentMessageService, with scope 0 for a single send and 1 for a group send; "ali" goes
 * to AliMessageService.
 */
package message.main;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import message.service.AliMessageService;
import message.service.TencentMessageService;

import org.json.JSONObject;

public class Message {
	/**
	 * flag 接口标识
	 * scope 接收范围 
	 */
	public String sendMessage(HttpServletRequest request, HttpServletResponse response, JSONObject param) {
		String result = "";
		if ("tx".equals(param.getString("flag"))) {//腾讯接口
			if (param.getInt("scope") == 0) {//单发模式
				TencentMessageService tms = new TencentMessageService();
				result = tms.SendSingleMsgService(param);
				return result;
			} else if (param.getInt("scope") == 1) {//群发模式
				TencentMessageService tms = new TencentMessageService();
				result = tms.SendMutiMsgService(param);
				return result;
			}
		} else if ("ali".equals(param.getString("flag"))) {//阿里接口
			AliMessageService ams = new AliMessageService();
			result = ams.sendMsg(param);
			return result;
		}
		// This is reached for any other flag, or for "tx" with a scope other than 0 or 1. A
		// missing flag or scope makes getString or getInt throw instead.
		return "标识不对";
	}
}
