/*
 * Servlet entry point for Alipay callbacks, where GET is handled exactly like POST. A request with
 * a non-empty entid is an app authorisation, and its app_auth_code is exchanged through
 * ZfbUtil.authCode. Any other request passes auth_code, out_string and request_id to
 * CloudZFB.exeCallback. Exceptions are only printed, and neither path writes a response body.
 */
package cloud.ralvatia;

import cloud.jalteren.CloudZFB;
import zfb.util.ZfbUtil;

import com.alipay.api.AlipayApiException;
import com.artery.Configuration;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ZFBCallback extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
	private String  local = Configuration.getProperty("localUrl", "");
	
	private String authCode = "";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String entid = request.getParameter("entid");
		// A missing entid and an empty one both fall through to the CloudZFB branch.
		if(entid!=null&&!"".equals(entid)){
			String preAuthCode = request.getParameter("app_auth_code");
			try {
				ZfbUtil.authCode(preAuthCode,entid);
			} catch (AlipayApiException e) {
				e.printStackTrace();
			}
		}else{
			try {
				CloudZFB cloudZFB = new CloudZFB();
				String code = request.getParameter("auth_code");
				String outString = request.getParameter("out_string");
				String requestId = request.getParameter("request_id");
				cloudZFB.exeCallback(code, outString, requestId);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
}
