/*
 * Checks that CacheUtil fetches the access token and the two ticket types from the WeChat stub,
 * stores each in the wechatdoc row of the appid and serves later calls from that row. Tickets are
 * requested with the cached token and with type jsapi or wx_card, and a ticket whose stored time
 * is old enough is fetched again and written back.
 */
package veltadex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import support.Program;
import veltadex.WeChat;

class CacheUtilTest {

	@Test
	void theTokenAndTicketsComeFromWeChatOnceAndAreKeptInWechatdoc() throws Exception {
		String appid = WeChat.official();
		String token = CacheUtil.getToken(appid);
		assertEquals(token, Program.value("select token from wechatdoc where appid = '" + appid + "'"));
		// The number of token requests the stub has seen is taken after the first call; an equal
		// count after the second call shows the token came from wechatdoc.
		int requests = WeChat.received("cgi-bin/token").length();
		assertEquals(token, CacheUtil.getToken(appid));
		assertEquals(requests, WeChat.received("cgi-bin/token").length());

		String jsTicket = CacheUtil.getJsApiTicket(appid);
		assertEquals(jsTicket, Program.value("select jsapiticket from wechatdoc where appid = '" + appid + "'"));
		assertEquals(token + " jsapi", WeChat.last("cgi-bin/ticket/getticket").getJSONObject("params").getString("access_token")
				+ " " + WeChat.last("cgi-bin/ticket/getticket").getJSONObject("params").getString("type"));
		String apiTicket = CacheUtil.getApiTicket(appid);
		assertEquals(apiTicket, Program.value("select apiticket from wechatdoc where appid = '" + appid + "'"));
		assertEquals("wx_card", WeChat.last("cgi-bin/ticket/getticket").getJSONObject("params").getString("type"));
		assertNotEquals(jsTicket, apiTicket);

		// 未过期的票据取自 wechatdoc；将过期（10 分钟内）时重新获取
		assertEquals(jsTicket, CacheUtil.getJsApiTicket(appid));
		// Backdating lastmodify_js by 6700 seconds, 111 minutes 40 seconds, makes the stored JS
		// ticket count as about to expire, so the next call has to get a new one.
		Program.sql("update wechatdoc set lastmodify_js = '" + (System.currentTimeMillis() - 6700 * 1000L) + "' where appid = '" + appid + "'");
		String renewed = CacheUtil.getJsApiTicket(appid);
		assertNotEquals(jsTicket, renewed);
		assertEquals(renewed, Program.value("select jsapiticket from wechatdoc where appid = '" + appid + "'"));
	}
}
