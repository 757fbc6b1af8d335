/*
 * Sends one XML body by HTTP POST and returns the response body as a single string.
 */
package invoice.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestUtil {
	/**
	 * 以 text/xml（UTF-8）POST 请求报文，返回应答原文
	 */
	public static String httpPost(String url, String xml) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(xml.getBytes("UTF-8"));
		out.close();
		// A status of 400 or above reads the error stream, so error bodies are returned instead of
		// thrown as exceptions.
		BufferedReader br = new BufferedReader(new InputStreamReader(
				conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream(), "UTF-8"));
		StringBuffer sb = new StringBuffer();
		String line = null;
		// readLine drops line breaks, so a multi-line reply comes back joined into one line.
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		br.close();
		return sb.toString();
	}
}
