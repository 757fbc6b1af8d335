/*
 * Sends messages through Message.sendMessage under each flag and checks both the reply and what
 * the message platform received. Received messages are looked up by mobile number with receivedBy.
 */
package message;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import support.Program;

class MessageTest {

	/** 短信平台替身收到的发往某号码的短信 */
	private static JSONObject receivedBy(String mobile) throws Exception {
		JSONArray received = new JSONArray(Program.post("/stub/sms/received", ""));
		// The list is walked backwards so the newest message to a number wins when it was sent
		// more than once; null means nothing reached that number.
		for (int i = received.length() - 1; i >= 0; i--) {
			if (mobile.equals(received.getJSONObject(i).getString("mobile"))) {
				return received.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	void messagesAreSentThroughTencentSinglyOrToAGroupAndThroughAliyun() throws Exception {
		// scope 0 sends to the single phone, and the params list must arrive in the same order.
		JSONObject single = new JSONObject(Program.service("Message.sendMessage",
				"{\"flag\":\"tx\",\"scope\":0,\"phone\":\"13900000001\",\"tplId\":1001,\"params\":[\"张三\",\"123456\"],\"sign\":\"药房\"}"));
		assertEquals(0, single.getInt("result"));
		assertEquals("[\"张三\",\"123456\"]", receivedBy("13900000001").getJSONArray("params").toString());

		// scope 1 takes a phones array instead, and detail holds one entry per number, two here.
		JSONObject group = new JSONObject(Program.service("Message.sendMessage",
				"{\"flag\":\"tx\",\"scope\":1,\"phones\":[\"13900000002\",\"13900000003\"],\"tplId\":1002,\"params\":[\"到货\"]}"));
		assertEquals(2, group.getJSONArray("detail").length());
		assertEquals("1002", receivedBy("13900000003").getString("template"));

		// The ali flag takes signName, templateCode and a templateParam object, and its reply
		// reports Code rather than result.
		JSONObject ali = new JSONObject(Program.service("Message.sendMessage",
				"{\"flag\":\"ali\",\"phone\":\"13900000004\",\"signName\":\"药房\",\"templateCode\":\"SMS_1\",\"templateParam\":{\"code\":\"8899\"}}"));
		assertEquals("OK", ali.getString("Code"));
		assertEquals("8899", receivedBy("13900000004").getJSONObject("params").getString("code"));

		// Any other flag is answered with the plain text 标识不对 instead of JSON.
		assertEquals("标识不对", Program.service("Message.sendMessage", "{\"flag\":\"x\"}"));
	}
}
