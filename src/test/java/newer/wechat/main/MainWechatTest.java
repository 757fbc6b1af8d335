/*
 * Walks the third-party authorisation flow through MainWechat against the recorded WeChat
 * endpoints: the ticket push, the authorized notice, the permit redirect, and a member card
 * created after a token refresh. The steps share rows in wechatthirddoc and wechatdoc and must run
 * in this order, because each step reads what the previous one stored. The ticket yields the
 * component token and pre-auth code, and the pre-auth code opens the login page. permit then
 * stores the authorizer tokens that the card call refreshes and uses.
 */
package newer.wechat.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.artery.Configuration;

import support.Program;
import veltadex.WeChat;

class MainWechatTest {

	@Test
	void theComponentIsAuthorizedByAnOfficialAccountAndCreatesItsMemberCard() throws Exception {
		String component = Configuration.getProperty("appid");
		String authorizer = Configuration.getProperty("authAppid");
		WeChat.register(component, Configuration.getProperty("appsecret"));
		// 客户地址：授权公众号的是本程序自己；另一客户的地址自带 appid=WXT-CLIENT，转给它的第三方信息存入 WXT-CLIENT 行
		Program.sql("insert into wechatthirddoc(appid) select '" + component + "' where not exists (select 1 from wechatthirddoc where appid = '"
				+ component + "')", "insert into wechatthirddoc(appid) values('WXT-CLIENT')",
				"insert into wechatdoc(appid,ghcode,entid,url) values('" + authorizer + "','gh_3d5f7a9b1c2e','WXT-ENT','"
						+ Program.url("/formservice?service=MainWechat.") + "')",
				"insert into wechatdoc(appid,url) values('WXT-CLIENT','" + Program.url("/formservice?appid=WXT-CLIENT&service=MainWechat.") + "')");

		// 微信推送 component_verify_ticket：存下，取第三方 token 与预授权码，转给各客户
		JSONObject push = WeChat.push("/formservice?service=MainWechat.wechatPushMessage", component, "");
		// The push is answered with a bare success, which may carry surrounding whitespace, so it
		// is trimmed.
		assertEquals("success", push.getString("reply").trim());
		// WeChat.last returns the most recent recorded call to an endpoint, so these are the token
		// and code issued during the push.
		String ctoken = WeChat.last("cgi-bin/component/api_component_token").getJSONObject("reply").getString("component_access_token");
		String preAuthCode = WeChat.last("cgi-bin/component/api_create_preauthcode").getJSONObject("reply").getString("pre_auth_code");
		// The component's own row holds ticket, token and pre-auth code; on the forwarded
		// WXT-CLIENT row only the token and code are checked.
		assertEquals(push.getString("ComponentVerifyTicket") + " " + ctoken + " " + preAuthCode, Program.value(
				"select ticket || ' ' || component_access_token || ' ' || preauthcode from wechatthirddoc where appid = '" + component + "'"));
		assertEquals(ctoken + " " + preAuthCode,
				Program.value("select component_access_token || ' ' || preauthcode from wechatthirddoc where appid = 'WXT-CLIENT'"));
		// An authorized InfoType notice naming the authorizer is also answered with success.
		assertEquals("success", WeChat.push("/formservice?service=MainWechat.ThirdEntry", component, "<xml><AppId>" + component
				+ "</AppId><InfoType>authorized</InfoType><AuthorizerAppid>" + authorizer + "</AuthorizerAppid></xml>").getString("reply").trim());

		// 公众号管理员在授权页授权，微信带授权码跳回 permit：换取授权信息，转给该公众号的客户地址
		HttpResponse<String> permit = WeChat.get("/stub/wechat/cgi-bin/componentloginpage?component_appid=" + component + "&pre_auth_code="
				+ preAuthCode + "&biz_appid=" + authorizer + "&redirect_uri=" + WeChat.encode(Program.url("/formservice?service=MainWechat.permit")));
		// A 200 from the login page means the permit call it leads to completed.
		assertEquals(200, permit.statusCode());
		JSONObject auth = WeChat.last("cgi-bin/component/api_query_auth").getJSONObject("reply").getJSONObject("authorization_info");
		// permit stores in authcode the code that the login page handed back.
		assertEquals(WeChat.last("cgi-bin/componentloginpage").getString("reply"),
				Program.value("select authcode from wechatthirddoc where appid = '" + component + "'"));
		// The tokens returned by api_query_auth are saved on the authorizer's wechatdoc row.
		assertEquals(auth.getString("authorizer_access_token") + " " + auth.getString("authorizer_refresh_token"),
				Program.value("select token || ' ' || refresh_token from wechatdoc where appid = '" + authorizer + "'"));

		// 授权方 token 将过期：刷新后以新 token 创建会员卡，卡券 id 存入会员卡级别
		Program.sql("update wechatdoc set lastmodifytime = '" + (System.currentTimeMillis() - 7000 * 1000L) + "' where appid = '" + authorizer + "'",
				"insert into cardlevdoc(entid,cardlevid,cardlevname) values('WXT-ENT','WXTL1','银卡')");
		String created = Program.service("MainWechat.wechatCreateCard", "{\"card_levid\":\"WXTL1\",\"entid\":\"WXT-ENT\","
				+ "\"card\":{\"card_type\":\"MEMBER_CARD\",\"member_card\":{\"prerogative\":\"会员积分\"}}}");
		// The refreshed token replaces the stored one and is also the access_token sent with
		// card/create.
		String renewed = WeChat.last("cgi-bin/component/api_authorizer_token").getJSONObject("reply").getString("authorizer_access_token");
		assertEquals(renewed, Program.value("select token from wechatdoc where appid = '" + authorizer + "'"));
		JSONObject card = WeChat.last("card/create");
		assertEquals(renewed, card.getJSONObject("params").getString("access_token"));
		// The card body is passed through unchanged, the returned card_id is saved as miccardtype
		// of level WXTL1, and the service itself answers with the text true.
		assertEquals("会员积分", new JSONObject(card.getString("body")).getJSONObject("card").getJSONObject("member_card").getString("prerogative"));
		assertEquals(card.getJSONObject("reply").getString("card_id"), Program.value("select miccardtype from cardlevdoc where cardlevid = 'WXTL1'"));
		assertEquals("true", created);
	}
}
