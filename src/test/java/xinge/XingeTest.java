/*
 * Calls the Xinge push services, either through the Xinge.PushMessage form service or through
 * PushAllDevice and PushSingleDevice directly. It then counts the requests recorded by the xinge
 * stub to confirm which device tokens reached which API.
 */
package xinge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import support.Program;
import xinge.service.PushAllDevice;
import xinge.service.PushSingleDevice;

class XingeTest {

	/** 推送记录中某接口、某参数含给定文本的条数 */
	private static int pushes(String api, String key, String text) throws Exception {
		// optString gives an empty string for a missing key, so records without that key never
		// match a non-empty text.
		JSONArray received = new JSONArray(Program.post("/stub/xinge/received", ""));
		int n = 0;
		for (int i = 0; i < received.length(); i++) {
			JSONObject push = received.getJSONObject(i);
			if (api.equals(push.getString("api")) && push.optString(key).contains(text)) {
				n++;
			}
		}
		return n;
	}

	/** 设置的 xinge.accessId 是 Android 应用（小于 2200000000），SDK 对 iOS 消息不发出请求 */
	@Test
	void staffDevicesGetTheMessage() throws Exception {
		// Only the oauthtype 3 rows should get the Android push. XS2 also has an oauthtype 1 row,
		// XG-WX-2, which must stay out of the device list.
		Program.sql("insert into oauthdoc(oauthid,devicetype,oauthtype,rfid) values('XG-AND-1','0',3,'XS1')",
				"insert into oauthdoc(oauthid,devicetype,oauthtype,rfid) values('XG-AND-2','0',3,'XS2')",
				"insert into oauthdoc(oauthid,devicetype,oauthtype,rfid) values('XG-WX-2','0',1,'XS2')");
		JSONObject result = new JSONObject(Program.service("Xinge.PushMessage",
				"{\"is_url\":1,\"ringraw\":\"dingdang\",\"title\":\"到货\",\"content\":\"请验收\",\"staffids\":[\"XS1\",\"XS2\"]}"));
		assertEquals(0, result.getJSONObject("andriod").getInt("ret_code"));
		assertEquals(1, pushes("device_list_multiple", "device_list", "XG-AND-1"));
		assertEquals(1, pushes("device_list_multiple", "device_list", "XG-AND-2"));
		assertEquals(0, pushes("device_list_multiple", "device_list", "XG-WX-2"));
		// After the push, rf_oauthdoc is expected to hold one row for each of the two staff ids.
		assertEquals("2", Program.value("select count(*) from rf_oauthdoc where rfid in ('XS1','XS2')"));

		// An empty staffids array returns err_code "-2" as a string instead of a push result.
		JSONObject none = new JSONObject(Program.service("Xinge.PushMessage", "{\"is_url\":1,\"ringraw\":\"r\",\"staffids\":[]}"));
		assertEquals("-2", none.getString("err_code"));
	}

	@Test
	void allDevicesAndOneDeviceArePushed() throws Exception {
		Program.url("/");
		JSONObject all = PushAllDevice.startPush(new JSONObject("{\"is_url\":\"0\",\"url\":\"http://shop/1\",\"title\":\"全体\",\"content\":\"通知\"}"));
		assertEquals(0, all.getJSONObject("andriod").getInt("ret_code"));
		// ios ret_code -1 goes with no iOS request being sent, so exactly one all_device record is
		// expected.
		assertEquals(-1, all.getJSONObject("ios").getInt("ret_code"));
		assertEquals(1, pushes("all_device", "message", "全体"));
		JSONObject one = PushSingleDevice.startPush(new JSONObject(
				"{\"is_url\":\"1\",\"ringraw\":\"r\",\"title\":\"单个\",\"content\":\"通知\",\"user_id\":[\"XG-ONE\"],\"devicetype\":\"ANDRIOD\"}"));
		assertEquals(0, one.getInt("ret_code"));
		assertEquals(1, pushes("single_device", "device_token", "XG-ONE"));
	}
}
