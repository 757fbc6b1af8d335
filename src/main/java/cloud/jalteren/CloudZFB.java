/*
 * Links enterprises to a third-party card service through ZfbUtil. createAuthUrl builds an
 * authorization link whose callback carries entid, and createCard uploads a card template and
 * writes a JSON reply to the servlet response. exeCallback runs the card flow: it saves the
 * callback data, swaps the code for a user token, asks the enterprise service about the user, then
 * opens and activates the card. It stores the result in tmp_cardContact under a new gzid, runs the
 * exec and query procedures, and posts the queried row back to the enterprise.
 */
package cloud.jalteren;

import cloud.zaltalio.ZaltaLio;
import cloud.calnovan.DMLUtil;

import com.artery.Configuration;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import zfb.util.HttpUtil;
import zfb.util.ZfbUtil;

/**
 * 中台到应用 支付宝
 *
 */
public class CloudZFB extends ZaltaLio {

	/**
	 * 生成支付宝第三方应用授权地址，回调地址附带entid
	 * 
	 * @param param 包含entid的参数
	 * @return 授权地址
	 */
	public String createAuthUrl(HttpServletRequest request, HttpServletResponse response, JSONObject param) {
		// If encoding fails, whatever url holds so far is returned; that is the base link without
		// the callback, or "" if it was not yet built.
		String url = "";
		try {
			String entid = param.getString("entid");
			String appid = Configuration.getProperty("zfb.appid", "");
			url = Configuration.getProperty("zfb.authUrl", "https://openauth.alipay.com/oauth2/appToAppBatchAuth.htm?app_id=") + appid
					+ "&application_type=WEBAPP,MOBILEAPP,TINYAPP,PUBLICAPP&redirect_uri=";
			String callbackUrl = Configuration.getProperty("cloud.redirectUrl", "http://203.0.113.10/auth.do");
			callbackUrl = callbackUrl + "?entid=" + entid;
			// Encoding the whole callback keeps its own "?" and "=" inside redirect_uri:
			// "…/auth.do?entid=E1" becomes "…%2Fauth.do%3Fentid%3DE1".
			callbackUrl = URLEncoder.encode(callbackUrl, "utf-8");
			url = url + callbackUrl;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 建卡模板
	 */
	public void createCard(HttpServletRequest request, HttpServletResponse response) {
		JSONObject errorResult = new JSONObject();
		JSONObject param = new JSONObject(HttpUtil.readRequest(request));
		PrintWriter out = null;
		try {
			out = response.getWriter();
			String path = Configuration.getProperty("CatalinaHome", "");
			String logoPath = path + Configuration.getProperty("zfb.logoPath", "\\ent\\default\\images\\logo.jpg");
			// background arrives as a remote image URL; it is downloaded under CatalinaHome and
			// replaced by the local path, and logo is set to a local path, before the template is
			// created.
			String backUrl = param.getJSONObject("templateStyleInfo").getString("background");
			String backPath = path + Configuration.getProperty("zfb.backPath", "\\ent\\default\\images\\back.png");
			ZfbUtil.downloadPicture(backUrl, backPath);
			param.getJSONObject("templateStyleInfo").put("background", backPath);
			param.getJSONObject("templateStyleInfo").put("logo", logoPath);
			String result = ZfbUtil.createCardTemplate(param);
			JSONObject resultJSON = new JSONObject(result);
			// code 0 marks success to the caller, matching the -1 written on error below.
			resultJSON.put("code", 0);
			out.write(resultJSON.toString());
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure after the writer is obtained is reported as JSON with code -1 and the
			// exception text in sub_msg.
			errorResult.put("code", -1);
			errorResult.put("msg", "系统错误");
			errorResult.put("sub_msg", e.toString());
			out.write(errorResult.toString());
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 办理会员卡
	 * 
	 * @param outString
	 * @param requestId
	 * @param code
	 */
	public void exeCallback(String code, String outString, String requestId) {
		try {
			ZaltaLio cloudZFB = new CloudZFB();
			// outString arrives URL-encoded once and must hold cardtype, entid and idxuuid, or
			// getString throws.
			outString = URLDecoder.decode(outString, "UTF-8");
			JSONObject outStringJSON = new JSONObject(outString);
			String tempId = outStringJSON.getString("cardtype");
			String entid = outStringJSON.getString("entid");
			String idxuuid = outStringJSON.getString("idxuuid");
			cloudZFB.saveTmpTable(outStringJSON, "crmObjIdx");
			JSONObject userToken = ZfbUtil.getAuthAccessToken(code, entid);
			// A non-zero code from the token exchange ends the flow quietly, leaving only the
			// crmObjIdx row saved.
			if (userToken.getInt("code") != 0) {
				return;
			}
			String userId = userToken.getString("userId");
			String userAtoken = userToken.getString("authToken");
			JSONObject userInfo = ZfbUtil.userInfoShare(userAtoken, entid);
			userInfo.put("idxuuid", idxuuid);
			userInfo.put("tempId", tempId);
			// isQueryCard true marks this first post as a lookup; the final post sends false with
			// the procedure's result.
			userInfo.put("isQueryCard", true);
			String entUrl = cloudZFB.getUrl(entid);
			String checkContactUrl = entUrl + "/formservice?service=zfbClient.recZfbUser";
			String checkResult = HttpUtil.httpPost(checkContactUrl, userInfo.toString());
			// The reply is decoded twice, like the other enterprise replies, before it is parsed
			// as JSON.
			checkResult = URLDecoder.decode(URLDecoder.decode(checkResult, "utf-8"), "utf-8");
			JSONObject checkResultJSON = new JSONObject(checkResult);
			// Each ZfbUtil call takes the current JSON and returns an enriched one, so openCard
			// must run before activeFormQuery.
			checkResultJSON = ZfbUtil.openCard(userId, userAtoken, tempId, entid, checkResultJSON);
			checkResultJSON = ZfbUtil.activeFormQuery(requestId, tempId, userAtoken, checkResultJSON, entid);
			String uuid = UUID.randomUUID().toString();
			checkResultJSON.put("gzid", uuid);
			checkResultJSON.put("idxuuid", idxuuid);
			checkResultJSON.put("issend", "N");
			// The callback's entid is mapped through findEntidByUseEntid before the row is stored.
			checkResultJSON.put("entid", DMLUtil.findEntidByUseEntid(entid));
			cloudZFB.saveTmpTable(checkResultJSON, "tmp_cardContact");
			String execProcSql = "{call zyCloud_execData(?,?)}";
			// The row must be saved before this call, because both procedures find it by the gzid
			// and type 0.
			cloudZFB.callExecProcedure(execProcSql, uuid, 0);
			String queryProcSql = "{call zyCloud_queryData(?,?)}";
			JSONObject queryResultJSON = cloudZFB.callQueryProcedure(queryProcSql, uuid, 0);
			queryResultJSON.put("isQueryCard", false);
			String sendInfoUrl = entUrl + "/formservice?service=zfbClient.recZfbUser";
			HttpUtil.httpPost(sendInfoUrl, queryResultJSON.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
