/*
 * End-to-end tests of an Alipay member-card flow: a merchant authorising the app, card templates
 * created by service call or by queue message, a member returning from Alipay and getting a card,
 * the contact pushed on to the enterprise, QR redirects, the lead queue, and the queue receivers
 * ending on shutdown. Each test uses its own ids (ZE1, ZL2, ZI4 and so on), so tests do not depend
 * on each other's rows. Support.last returns the most recent recorded call of a named Alipay
 * method, with its biz_content and answer, and the tests compare those values with what the
 * program stored in its tables.
 */
package zfb.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import activeMq.mq.SendMsg;
import activeMq.thread.SendThread;
import support.Program;
import zfb.Support;

class MemberCardTest {

	@Test
	void theMerchantAuthorisesTheAppOnAlipaysPageAndTheTokenIsKept() throws Exception {
		Support.ent("ZE1");
		String authUrl = Program.service("zfbcard.createAuthUrl", "{\"entid\":\"ZE1\"}");
		String callback = Support.get(authUrl).headers().firstValue("Location").get();
		assertTrue(callback.startsWith(Program.url("/auth.do?entid=ZE1&")), callback);
		Support.get(callback);
		JSONObject exchange = Support.last("alipay.open.auth.token.app");
		// The 14 added to indexOf is the length of "app_auth_code=", so the substring is
		// everything after it; for "...&app_auth_code=AB" it gives "AB", and this relies on the
		// code being the last query parameter.
		assertEquals(callback.substring(callback.indexOf("app_auth_code=") + 14), exchange.getJSONObject("biz_content").getString("code"));
		// The token from Alipay's answer must be the one stored on the enterprise row, which
		// proves the exchange result was kept.
		assertEquals(exchange.getJSONObject("answer").getString("app_auth_token"),
				Program.value("select EntZfbAuthCode from entdoc where useentid = 'ZE1'"));
	}

	@Test
	void theCloudCreatesTheCardTemplateFromTheBackgroundAttachment() throws Exception {
		String token = Support.authorise("ZE2");
		byte[] background = Support.attachment("ZE2", "9002_门店背景.png");
		JSONObject reply = new JSONObject(Program.service("zfbcard.transRequest", "{\"serviceType\":\"createCard\",\"entid\":\"ZE2\","
				+ "\"cardLevId\":\"ZL2\",\"requestId\":\"ZQ2\",\"cardType\":\"OUT_MEMBER_CARD\",\"bizNoPrefix\":\"vip\",\"bizNoSuffixLen\":\"8\","
				+ "\"writeOffType\":\"barcode\",\"templateStyleInfo\":{\"cardShowName\":\"银卡\",\"background\":\"9002_门店背景.png\","
				+ "\"bgColor\":\"rgb(0,0,255)\"},\"columnInfoList\":[{\"code\":\"POINT\",\"title\":\"积分\"}]}"));
		// Joining code and cardLevId into one string checks both in a single assertion: success
		// code 0 and the level id echoed back.
		assertEquals("0 ZL2", reply.getInt("code") + " " + reply.getString("cardLevId"));
		JSONObject created = Support.last("alipay.marketing.card.template.create");
		assertEquals(token, created.getString("app_auth_token"));
		// The template id that the service returns as zfbcardtype must be the id in Alipay's
		// answer.
		assertEquals(reply.getString("zfbcardtype"), created.getJSONObject("answer").getString("template_id"));
		JSONObject biz = created.getJSONObject("biz_content");
		assertEquals("银卡 rgb(0,0,255) 积分", biz.getJSONObject("template_style_info").getString("card_show_name") + " "
				+ biz.getJSONObject("template_style_info").getString("bg_color") + " "
				+ biz.getJSONArray("column_info_list").getJSONObject(0).getString("title"));
		// The URL handed back for the background must serve exactly the bytes of the stored
		// attachment.
		assertArrayEquals(background, Support.get(reply.getString("zfbcardurl")).body());
	}

