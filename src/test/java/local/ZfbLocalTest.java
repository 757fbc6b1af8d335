/*
 * Drives the local client's zfbClient and YgLocal services through support.Program and checks what
 * the cloud side recorded. It covers a card template created from an attachment, a QR code that
 * redirects to its stored index url, and client data forwarded to eleyg.received.
 */
package local;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import support.Program;
import zfb.Support;

class ZfbLocalTest {

	@Test
	void theClientHasTheCloudCreateACardTemplateFromItsAttachment() throws Exception {
		// The token authorised for LE1 must be the app_auth_token carried by the template create
		// call, which is checked below.
		String token = Support.authorise("LE1");
		byte[] background = Support.attachment("LE1", "9011_会员卡背景.png");
		// background names the attachment fetched above, so the template is expected to be built
		// from exactly those bytes.
		JSONObject reply = new JSONObject(Program.service("zfbClient.transRequest", "{\"serviceType\":\"createCard\",\"entid\":\"LE1\","
				+ "\"cardLevId\":\"LL1\",\"requestId\":\"LQ1\",\"cardType\":\"OUT_MEMBER_CARD\",\"bizNoPrefix\":\"yk\",\"bizNoSuffixLen\":\"6\","
				+ "\"writeOffType\":\"qrcode\",\"templateStyleInfo\":{\"cardShowName\":\"药店会员卡\",\"background\":\"9011_会员卡背景.png\"}}"));
		// Success is code 0 together with the echoed cardLevId LL1.
		assertEquals("0 LL1", reply.getInt("code") + " " + reply.getString("cardLevId"));
		JSONObject created = Support.last("alipay.marketing.card.template.create");
		assertEquals(token + " " + reply.getString("zfbcardtype"), created.getString("app_auth_token") + " "
				+ created.getJSONObject("answer").getString("template_id"));
		// The returned zfbcardurl must serve the attachment bytes unchanged.
		assertArrayEquals(background, Support.get(reply.getString("zfbcardurl")).body());
	}

	@Test
	void theQrCodeLeadsToItsIndexUrl() throws Exception {
		Program.sql("insert into CrmObjIdx(idxuuid, entid, idxurl) values('LI2', 'LE2', '" + Program.url("/zy/jsp/success.jsp?card=LI2") + "')");
		// QrCode answers with a redirect whose Location header is the idxurl stored for that
		// idxuuid.
		assertEquals(Program.url("/zy/jsp/success.jsp?card=LI2"),
				Support.get("/formservice?service=zfbClient.QrCode&idxuuid=LI2").headers().firstValue("Location").get());
	}

	@Test
	void clientDataIsSentToTheCloud() throws Exception {
		Program.service("YgLocal.sendData", "{\"entid\":\"LE3\",\"billno\":\"YG-0003\",\"qty\":2}");
		JSONArray received = new JSONArray(Program.service("eleyg.received", "{}"));
		// Only the newest received entry is checked, so entries left by earlier calls do not
		// matter.
		JSONObject last = received.getJSONObject(received.length() - 1);
		assertEquals("LE3 YG-0003 2", last.getString("entid") + " " + last.getString("billno") + " " + last.getInt("qty"));
	}
}
