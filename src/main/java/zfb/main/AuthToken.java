/*
 * Turns an Alipay authorization code into a member card for one enterprise. getAuthAccessToken
 * exchanges the code for a user token and fetches the user's shared info. It posts that info to
 * the enterprise's own form service and stores the returned card fields as a row in
 * tmp_cardContact. It then opens and activates the card through ZfbUtil. Each failure path returns
 * a JSON object holding only code -1, and on success the enriched card JSON is returned.
 */
package zfb.main;

import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.request.AlipaySystemOauthTokenRequest;
import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.artery.Configuration;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import cloud.calnovan.DMLUtil;
import zfb.util.HttpUtil;
import zfb.util.ZfbUtil;

public class AuthToken {

	public static JSONObject getAuthAccessToken(String code, String tempId,String requestId,String entid,String idxuuid)
			throws Exception {
		JSONObject result =new JSONObject();
		String serverUrl = Configuration.getProperty("zfb.serverUrl", "https://openapi.alipay.com/gateway.do");
		String appId = Configuration.getProperty("zfb.appid", "");	
		String privateKey =Configuration.getProperty("zfb.privateKey", "YOUR_PRIVATE_KEY");		 
		String format = Configuration.getProperty("zfb.format","json");
		String charset =Configuration.getProperty("zfb.charset","GBK");		
		String alipayPublicKey =Configuration.getProperty("zfb.alipayPublicKey", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxUazchX/BpW1yp7alMqxR7XRTwByk8D/TBwp6tlS+dL0uIAats3OGYWlz2CTOvUdARQ45H8LyXeOmZdO3egZnGZA1whcwJx4K/1SEvIlGggp16Pga22B5FVL3NujEJ4MhRm5yeHU/9qTX/lwjFpwlkyaBLgu7qi3KQUaIHZbCCHVaxTcPWTNHSbwxoD4j6nFy/hZ1D/fTvLPKLdEfUIlWGvISsj4orViDtXg/bLZ625YS3TJDTIgk76mKRJ5uvFJaC7Kpl9171QHgk7E55E81w3pd5yYyTvDvMoTgTJcfCB8soEPL8Hmz/ZnMqY/NUws/OGqd7XJzLFy8IeTknIi0wIDAQAB");		
		String signType = Configuration.getProperty("zfb.signType","RSA2");
		// Stored authorization token for this entid, sent below as the extra app_auth_token
		// parameter of the exchange.
		String authcode = DMLUtil.findTokenByEntid(entid);
		AlipayClient alipayClient = new DefaultAlipayClient(serverUrl, appId, privateKey, format, charset,
				alipayPublicKey, signType);
		AlipaySystemOauthTokenRequest request = new AlipaySystemOauthTokenRequest();
		request.setGrantType("authorization_code");
		request.putOtherTextParam("app_auth_token", authcode);
		request.setCode(code);
		AlipaySystemOauthTokenResponse response = alipayClient.execute(request);
		System.out.println("\u83b7\u53d6\u7528\u6237\u6388\u6743"+response.getCode());
		if (response.isSuccess()) {
			// The body is parsed once per field; both values sit under the
			// alipay_system_oauth_token_response object.
			String token = new JSONObject(response.getBody()).getJSONObject("alipay_system_oauth_token_response").getString("access_token");
			String userid = new JSONObject(response.getBody()).getJSONObject("alipay_system_oauth_token_response").getString("user_id");
			JSONObject userInfo = ZfbUtil.userInfoShare(token,entid);
			// isQueryCard and tempId travel with the user info to the enterprise's recUserInfo
			// service.
			userInfo.put("isQueryCard", true);
			userInfo.put("tempId", tempId);
			String url = DMLUtil.findEntUrlByEntid(entid);
			url = url + "/formservice?service=zfbcard.recUserInfo";
			String cardInfo = HttpUtil.httpPost(url, userInfo.toString());
			JSONObject cardInfoJSON = new JSONObject(cardInfo);
			// Random id written as gzid in the inserted row and used later to find that same row
			// again in updateCardContact.
			String uuid = UUID.randomUUID().toString();
			cardInfoJSON.put("gzid", uuid);
			// The caller's idxuuid is added only when the enterprise reply carries no IdxUUId key.
			if(!cardInfoJSON.has("IdxUUId")){
				cardInfoJSON.put("idxuuid", idxuuid);
			}
			String cloudEntid = DMLUtil.findEntidByUseEntid(entid);
			cardInfoJSON.put("entid", cloudEntid);
			// Only reply keys whose uppercased form is in this column list go into the insert; for
			// example, if the keys are gzid, entid and note and note is not a column, the fields
			// become gzid,entid.
			List<String> columNames = DMLUtil.findTableJg("tmp_cardContact");
			StringBuilder flds = new StringBuilder();
			StringBuilder vals = new StringBuilder();
			Iterator<String> it = cardInfoJSON.keys();
			// i counts the columns already appended, so only the first one is written without a
			// leading comma.
			int i=0;
			while(it.hasNext()){
				String key = it.next().trim();
				// single quotes doubled so values stay inside their SQL literal
				String value = cardInfoJSON.getString(key).trim().replace("'", "''");
				if(columNames.contains(key.toUpperCase())){
					if(i==0){
						flds.append(key);
						vals.append("'"+value+"'");
						i++;
					}else{
						flds.append(","+key);
						vals.append(",'"+value+"'");
						i++;
					}
					
				}
			}
			// isSend is always 'N' for a new row; fields gzid,entid become insert into
			// tmp_cardContact (isSend,gzid,entid) values('N', followed by their two quoted values.
			String sql = "insert into tmp_cardContact (isSend,"+flds.toString()+") values('N',"+vals.toString()+")";
			DMLUtil.saveTmpContact(sql);
			cardInfoJSON = ZfbUtil.openCard(userid, token, tempId,entid,cardInfoJSON);
			// Any code other than 0 from openCard stops here, and the row inserted above stays in
			// the table.
			if(cardInfoJSON.getInt("code") != 0){
				result.put("code", -1);
				return result;
			}
			cardInfoJSON = ZfbUtil.activeFormQuery(requestId, tempId, token, cardInfoJSON, entid);
			// activeFormQuery signals failure only with -1; any other code updates the saved row
			// by its gzid and returns the card JSON.
			if(cardInfoJSON.getInt("code") != -1 ){
				DMLUtil.updateCardContact(cardInfoJSON.getString("bizCardType"), cardInfoJSON.getString("Mobile"), cardInfoJSON.getString("contact"), uuid);
				return cardInfoJSON;
			}else{
				result.put("code", -1);
				return result;
			}
			
		} else {
			System.out.println("\u6362\u53d6\u6388\u6743\u8bbf\u95ee\u4ee4\u724c\u5931\u8d25");
			result.put("code", -1);
			return result;
		}
	}
}