	@Test
	void aTemplateRequestOnTheQueueIsCreatedAndSavedToTheCardLevel() throws Exception {
		Support.authorise("ZE3");
		Support.attachment("ZE3", "9003_背景.png");
		// The card level row must exist first, because the wait below looks for this row getting
		// its zfbcardtype set.
		Program.sql("insert into cardlevdoc(cardlevid) values('ZL3')");
		SendMsg send = new SendMsg();
		send.init();
		// run() is called directly rather than start(), so the message is sent on the test thread
		// before the wait begins.
		new SendThread(send, "ZFBCreateCard", "{\"entid\":\"ZE3\",\"cardLevId\":\"ZL3\",\"requestId\":\"ZQ3\",\"cardType\":\"OUT_MEMBER_CARD\","
				+ "\"bizNoPrefix\":\"vip\",\"bizNoSuffixLen\":\"8\",\"writeOffType\":\"barcode\",\"templateStyleInfo\":{\"cardShowName\":\"铜卡\","
				+ "\"background\":\"" + Program.url("/attachment/9003_.png") + "\"}}").run();
		// The template is saved by the queue consumer, not by this thread, so the test waits for
		// the row instead of asserting at once.
		Support.await("1", "select count(*) from cardlevdoc where cardlevid = 'ZL3' and zfbcardtype is not null");
		JSONObject created = Support.last("alipay.marketing.card.template.create");
		assertEquals("铜卡", created.getJSONObject("biz_content").getJSONObject("template_style_info").getString("card_show_name"));
		assertEquals(created.getJSONObject("answer").getString("template_id"),
				Program.value("select zfbcardtype from cardlevdoc where cardlevid = 'ZL3'"));
	}

	@Test
	void aMemberReturningFromAlipayGetsACardAndTheEnterpriseKeepsTheContact() throws Exception {
		Support.authorise("ZE4");
		String template = Support.template("ZE4");
		Program.sql("insert into contactdoc(contactid, contact, mobile) values('ZK4', '张老四', '13900000004')");
		Support.user("{\"user_id\":\"2088000000000004\",\"auth_code\":\"ZC4\",\"mobile\":\"13900000004\",\"user_type\":\"2\","
				+ "\"user_status\":\"T\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"request_id\":\"ZR4\","
				+ "\"form\":{\"OPEN_FORM_FIELD_NAME\":\"张四\",\"OPEN_FORM_FIELD_MOBILE\":\"13900000004\"}}");
		// out_string carries idxuuid, cardtype and entid through Alipay's redirect; it is JSON, so
		// it is URL-encoded before being put into the query.
		String outString = "{\"idxuuid\":\"ZI4\",\"cardtype\":\"" + template + "\",\"entid\":\"ZE4\"}";
		HttpResponse<byte[]> back = Support.get("/auth.do?auth_code=ZC4&request_id=ZR4&template_id=" + template + "&out_string="
				+ URLEncoder.encode(outString, "UTF-8"));
		assertEquals(Program.url("/zy/jsp/success.jsp"), back.headers().firstValue("Location").get());
		// The index row keyed by the idxuuid from out_string must hold that enterprise and
		// template.
		assertEquals("ZE4 " + template, Program.value("select entid || ' ' || cardtype from CrmObjIdx where idxuuid = 'ZI4'"));
		JSONObject opened = Support.last("alipay.marketing.card.open");
		assertEquals("2088000000000004", opened.getJSONObject("biz_content").getJSONObject("card_user_info").getString("user_uni_id"));
		assertTrue(opened.getJSONObject("answer").getJSONObject("card_info").getString("biz_card_no").startsWith("vip"));
		// 云端推送给企业端（sendCardInfo 队列），企业端存入会员
		Support.await("张四 13900000004 2088000000000004 zs ZI4",
				"select contact || ' ' || mobile || ' ' || zfb_userid || ' ' || logogram || ' ' || idxuuid from contactdoc where contactid = 'ZK4'");
		// The pushed contact is marked sent with issend Y.
		Support.await("Y", "select issend from tmp_cardContact where idxuuid = 'ZI4' and uuid is null");
		assertEquals("C-ZE4 MEMBER_CARD", Program.value("select entid || ' ' || bizCardtype from zfb_cardContact where idxuuid = 'ZI4'"));
	}

