/*
 * Tests the cloud side against the Alipay open-platform calls seen through zfb.Support. The first
 * test checks that the merchant authorisation URL leads to the cloud callback, which stores the
 * app auth token in entdoc. The second checks that a new member arriving at /cloud/auth.do gets a
 * card opened and is recorded in zfb_cardContact and in the client's contactdoc. The third checks
 * that a device business card posted to BelvavelCallback.dataRec is stored with its attachment and
 * matched to a contact by mobile number.
 */
package cloud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import support.Program;
import zfb.Support;

class CloudTest {

	@Test
	void theMerchantAuthorisationComesBackToTheCloudCallback() throws Exception {
		Support.ent("CE1");
		String authUrl = Program.service("zfbCloud.createAuthUrl", "{\"entid\":\"CE1\"}");
		// Opening the auth URL returns a redirect whose Location is the cloud callback for CE1;
		// the test then calls that callback itself.
		String callback = Support.get(authUrl).headers().firstValue("Location").get();
		assertTrue(callback.startsWith(Program.url("/cloud/auth.do?entid=CE1&")), callback);
		Support.get(callback);
		// The stored token is the app_auth_token from the platform's answer to
		// alipay.open.auth.token.app, kept on the entdoc row whose useentid is CE1.
		assertEquals(Support.last("alipay.open.auth.token.app").getJSONObject("answer").getString("app_auth_token"),
				Program.value("select EntZfbAuthCode from entdoc where useentid = 'CE1'"));
	}

	@Test
	void aNewMemberFromAlipayIsCheckedWithTheClientAndStoredThere() throws Exception {
		Support.authorise("CE2");
		String template = Support.template("CE2");
		Support.user("{\"user_id\":\"2088000000000102\",\"auth_code\":\"CC2\",\"mobile\":\"13900000102\",\"user_type\":\"2\","
				+ "\"user_status\":\"T\",\"request_id\":\"CR2\",\"form\":{\"OPEN_FORM_FIELD_NAME\":\"李二\","
				+ "\"OPEN_FORM_FIELD_MOBILE\":\"13900000112\",\"OPEN_FORM_FIELD_GENDER\":\"女\"}}");
		// out_string carries the index id, the card template and the enterprise as JSON, and is
		// URL-encoded into the callback query.
		String outString = "{\"idxuuid\":\"CI2\",\"cardtype\":\"" + template + "\",\"entid\":\"CE2\"}";
		Support.get("/cloud/auth.do?auth_code=CC2&request_id=CR2&out_string=" + URLEncoder.encode(outString, "UTF-8"));
		assertEquals("CE2", Program.value("select entid from CrmObjIdx where idxuuid = 'CI2'"));
		assertEquals("2088000000000102", Support.last("alipay.marketing.card.open").getJSONObject("biz_content")
				.getJSONObject("card_user_info").getString("user_uni_id"));
		// The contact row keeps the enterprise as C-CE2 and takes the name and mobile from the
		// submitted form, not the account mobile 13900000102.
		assertEquals("C-CE2 李二 13900000112", Program.value("select entid || ' ' || contact || ' ' || mobile from zfb_cardContact"
				+ " where idxuuid = 'CI2' and source = 'zfb'"));
		// 企业端（zfbClient.recZfbUser）没有此手机号的会员，新编会员号存入
		assertTrue(Program.value("select contactid || ' ' || contact || ' ' || mobile from contactdoc where zfb_userid = '2088000000000102'")
				.matches("ZFB\\d+ 李二 13900000112"));
	}

	@Test
	void aBusinessCardFromTheDeviceIsMatchedWithTheClientsContact() throws Exception {
		Support.ent("CE3");
		// The device imei is registered under C-CE3, and the contact CK3 can be found through the
		// mobile number posted with the card.
		Program.sql("insert into entIntDevice(entid, imei) values('C-CE3', '860000000000003')",
				"insert into contactdoc(contactid, contact, mobile) values('CK3', '王三', '13900000103')");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("imei", "860000000000003");
		fields.put("data_type", "6");
		fields.put("time", "1546300800");
		fields.put("open_id", "TH3");
		fields.put("sex", "男");
		fields.put("mobile", "13900000103");
		fields.put("other_data", "\\u540d\\u7247");
		String reply = Support.multipart("/formservice?service=BelvavelCallback.dataRec", fields, "card.jpg", new byte[] { 1, 2, 3 });
		assertEquals("{\"state\":\"ok\"}", reply);
		// The attachment id sits on the row for enterprise CE3, and the file is saved as that id,
		// an underscore, then the uploaded file name.
		String attachId = Program.value("select attachId from tmp_tanghudoc where open_id = 'TH3' and entid = 'CE3'");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(Path.of("target/attachments/00000000000", attachId + "_card.jpg")));
		assertEquals("名片", Program.value("select other_data from tmp_tanghudoc where open_id = 'TH3' and entid = 'CE3'"));
		// 企业端（belvavelClient.queryContact）按手机号找到会员，云端存入
		assertEquals("CK3 TH3 M", Program.value("select c.contactid || ' ' || c.thopenid || ' ' || t.sex from zfb_cardContact c"
				+ " join tmp_tanghudoc t on t.gzid = c.gzid and t.entid is null where c.source = 'belvavel' and c.thopenid = 'TH3'"));
	}
}
