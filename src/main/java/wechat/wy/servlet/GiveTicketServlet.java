/*
 * Handles GET requests for sending a ticket card. It resolves the account ghcode from entid,
 * fetches that account's JS ticket and card API ticket, computes two SHA-1 signatures and forwards
 * to giveticket.jsp. The JS signature covers the sorted key=value pairs joined by &, with the url
 * rebuilt from this request's URL. The card signature covers the sorted raw values joined with no
 * separator. Here appid comes from the request, and both signatures share one timestamp.
 */
package wechat.wy.servlet;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wechat.wy.util.MyUtil;

/**
 * 发送票券卡券
 */
public class GiveTicketServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse resp)
			throws ServletException, IOException {
		String entid = request.getParameter("entid");
		String ghcode = MyUtil.findGhcodeByEntid(entid);
		String cardId = request.getParameter("cardId");
		String cardCode = request.getParameter("cardCode");
		String openid = request.getParameter("openid");
		String appid = request.getParameter("appid");
		String jsticket = "jsapi_ticket=" + MyUtil.getJsTicket(ghcode);
		Long now = System.currentTimeMillis() / 1000L;// 当前时间

		String timestamp = "timestamp=" + String.valueOf(now);
		String noncstr = "noncestr=" + MyUtil.getRandomString(16);
		// The query is rebuilt in the fixed order entid, cardId, cardCode, openid, appid rather
		// than taken from the request as it was sent.
		String url = "url=" + request.getRequestURL()+"?" + "entid=" + entid + "&cardId="
				+ cardId+"&cardCode=" + cardCode+"&openid=" + openid+"&appid=" + appid;
		System.out.println(request.getRequestURL()+"?" + "entid=" + entid + "&cardId="
						+ cardId+"&cardCode=" + cardCode+"&openid=" + openid+"&appid=" + appid);
		String[] strs = new String[] { jsticket, timestamp, noncstr, url };
		Arrays.sort(strs);
		StringBuffer sb1 = new StringBuffer();

		for (int i = 0; i < strs.length; i++) {
			sb1.append(strs[i]);
			if (i < strs.length - 1) {
				sb1.append("&");
			}
		}
		String signature = MyUtil.sha1Hex(sb1.toString());
		String apiticket = MyUtil.getApiTicket(ghcode);
		
		// The timestamp and nonce are signed without their key= prefix, matching the values later
		// set as attributes.
		String[] cardExt = { apiticket,
				timestamp.substring(timestamp.indexOf("=") + 1), cardId,
				cardCode, openid,
				noncstr.substring(noncstr.indexOf("=") + 1) };
		// Values, not keys, are sorted, so the order depends on content; a digit-only timestamp
		// sorts before any value that starts with a letter.
		Arrays.sort(cardExt);

		StringBuffer sb2 = new StringBuffer();

		for (int j = 0; j < cardExt.length; j++) {
			sb2.append(cardExt[j]);
		}
		String signatureExt = MyUtil.sha1Hex(sb2.toString());
		request.setAttribute("appid", appid);
		request.setAttribute("timestamp", timestamp.substring(timestamp.indexOf("=") + 1));
		request.setAttribute("noncstr", noncstr.substring(noncstr.indexOf("=") + 1));
		request.setAttribute("signature", signature);
		request.setAttribute("cardId", cardId);
		request.setAttribute("cardCode", cardCode);
		request.setAttribute("openid", openid);
		request.setAttribute("signatureExt", signatureExt);
		request.getRequestDispatcher("/form/html/giveticket.jsp").forward(request, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
	}
}