	@Test
	void aRefusedAuthCodeDoesNotStopTheNextMemberReachingTheEnterprise() throws Exception {
		Support.authorise("ZE8");
		String template = Support.template("ZE8");
		Support.user("{\"user_id\":\"2088000000000008\",\"auth_code\":\"ZC8\",\"mobile\":\"13900000008\",\"user_type\":\"2\",\"user_status\":\"T\","
				+ "\"province\":\"浙江省\",\"city\":\"杭州市\",\"request_id\":\"ZR8\",\"form\":{\"OPEN_FORM_FIELD_NAME\":\"王八\",\"OPEN_FORM_FIELD_MOBILE\":\"13900000008\"}}");
		// ZX8 goes first and was never registered with Support.user, so Alipay refuses it; ZC8
		// follows and must still reach the enterprise.
		for (String code : new String[] { "ZX8", "ZC8" }) {
			String outString = "{\"idxuuid\":\"" + code + "\",\"cardtype\":\"" + template + "\",\"entid\":\"ZE8\"}";
			Support.get("/auth.do?auth_code=" + code + "&request_id=ZR8&out_string=" + URLEncoder.encode(outString, "UTF-8"));
		}
		// 被拒的授权码在 sendCardInfo 队列上留下 {"code":-1}，其后的会员仍推送给企业端
		Support.await("Y", "select issend from tmp_cardContact where idxuuid = 'ZC8' and uuid is null");
	}

	@Test
	void theQrCodeLeadsToItsIndexUrl() throws Exception {
		// The index row is inserted directly, so the test covers only the redirect to its idxurl.
		Program.sql("insert into CrmObjIdx(idxuuid, entid, idxurl) values('ZI5', 'ZE5', '" + Program.url("/zy/jsp/success.jsp?card=ZI5") + "')");
		assertEquals(Program.url("/zy/jsp/success.jsp?card=ZI5"),
				Support.get("/formservice?service=zfbcard.QrCode&idxuuid=ZI5").headers().firstValue("Location").get());
	}

	@Test
	void aLeadOnTheQueueReachesTheEnterprise() throws Exception {
		Support.ent("ZE6");
		SendMsg send = new SendMsg();
		send.init();
		// The lead is sent through the queue and must show up in tmp_CrmObjIdx on the enterprise
		// side.
		new SendThread(send, "sendCrmObjIdx", "{\"entid\":\"ZE6\",\"idxuuid\":\"ZI6\",\"contactid\":\"ZK6\",\"cardtype\":\"tpl6\"}").run();
		Support.await("ZE6 ZK6 tpl6", "select entid || ' ' || contactid || ' ' || cardtype from tmp_CrmObjIdx where idxuuid = 'ZI6'");
	}

	@Test
	void huiyuankakaikaOpensACardForTheUserOfAToken() throws Exception {
		String template = Support.template("ZE7");
		Support.user("{\"user_id\":\"2088000000000007\",\"auth_code\":\"ZC7\"}");
		// A real auth token is first obtained from the registered auth code, so openCard can be
		// checked against the token it sends.
		String token = zfb.util.ZfbUtil.getAuthAccessToken("ZC7", "ZE7").getString("authToken");
		Huiyuankakaika.openCard("2088000000000007", token, template);
		JSONObject opened = Support.last("alipay.marketing.card.open");
		assertEquals(token + " " + template, opened.getString("auth_token") + " " + opened.getJSONObject("biz_content").getString("card_template_id"));
		// The valid_date in the card_info of Alipay's answer is expected as a fixed value.
		assertEquals("2020-01-01 00:00:00", opened.getJSONObject("answer").getJSONObject("card_info").getString("valid_date"));
	}

	@Test
	void theQueueReceiversEndWhenTheProgramStops() throws Exception {
		// This is called before the snapshot, so any threads this call starts are in before and
		// are not mistaken for receivers.
		Program.url("/");
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ReceiveCreateCardListener listener = new ReceiveCreateCardListener();
		listener.contextInitialized(null);
		List<Thread> receivers = new ArrayList<Thread>();
		// Up to 50 scans 100 ms apart, about 5 seconds in all, stopping once three are found; the
		// list is cleared on each pass so it counts only the current scan.
		for (int i = 0; i < 50 && receivers.size() < 3; i++) {
			Thread.sleep(100);
			receivers.clear();
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// Receivers are recognised by a stack frame in RecieveThread.run, spelled as the
				// class is named.
				if (!before.contains(thread) && Arrays.toString(thread.getStackTrace()).contains("activeMq.thread.RecieveThread.run")) {
					receivers.add(thread);
				}
			}
		}
		assertEquals(3, receivers.size());
		listener.contextDestroyed(null);
		for (Thread receiver : receivers) {
			// Each receiver gets up to 5 seconds to end; if one is still alive, the failure
			// message shows where it is stuck.
			receiver.join(5000);
			assertFalse(receiver.isAlive(), Arrays.toString(receiver.getStackTrace()));
		}
	}
}
