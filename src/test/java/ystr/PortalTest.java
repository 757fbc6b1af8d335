/*
 * Seeds a contact, a user and three notices, prepares the WeChat stub with WeChat.official, then
 * exercises the ystr portal's WeChat-facing pages. An openid is given to a request by sending a
 * Cookie header directly. Registration and binding are checked in contactdoc, contactphone and
 * wxinfodoc. Image responses are turned back into text by decode with ZXing, and WeChat.last is
 * read per API path to inspect what the portal sent to WeChat.
 */
package ystr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import support.Program;
import veltadex.WeChat;

/**
 * ystr 的微信身份、注册与绑定、公告、分享二维码、文件下载：经 /formservice?service=ystr.* 与微信替身
 */
class PortalTest {

	@BeforeAll
	static void data() throws Exception {
		WeChat.official();
		// Only YS-N1 is active with its stoptime still ahead. YS-N2's stoptime has passed and
		// YS-N3 has beactive N, so the notices test expects both to be hidden.
		Program.sql("insert into contactdoc(contactid, entid, contact, mobile) values ('YS-C2', 'YS-ENT', '钱二', '13900000002')",
				"insert into userdoc(userid, username) values ('YS-U1', '院办')",
				"insert into SysNotice(noticeid, noticetitle, issuetime, stoptime, userid, beactive, noticecont) values "
						+ "('YS-N1', '春节门诊安排', '2024-01-01', '2999-01-01', 'YS-U1', 'Y', '初一休诊\n初二照常'),"
						+ "('YS-N2', '旧公告', '2020-01-01', '2020-02-01', 'YS-U1', 'Y', '过期'),"
						+ "('YS-N3', '草稿公告', '2024-01-01', '2999-01-01', 'YS-U1', 'N', '未发布')");
	}

