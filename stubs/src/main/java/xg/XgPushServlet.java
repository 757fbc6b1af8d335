package xg;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artery.Configuration;

/**
 * 腾讯信鸽推送（XG REST v2）的替身（stand-in）。
 * 信鸽 SDK 把地址 http://openapi.xg.qq.com/v2/push/... 写死在代码里：启动时装一个 ProxySelector，
 * 只把发往该主机的请求经设置 xinge.proxy（本程序 localhost:8080）转到这里，由 /v2/push/* 接收。
 * 接口：create_multipush 登记消息并编号 push_id；device_list_multiple、single_device、all_device 记下推送；
 * access_id 须与设置 xinge.accessId 相同。POST /stub/xinge/received 取回收到的推送。
 */
public class XgPushServlet extends HttpServlet {

	private final JSONArray received = new JSONArray();
	private int pushId;

	@Override
	public void init() {
		String[] proxy = Configuration.getProperty("xinge.proxy", "localhost:8080").split(":");
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if ("openapi.xg.qq.com".equals(uri.getHost())) {
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy[0], Integer.parseInt(proxy[1]))));
				}
				return system.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				system.connectFailed(uri, sa, e);
			}
		});
	}

	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String api = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		JSONObject reply = new JSONObject();
		if (request.getServletPath().startsWith("/stub")) {
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(received.toJSONString());
			return;
		}
		JSONObject record = new JSONObject();
		record.put("api", api);
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			record.put(e.getKey(), e.getValue()[0]);
		}
		// This stub only checks that a sign parameter is present and never verifies it, unlike the
		// XG v2 service, which rejects a request whose sign does not match an MD5 over the method,
		// URL, parameters and secret key.
		if (!Configuration.getProperty("xinge.accessId", "").equals(record.getString("access_id")) || record.getString("sign") == null) {
			reply.put("ret_code", -1);
			reply.put("err_msg", "access_id 或签名无效");
		} else {
			reply.put("ret_code", 0);
			if ("create_multipush".equals(api)) {
				JSONObject result = new JSONObject();
				result.put("push_id", ++pushId);
				record.put("push_id", String.valueOf(pushId));
				reply.put("result", result);
			}
			received.add(record);
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSONString(reply));
	}
}
