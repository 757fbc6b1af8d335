/*
 * Echoes the request parameters except service back as one JSON object.
 */
package weixin;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSONObject;

/**
 * 宿主平台微信模块的替身（stand-in），服务别名 wx：sendCard 是向会员发放微信会员卡的页面，
 * 这里只把收到的发卡参数（entid、appid、openid、contactid、cardid、cardCode）作为 json 应答。
 */
public class WxModule {

	public void sendCard(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject card = new JSONObject(true);
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			if (!e.getKey().equals("service")) {
				card.put(e.getKey(), e.getValue()[0]);
			}
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(card.toJSONString());
	}
}
