/*
 * Provides helpers for a WeChat callback endpoint and for member codes. checkRequest answers the
 * server check by comparing a SHA-1 hash of the sorted token, timestamp and nonce with the
 * signature parameter. xml2String reads a request body, and decryptMsg decrypts it with
 * WXBizMsgCrypt using the token, AES key and appid loaded from configuration. getDecContent pulls
 * one element's text out of the resulting XML, while maxPlus1 and createCardCode build fixed-width
 * codes.
 */
package veltadex.util;

import com.artery.Configuration;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import wxsf.util.AesException;
import wxsf.util.WXBizMsgCrypt;

public class MyUtil {
	/**
	 * These are read once when the class loads. decryptMsg uses all three, while checkRequest
	 * reads wx.token again with a default.
	 */
	private static final String token = Configuration.getProperty("wx.token");
	private static final String encodingAESKey = Configuration.getProperty("wx.encodingAESKey");
	private static final String appId = Configuration.getProperty("wx.sfAppid");
	
	
	// answers the WeChat server verification: echoes echostr when the SHA-1 signature matches
	public static void checkRequest(HttpServletRequest request,HttpServletResponse response){
		ServletOutputStream sos=null;
		String signature = request.getParameter("signature"); 
		String timestamp = request.getParameter("timestamp"); 
		String nonce = request.getParameter("nonce"); 
		String echostr = request.getParameter("echostr"); 
		String token = Configuration.getProperty("wx.token", "YOUR_WECHAT_TOKEN");
		String finalStr=null;
		StringBuffer sb;
		// If any of the four parameters is missing, nothing is written to the response.
		if(signature!= null&&timestamp!= null&&nonce!= null&&echostr!= null){
		   sb=new StringBuffer();
		   // The three strings are sorted lexicographically and joined before hashing, so the
		   // order they arrive in does not matter.
		   String [] order={timestamp,nonce,token};
		   Arrays.sort(order);
		   for(int i=0;i<order.length;i++)
		   sb.append(order[i]);
		   finalStr=sha1Hex(sb.toString());
		   System.out.println(signature);
		   System.out.println(finalStr);
		   // Only a match echoes echostr back; a mismatch just prints a message.
		   if(signature.equals(finalStr))
		   {
		    sb=null;
		    try {
		     System.out.println("对上了");
		     System.out.println(echostr);
		     sos=response.getOutputStream();
		     sos.println(echostr);
		     sos.flush();
		   
		    } catch (IOException e) {
		     e.printStackTrace();
		    } 
		   }else{
			   System.out.println("连接失败");
		   }
		}
	}

	public static String sha1Hex(String str) {
		MessageDigest md = null;
		String finishData = "";
		// getBytes uses the platform default charset. If no SHA-1 provider exists, the empty
		// string is returned.
		byte[] dataBytes = str.getBytes();
		try {
			md = MessageDigest.getInstance("SHA-1");
			md.update(dataBytes);
			finishData = bytes2Hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return finishData;
}
	private static String bytes2Hex(byte[] digest) {
		String result = "";
		String temp = "";
		for(int i = 0; i < digest.length;i++){
			// Masking with 0xff turns the signed byte into 0 to 255, e.g. -1 becomes ff and 10
			// becomes a, which is padded to 0a. A SHA-1 digest yields 40 lowercase hex characters.
			temp = Integer.toHexString(digest[i] & 0xff);
			if(temp.length() == 1){
				result += "0";
			}
			result += temp;
		}
		return result;
}
	
	public static   String xml2String(HttpServletRequest request){
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader bufferedReader = null;
		StringBuffer sb = null;
		String line=null;
		try {
			// The encoding must be set before getReader, since it has no effect once the reader
			// has been obtained.
			request.setCharacterEncoding("UTF-8");
			 bufferedReader = request.getReader();
			sb = new StringBuffer();
			// Lines are appended without separators, so line breaks in the body are dropped.
			while ((line = bufferedReader.readLine()) != null){
				sb.append(line);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Returns the text of the root's direct child named key, or null if there is no such child or
	 * parsing fails.
	 */
	public static String getDecContent(String decxml,String key){
		org.dom4j.Document document=null;
		Element root=null;
		String ticket=null;
		try {
			SAXReader reader = new SAXReader();
			// no DOCTYPE, so no external entities
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = reader.read(new StringReader(decxml));
			 root = document.getRootElement();
			 ticket=root.elementText(key);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		return ticket;
	}

	/**
	 * The signature, timestamp and nonce come from the query parameters. Returns null when
	 * WXBizMsgCrypt throws AesException.
	 */
	public static String decryptMsg(HttpServletRequest request,String baseXml,String fromWho){
		String msgSignature=request.getParameter("msg_signature");
		String timestamp=request.getParameter("timestamp");
		String nonce=request.getParameter("nonce");
		String decXml =null;
		try {
			WXBizMsgCrypt wxBizMsgCrypt= new WXBizMsgCrypt(token, encodingAESKey, appId);
			 decXml = wxBizMsgCrypt.DecryptMsg(msgSignature, timestamp, nonce, baseXml,fromWho);
		} catch (AesException e) {
			e.printStackTrace();
		}
		return decXml;
	}
	
	// keeps the letters, adds one to the digits and pads them so the code is 20 characters long
	public static String maxPlus1(String contactCode){
		StringBuffer number = new StringBuffer();
		StringBuffer str = new StringBuffer();
		char[] num = contactCode.toCharArray();
		for(int i = 0;i < num.length;i++){
			if(Character.isDigit(num[i])){
				number.append(num[i]);
			}else{
				str.append(num[i]);
			}
		}
		int count = Integer.valueOf(number.toString()) + 1;
		int strLength = str.length();
		int numLength = 20 - strLength;
		String newNumber = String.format("%0"+numLength+"d", count);
		return str.toString()+newNumber;
	}
	
	public static String createCardCode(String cardid){
		String pre = "WX";
		// A non-numeric cardid throws NumberFormatException. For example, "123" gives WX000000123,
		// and values longer than nine digits are not cut.
		String bottom = String.format("%09d", Integer.valueOf(cardid));
		return pre + bottom;
	}
	
	public static void main(String[] args) {
		StringBuffer number = new StringBuffer();
		StringBuffer str = new StringBuffer();
		String str1 = "abc0004";
		char[] num = str1.toCharArray();
		for(int i = 0;i < num.length;i++){
			if(Character.isDigit(num[i])){
				number.append(num[i]);
			}else{
				str.append(num[i]);
			}
		}
		// For abc0004 this prints 00000004.
		System.out.println(String.format("%08d", Integer.valueOf(number.toString())));
	}
	
	public static void closeIO(Closeable... closeables) {
		// If closing one resource fails, the error is printed and the loop goes on to the next.
		for (Closeable closeable : closeables) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
