/*
 * Checks that the ticket and member card pages give the WeChat JS SDK the right values, read from
 * span elements by id. The test rebuilds each expected signature from the tickets now in
 * wechatdoc, the nonce and timestamp shown on the page and the card values, and compares it with
 * the page's own. Both pages are expected to fill wechatdoc with the tickets of the official
 * account first.
 */
package wechat.wy.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.artery.Configuration;

import support.Program;
import veltadex.WeChat;

class GiveServletsTest {

	@Test
	void theTicketPageGetsTheJsSdkAndCardSignatures() throws Exception {
		String appid = WeChat.official();
		String query = "entid=" + WeChat.ENTID + "&cardId=pTICKET1&cardCode=TK0001&openid=oTicketUser&appid=" + appid;
		HttpResponse<String> page = WeChat.get("/GiveTicketServlet?" + query);
		assertEquals(200, page.statusCode());
		String jsTicket = Program.value("select jsapiticket from wechatdoc where appid = '" + appid + "'");
		String apiTicket = Program.value("select apiticket from wechatdoc where appid = '" + appid + "'");
		String timestamp = span(page, "timestamp");
		String nonce = span(page, "noncstr");
		// The JS SDK signature hashes fixed key=value pairs in this order, with url the exact
		// address the page was requested at, query included.
		assertEquals(sha1("jsapi_ticket=" + jsTicket + "&noncestr=" + nonce + "&timestamp=" + timestamp + "&url="
				+ Program.url("/GiveTicketServlet?" + query)), span(page, "signature"));
		// The card signature hashes the six values sorted as plain strings and joined without
		// separators.
		assertEquals(sha1(sorted(apiTicket, timestamp, "pTICKET1", "TK0001", "oTicketUser", nonce)), span(page, "signatureExt"));
		assertEquals("pTICKET1 TK0001 oTicketUser " + appid, span(page, "cardId") + " " + span(page, "cardCode") + " "
				+ span(page, "openid") + " " + span(page, "appid"));
	}

	@Test
	void theMemberCardPageGetsTheCardTypeOfTheCardAndItsSignatures() throws Exception {
		String appid = WeChat.official();
		// The page gets only cardid, so the card type pWYGOLD and the enterprise must come through
		// carddoc and cardlevdoc.
		Program.sql("insert into cardlevdoc(entid,cardlevid,cardtypeid,cardlevname,miccardtype) values('WY-ENT','WYL1','WYT1','金卡','pWYGOLD')",
				"insert into carddoc(entid,cardid,cardlevid,cardcode,contactid) values('WY-ENT',7101,'WYL1','WY0007101','WYC1')");
		HttpResponse<String> page = WeChat.get("/GiveCardServlet?cardid=7101&cardCode=WY0007101&openid=oCardUser");
		assertEquals("pWYGOLD WY-ENT WY0007101 " + appid, span(page, "cardId") + " " + span(page, "entid") + " "
				+ span(page, "cardCode") + " " + span(page, "appid"));
		String jsTicket = Program.value("select jsapiticket from wechatdoc where appid = '" + appid + "'");
		String apiTicket = Program.value("select apiticket from wechatdoc where appid = '" + appid + "'");
		String nonce = span(page, "noncstr");
		// Here the signed url is wx.giveCardUrl with its query in the order openid, cardCode,
		// cardid, not the address requested.
		assertEquals(sha1("jsapi_ticket=" + jsTicket + "&noncestr=" + nonce + "&timestamp=" + span(page, "timestamp") + "&url="
				+ Configuration.getProperty("wx.giveCardUrl") + "?openid=oCardUser&cardCode=WY0007101&cardid=7101"), span(page, "signature"));
		// The card signature uses the page's second timestamp, timestamp2, while the JS SDK
		// signature uses timestamp.
		assertEquals(sha1(sorted(apiTicket, span(page, "timestamp2"), "pWYGOLD", "WY0007101", "oCardUser", nonce)),
				span(page, "signatureExt"));
	}

	private static String span(HttpResponse<String> page, String id) {
		// Takes the text of the first span with that id, which may not contain '<'; null when the
		// page has none.
		Matcher m = Pattern.compile("<span id=\"" + id + "\">([^<]*)</span>").matcher(page.body());
		return m.find() ? m.group(1) : null;
	}

	private static String sorted(String... parts) {
		Arrays.sort(parts);
		return String.join("", parts);
	}

	private static String sha1(String text) {
		return veltadex.util.MyUtil.sha1Hex(text);
	}
}
