/*
 * Runs SendMsgThread on its own thread with a template message, then takes the last call that
 * WeChat recorded on the template send path. It checks that the call used the official account's
 * token from wechatdoc and that the body carries the given fields unchanged.
 */
package dordanex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import support.Program;
import veltadex.WeChat;

class SendMsgThreadTest {

	@Test
	void theTemplateMessageIsSentWithTheOfficialAccountsToken() throws Exception {
		String appid = WeChat.official();
		SendMsgThread send = new SendMsgThread();
		send.setParam(new JSONObject("{\"touser\":\"oDordanex1\",\"template_id\":\"TPL-SHIP\",\"data\":{\"first\":{\"value\":\"订单已发货\"}}}"));
		Thread thread = new Thread(send);
		thread.start();
		// join waits for run to finish, so the recorded call exists before it is read.
		thread.join();
		JSONObject sent = WeChat.last("cgi-bin/message/template/send");
		assertEquals(Program.value("select token from wechatdoc where appid = '" + appid + "'"), sent.getJSONObject("params").getString("access_token"));
		JSONObject message = new JSONObject(sent.getString("body"));
		assertEquals("oDordanex1 TPL-SHIP 订单已发货", message.getString("touser") + " " + message.getString("template_id") + " "
				+ message.getJSONObject("data").getJSONObject("first").getString("value"));
		assertEquals(0, sent.getJSONObject("reply").getInt("errcode"));
	}
}