	@Test
	void shareQrCodeOfWeChatUser() throws Exception {
		// A separate client with redirects but no cookie manager sets the openid cookie by header.
		// The request passes through the OAuth authorize redirect back to getOpenidToQr before the
		// PNG arrives.
		HttpResponse<byte[]> png = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build().send(
				HttpRequest.newBuilder(URI.create(Program.url(Portal.ystr("getOpenidToQr")))).header("Cookie", "openid=oYS-qr").build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("image/png", png.headers().firstValue("Content-Type").get());
		JSONObject authorize = WeChat.last("connect/oauth2/authorize").getJSONObject("params");
		assertEquals(Program.url("/formservice?service=ystr.getOpenidToQr"), authorize.getString("redirect_uri"));
		JSONObject create = new JSONObject(WeChat.last("cgi-bin/qrcode/create").getString("body"));
		// The QR scene string is the openid itself. The PNG must decode to the showqrcode stub's
		// reply, which ties the image to that call.
		assertEquals("oYS-qr", create.getJSONObject("action_info").getJSONObject("scene").getString("scene_str"));
		assertEquals("QR_STR_SCENE", create.getString("action_name"));
		assertEquals(WeChat.last("cgi-bin/showqrcode").getString("reply"), decode(png.body()));
	}

	@Test
	void registerThroughOAuth() throws Exception {
		Portal wx = new Portal();
		String reg = wx.get(Portal.ystr("bindOrReg", "type", "1"), "Cookie", "openid=oYS-reg").body();
		// bindOrReg type 1 renders the registration form, with the cookie's openid in a field and
		// a birth default of 1970-01-01.
		assertTrue(reg.contains("name=\"openid\" value=\"oYS-reg\"") && reg.contains("value=\"1970-01-01\""), reg);
		String form[] = {"openid", "oYS-reg", "name", "张三丰", "sex", "M", "phone", "13900000001", "birth", "1980-05-06", "idcard", "110101198005060011",
				"entid", "YS-ENT", "orgid", "YS-ORG"};
		assertTrue(wx.post("regInfo", form).contains("注册成功"));
		String contactid = Program.value("select contactid from wxinfodoc where openid = 'oYS-reg'");
		assertEquals("张三丰|zsf|13900000001|M|1980-05-06|微信拓客|o=YS-ORG,d=00000000000,u=00000000000", Program.value(
				"select concat_ws('|', contact, logogram, mobile, gender, birthday, sources, createrinfo) from contactdoc where contactid = '" + contactid + "'"));
		assertEquals("13900000001", Program.value("select mobile from contactphone where contactid = '" + contactid + "'"));
		// Posting the same form again must be refused on the phone number, leaving exactly one
		// contactdoc row for it.
		assertTrue(wx.post("regInfo", form).contains("该手机号已注册"));
		assertEquals("1", Program.value("select count(*) from contactdoc where mobile = '13900000001'"));
	}

	@Test
	void bindExistingMember() throws Exception {
		Portal wx = new Portal();
		String bind = wx.get(Portal.ystr("bindOrReg", "type", "2"), "Cookie", "openid=oYS-bind").body();
		assertTrue(bind.contains("绑定会员") && bind.contains("value=\"oYS-bind\""), bind);
		// Binding finds the existing contact by name and phone and records the openid in
		// wxinfodoc. A second openid for the same member is refused, an unknown phone is refused,
		// and no row is written for oYS-other.
		assertTrue(wx.post("bindApp", "openid", "oYS-bind", "name", "钱二", "phone", "13900000002").contains("绑定成功"));
		assertEquals("YS-C2", Program.value("select contactid from wxinfodoc where openid = 'oYS-bind'"));
		assertTrue(wx.post("bindApp", "openid", "oYS-other", "name", "钱二", "phone", "13900000002").contains("该会员已绑定微信"));
		assertTrue(wx.post("bindApp", "openid", "oYS-other", "name", "无名", "phone", "13900009999").contains("没有找到该手机号的会员"));
		assertEquals(null, Program.value("select contactid from wxinfodoc where openid = 'oYS-other'"));
	}

	@Test
	void developerOpenIdInSession() throws Exception {
		// With no cookie, getOpenId shows openid 1234, the value other ystr tests rely on after
		// calling it.
		assertTrue(new Portal().page("getOpenId").contains("<span id=\"openid\">1234</span>"));
	}

	@Test
	void notices() throws Exception {
		String list = new Portal().page("noticePage");
		assertTrue(list.contains("noticeid=YS-N1\">春节门诊安排</a>") && list.contains("院办"), list);
		assertTrue(!list.contains("旧公告") && !list.contains("草稿公告"), list);
		String notice = new Portal().page("noticeContent", "noticeid", "YS-N1");
		// The newline in the notice content is rendered as two <br/> tags.
		assertTrue(notice.contains("<h3 id=\"title\">春节门诊安排</h3>") && notice.contains("初一休诊<br/><br/>初二照常"), notice);
	}

	@Test
	void qrCodeAndFile() throws Exception {
		// qrCode encodes its url parameter as a QR image, and decoding the image must give the
		// same URL back.
		HttpResponse<byte[]> png = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Program.url(
				Portal.ystr("qrCode", "url", "http://example.org/share?yqropenid=oYS-qr")))).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("http://example.org/share?yqropenid=oYS-qr", decode(png.body()));
		HttpResponse<byte[]> file = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Program.url(
				Portal.ystr("downLoadFile", "fileName", "guide.txt")))).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("attachment;filename=guide.txt", file.headers().firstValue("content-disposition").get());
		// The expected bytes are read from a path relative to the working directory, so the test
		// must run where stubs/files exists.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/guide.txt")), file.body());
	}

	static String decode(byte[] png) throws Exception {
		// Reads the PNG with ImageIO, binarizes it and lets ZXing's QR reader return the encoded
		// text.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
				ImageIO.read(new ByteArrayInputStream(png)))))).getText();
	}
}
