/*
 * Helpers for the ticket callback: read the raw request body into one string, decrypt it with
 * WXBizMsgCrypt, and take a child element's text from the decrypted XML. WXBizMsgCrypt gets the
 * token, AES key and app id read from Configuration. decryptMsg and getContent print their
 * exceptions and return null, so a failure shows up as a null result for the caller.
 */
package wxsf.util;

import com.artery.Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class GenUtil {
	/**
	 * These are loaded once, when the class loads, and every decryptMsg call shares them.
	 */
	private static final String token = Configuration.getProperty("wx.token");
	private static final String encodingAESKey = Configuration.getProperty("wx.encodingAESKey");
	private static final String appId = Configuration.getProperty("wx.sfAppid");

	// 微信返回的加密xml转成String类型
	
	public static String xml2String(HttpServletRequest request) throws IOException {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader bufferedReader = null;
		StringBuffer sb = null;
		String line = null;
		try {
			// The encoding only takes effect if it is set before getReader. Lines are joined with
			// no separator, so line breaks are dropped.
			request.setCharacterEncoding("utf-8");
			bufferedReader = request.getReader();
			sb = new StringBuffer();
			while ((line = bufferedReader.readLine()) != null)
				sb.append(line);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (isr != null)
				isr.close();
			if (is != null)
				is.close();
		}
		return sb.toString();
	}

	// 解密
	public static String decryptMsg(HttpServletRequest request, String baseXml,
			String fromWho) {
		// The signature, timestamp and nonce come from request parameters and are passed with the
		// body for checking and decryption.
		String msgSignature = request.getParameter("msg_signature");
		String timestamp = request.getParameter("timestamp");
		String nonce = request.getParameter("nonce");
		String decXml = null;
		try {
			WXBizMsgCrypt wxBizMsgCrypt;
			wxBizMsgCrypt = new WXBizMsgCrypt(token, encodingAESKey, appId);
			decXml = wxBizMsgCrypt.DecryptMsg(msgSignature, timestamp, nonce,
					baseXml, fromWho);
		} catch (AesException e) {
			e.printStackTrace();
		}
		return decXml;
	}

	// 从xml中获取值
	public static String getContent(String decxml,String key) {
		// 创建document对象
		Document document = null;
		// 根节点
		Element root = null;
		String ticket = null;
		try {
			// 禁止DOCTYPE，防止外部实体注入
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = reader.read(new StringReader(decxml));
			root = document.getRootElement();
			// elementText looks only at direct children of the root and returns null when no such
			// child exists.
			ticket = root.elementText(key);

		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return ticket;
	}

}
