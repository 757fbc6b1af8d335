package dingtalk;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 钉钉开放平台（oapi.dingtalk.com）的替身（stand-in），/stub/dingtalk/*。
 * GET gettoken?corpid=&corpsecret=：企业 id 与密钥须已登记，签发 access_token（7200 秒）；
 * 替身自用：POST corp?corpid=&corpsecret= 登记企业，GET received 取回签发记录 {corpid, access_token}。
 */
public class DingTalkServlet extends HttpServlet {

	private final Map<String, String> corps = new ConcurrentHashMap<String, String>();
	private final JSONArray received = new JSONArray();
	private final SecureRandom random = new SecureRandom();

	@Override
	protected synchronized void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		String corpid = request.getParameter("corpid");
		String secret = request.getParameter("corpsecret");
		JSONObject reply = new JSONObject(true);
		if (path.equals("corp")) {
			corps.put(corpid, secret);
			reply.put("corpid", corpid);
		} else if (path.equals("received")) {
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(received.toJSONString());
			return;
		} else if (path.equals("gettoken")) {
			if (corpid == null || secret == null || !secret.equals(corps.get(corpid))) {
				reply.put("errcode", 40089);
				reply.put("errmsg", "不合法的corpid或corpsecret");
			} else {
				reply.put("errcode", 0);
				reply.put("errmsg", "ok");
				// Each call draws a fresh random token, unlike DingTalk, which returns the same
				// token for as long as it is still valid.
				reply.put("access_token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
				reply.put("expires_in", 7200);
				JSONObject record = new JSONObject(true);
				record.put("corpid", corpid);
				record.put("access_token", reply.getString("access_token"));
				received.add(record);
			}
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "无此接口 " + path);
			return;
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSONString(reply));
	}
}
