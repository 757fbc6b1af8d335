/*
 * Tests the calsavio.checkStatus and calsavio.checkInfo form services over HTTP against rows
 * seeded in cardlevdoc, contactdoc and carddoc. New members get a contact and a card and are
 * redirected to wx.sendCard, existing members are checked by card code and password, and checkInfo
 * answers whether identity details match a card. The sendCard helper follows the redirect and
 * parses the JSON that wx.sendCard answers with.
 */
package calsavio.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.artery.Configuration;

import support.Program;
import veltadex.WeChat;

class MainTest {

	@BeforeAll
	static void cardLevel() throws Exception {
		// Seeds card level CSL1 with miccardtype pCSCONSUME for CS-ENT, which comes back as cardid
		// in the sendCard reply, plus one existing contact.
		Program.sql("insert into cardlevdoc(entid,cardlevid,cardtypeid,cardlevname,miccardtype) values('CS-ENT','CSL1','CST1','消费卡','pCSCONSUME')",
				"insert into contactdoc(contactid,entid,contactcode,contact) values('CS-C0','CS-ENT','CS000000000000000041','甲')");
	}

	@Test
	void newMembersGetAContactAndACardOfTheirOwnAndAreSentToWx() throws Exception {
		// Two sign-ups under the same enterprise must each get their own new contact and a
		// distinct card code.
		JSONObject first = sendCard("openid=oCs1&name=" + WeChat.encode("钱一") + "&phone=13900000001&idcard=110101199001010011");
		JSONObject second = sendCard("openid=oCs2&name=" + WeChat.encode("钱二") + "&phone=13900000002&idcard=110101199001010022");
		assertEquals("oCs1 CS-ENT pCSCONSUME " + Configuration.getProperty("wx.appid"),
				first.getString("openid") + " " + first.getString("entid") + " " + first.getString("cardid") + " " + first.getString("appid"));
		assertTrue(first.getString("contactid").startsWith("VIP"));
		assertNotEquals(first.getString("cardCode"), second.getString("cardCode"));
		// The first card is stored against the member's new contact with level CSL1 and ispwd Y.
		assertEquals("钱一 13900000001 CSL1 Y", Program.value("select b.contact || ' ' || b.mobile || ' ' || a.cardlevid || ' ' || a.ispwd from carddoc a "
				+ "join contactdoc b on a.contactid = b.contactid where a.cardcode = '" + first.getString("cardCode") + "'"));
		assertEquals("钱二", Program.value("select b.contact from carddoc a join contactdoc b on a.contactid = b.contactid "
				+ "where a.cardcode = '" + second.getString("cardCode") + "' and b.contactid = '" + second.getString("contactid") + "'"));
	}

	@Test
	void aMemberWithTheCardPasswordIsSentToWxAndAWrongPasswordIsAnsweredN() throws Exception {
		Program.sql("insert into contactdoc(contactid,entid,contactcode,contact,idcard,mobile) values('CS-C9','CS-ENT','CS000000000000000009','孙九','110101198001010099','13800000009')",
				"insert into carddoc(entid,cardid,cardlevid,cardcode,contactid,ispwd,pwd) values('CS-ENT',9,'CSL1','CSCODE9','CS-C9','Y','246')");
		// With isvip=on the existing card CSCODE9 and its password 246 are accepted, and the
		// card's own contact CS-C9 is sent on instead of a new one.
		JSONObject card = sendCard("openid=oCs9&isvip=on&cardcode=CSCODE9&pwd=246");
		assertEquals("CS-C9 pCSCONSUME CSCODE9 oCs9", card.getString("contactid") + " " + card.getString("cardid") + " "
				+ card.getString("cardCode") + " " + card.getString("openid"));
		HttpResponse<String> wrong = WeChat.postForm("/formservice?service=calsavio.checkStatus", "openid=oCs9&isvip=on&cardcode=CSCODE9&pwd=1");
		// A wrong password and an unknown card code are both answered with status 200 and body N,
		// not with an error status.
		assertEquals("200 N", wrong.statusCode() + " " + wrong.body());
		HttpResponse<String> mistyped = WeChat.postForm("/formservice?service=calsavio.checkStatus", "openid=oCs9&isvip=on&cardcode=CSCODE8&pwd=246");
		assertEquals("200 N", mistyped.statusCode() + " " + mistyped.body());

		// 姓名、身份证、手机号至少两项与卡号相符时，答是否可改密码
		assertEquals("Y", WeChat.postForm("/formservice?service=calsavio.checkInfo", "name=" + WeChat.encode("孙九")
				+ "&phone=13800000009&cardcode=CSCODE9").body());
		// Here only the name matches because the phone differs, so the answer is an empty body
		// rather than Y.
		assertEquals("", WeChat.postForm("/formservice?service=calsavio.checkInfo", "name=" + WeChat.encode("孙九")
				+ "&phone=13800000000&cardcode=CSCODE9").body());
	}

	/** checkStatus 跳转到宿主的 wx.sendCard（替身答以收到的发卡参数） */
	private static JSONObject sendCard(String form) throws Exception {
		HttpResponse<String> sent = WeChat.postForm("/formservice?service=calsavio.checkStatus", form);
		// HttpResponse.uri() is the URI of the final response, so this checks that the redirect
		// reached wx.sendCard; the full URI is the failure message.
		assertTrue(sent.uri().getQuery().startsWith("service=wx.sendCard"), sent.uri().toString());
		return new JSONObject(sent.body());
	}
}
