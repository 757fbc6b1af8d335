/*
 * Registers the configured component appid in wechatthirddoc, pushes a verify ticket to the
 * recTicket service, and waits until the stored ticket matches the pushed ComponentVerifyTicket.
 */
package wxsf.serviceaddress;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.artery.Configuration;

import support.Program;
import veltadex.WeChat;

class WXServiceTest {

	@Test
	void theEncryptedVerifyTicketPushIsDecryptedAndStored() throws Exception {
		String component = Configuration.getProperty("wx.sfAppid");
		// Insert-if-absent lets reruns against the same database leave a single row for the appid.
		Program.sql("insert into wechatthirddoc(appid) select '" + component + "' where not exists (select 1 from wechatthirddoc where appid = '"
				+ component + "')");
		JSONObject push = WeChat.push("/formservice?service=WXService.recTicket", component, "");
		assertEquals(200, push.getInt("status"));
		// recTicket 先答复（关闭输出）再存 ticket：等它存下
		String sql = "select ticket from wechatthirddoc where appid = '" + component + "'";
		// Polls at most 50 times 100 ms, about five seconds; if the ticket never matches, the
		// assertion below reports the stored value.
		for (int i = 0; i < 50 && !push.getString("ComponentVerifyTicket").equals(Program.value(sql)); i++) {
			Thread.sleep(100);
		}
		assertEquals(push.getString("ComponentVerifyTicket"), Program.value(sql));
	}
}
