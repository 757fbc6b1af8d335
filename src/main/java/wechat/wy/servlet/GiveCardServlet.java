/*
 * Builds the signatures a page needs to give a coupon card to a WeChat user, then forwards them to
 * givecard.jsp. It reads cardid, cardCode and openid from the request, finds the account's ghcode
 * from the configured appid, and fetches a JS ticket and a card API ticket for that account. The
 * JS signature is SHA-1 over sorted key=value pairs joined by &. The card signature is SHA-1 over
 * the sorted raw values joined with no separator. Both signatures, plus the card type and entid,
 * are set as request attributes before the forward.
 */
package wechat.wy.servlet;

import com.artery.Configuration;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

import wechat.wy.util.MyUtil;

/**
 * 运用微信卡券接口发放优惠券(cardId 和 cardExt)
 */
public class GiveCardServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// GET requests are handled the same way as POST.
		doPost(req, res);
	}

	/**
	 * synchronized makes requests to this servlet instance run one at a time.
	 */
	protected synchronized void doPost(HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException {
		req.setCharacterEncoding("utf-8");
		res.setCharacterEncoding("utf-8");
		System.out.println("发送卡券");
		// 卡库中的cardid
		String cardid = req.getParameter("cardid");
		String cardCode = req.getParameter("cardCode");// 卡券的code号
		String openid = req.getParameter("openid");// 添加卡券用户的openid

		String appid = Configuration.getProperty("weixin.appid", "");
		String toUserName = MyUtil.findGhcodeByAppid(appid);
		String jsticket = "jsapi_ticket=" + MyUtil.getJsTicket(toUserName);
		Long now = System.currentTimeMillis() / 1000L;// 当前时间

		String timestamp = "timestamp=" + String.valueOf(now);
		String noncstr = "noncestr=" + MyUtil.getRandomString(16);
		String path = Configuration.getProperty("wx.giveCardUrl", "http://203.0.113.10");
		// The signed url is the configured page path followed by the same three request
		// parameters, in this fixed order.
		String url = "url=" + path + "?" + "openid=" + openid + "&cardCode="
				+ cardCode+"&cardid="+cardid;
		System.out.println(url);
		String[] strs = new String[] { jsticket, timestamp, noncstr, url };
		// Each string starts with its key, so sorting orders them as jsapi_ticket, noncestr,
		// timestamp, url.
		Arrays.sort(strs);
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i]);
			if (i < strs.length - 1) {
				sb.append("&");
			}
		}
		System.out.println(sb.toString());
		String signature = MyUtil.sha1Hex(sb.toString());
		long now2 = System.currentTimeMillis() / 1000L;// 当前时间

		String timestamp2 = String.valueOf(now2);
		req.setAttribute("appid", appid);
		// Only the part after = is exposed, so timestamp=1700000000 gives 1700000000.
		req.setAttribute("timestamp", timestamp.substring(timestamp.indexOf("=") + 1));
		req.setAttribute("timestamp2", timestamp2);
		req.setAttribute("noncstr", noncstr.substring(noncstr.indexOf("=") + 1));
		req.setAttribute("signature", signature);		
		String apiticket = MyUtil.getApiTicket(toUserName);//微信卡券ticket
		try {			
			// The card type lookup supplies miccardtype, which is the card id that is signed and
			// passed to the page, and entid; if either key is missing, a JSONException is thrown.
			String cardId =MyUtil.findCardType(cardid).getString("miccardtype");
			String entid = MyUtil.findCardType(cardid).getString("entid");
			// The card signature uses timestamp2, taken after the first signature, and the nonce
			// value without its key.
			String[] cardExt={apiticket,timestamp2,cardId,cardCode,openid,noncstr.substring(noncstr.indexOf("=")+1)};
			Arrays.sort(cardExt);
			StringBuffer sb2 = new StringBuffer();
			
			for (int i=0;i<cardExt.length;i++){
				sb2.append(cardExt[i]);
			}
			String signatureExt = MyUtil.sha1Hex(sb2.toString());
			req.setAttribute("signatureExt", signatureExt);
			System.out.println("传过去的卡号为:"+cardCode);
			req.setAttribute("cardCode", cardCode);
			req.setAttribute("openid", openid);
			req.setAttribute("cardId", cardId);
			req.setAttribute("entid", entid);
			req.getRequestDispatcher("/form/html/givecard.jsp").forward(req, res);
			
		} catch (JSONException e) {
			// On a JSONException the stack trace is printed and no forward takes place.
			e.printStackTrace();
		}
	}
}
