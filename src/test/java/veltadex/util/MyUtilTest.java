/*
 * Checks MyUtil.checkRequest, the WeChat server check, without a servlet container: proxies stand
 * in for the request and response and the response body is captured. A signature made as WeChat
 * makes it, SHA-1 of the sorted token, timestamp and nonce joined together, must get echostr back,
 * and any other signature an empty body.
 */
package veltadex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

import com.artery.Configuration;

import support.Program;

class MyUtilTest {

	@Test
	void theServerCheckEchoesOnlyWhenSignedWithTheConfiguredToken() throws Exception {
		Program.url("/");
		String[] parts = { Configuration.getProperty("wx.token"), "1530000000", "nonce42" };
		// Sorting before joining is part of the signature scheme; checkRequest is expected to sort
		// the same three values before hashing.
		Arrays.sort(parts);
		assertEquals("echo-ok", check(MyUtil.sha1Hex(String.join("", parts))));
		// The configured token is left out of this hash, so the signature cannot match and nothing
		// may be echoed.
		assertEquals("", check(MyUtil.sha1Hex("1530000000nonce42other")));
	}

	/** 以微信的校验参数调用 checkRequest，返回应答文本 */
	private static String check(String signature) {
		Map<String, String> params = Map.of("signature", signature, "timestamp", "1530000000", "nonce", "nonce42", "echostr", "echo-ok");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(MyUtilTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> params.get(args[0]));
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(MyUtilTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> out);
		MyUtil.checkRequest(request, response);
		return body.toString().trim();
	}
}
