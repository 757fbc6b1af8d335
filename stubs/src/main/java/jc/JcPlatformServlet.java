package jc;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.artery.Configuration;

/**
 * 集采平台的替身（stand-in），/stub/ddjc/*，供 ddjc 调用。
 * POST /stub/ddjc/skuDetailApi/<接口>（syncSkuDetails 货品、syncOrderStatus 订单状态、syncOrderLogistics 出库单与物流）：
 * 表单参数 t、token、items（json 数组），syncOrderLogistics 另有 order_code。
 * token 须为 md5(设置 ddjc.secret + 当天日期 yyyyMMdd)，否则应答 {rstFlag:-1, errMsg} 且不收下；
 * items 须为 json 数组。收下的请求按到达顺序存下（接口名、t、order_code、items），应答 {rstFlag:0, errMsg:"", count}。
 * POST /stub/ddjc/received 取回存下的请求。
 */
public class JcPlatformServlet extends HttpServlet {

	private final JSONArray received = new JSONArray();

	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		response.setContentType("application/json;charset=UTF-8");
		String path = request.getPathInfo() == null ? "" : request.getPathInfo();
		if (path.equals("/received")) {
			response.getWriter().write(received.toString());
			return;
		}
		if (!path.matches("/skuDetailApi/(syncSkuDetails|syncOrderStatus|syncOrderLogistics)")) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "无此接口 " + path);
			return;
		}
		JSONObject reply = new JSONObject();
		String token = DigestUtils.md5Hex(Configuration.getProperty("ddjc.secret", "") + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		if (!token.equals(request.getParameter("token"))) {
			reply.put("rstFlag", -1);
			reply.put("errMsg", "token无效");
		} else {
			JSONArray items;
			try {
				items = new JSONArray(String.valueOf(request.getParameter("items")));
			} catch (Exception e) {
				reply.put("rstFlag", -1);
				reply.put("errMsg", "items不是json数组");
				response.getWriter().write(reply.toString());
				return;
			}
			JSONObject record = new JSONObject();
			record.put("method", path.substring(path.lastIndexOf('/') + 1));
			record.put("t", request.getParameter("t"));
			record.put("order_code", request.getParameter("order_code"));
			record.put("items", items);
			received.put(record);
			reply.put("rstFlag", 0);
			reply.put("errMsg", "");
			reply.put("count", items.length());
		}
		response.getWriter().write(reply.toString());
	}
}
