package com.briretec.gskclient.util;

import com.artery.Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 调用本程序（智友）的服务：POST 到 gsk.formserviceUrl + 服务名，如 galvoNor.addDrugInfos
 */
public class MyHttpPost {

	public static String httpPost(String serviceId, String parameter) {
		StringBuffer body = new StringBuffer("");
		try {
			// serviceId is appended as is, so gsk.formserviceUrl must already end with any
			// separator the path needs.
			URL url = new URL(Configuration.getProperty("gsk.formserviceUrl") + serviceId);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// The body is sent as UTF-8, matching the charset declared in Content-Type.
			byte[] requestStringBytes = parameter.getBytes("UTF-8");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(requestStringBytes);
			out.flush();
			out.close();
			int responseCode = connection.getResponseCode();
			BufferedReader reader = null;
			if (200 == responseCode) {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
			} else {
				// A non-200 reply may have no error stream. An empty reader keeps the read loop
				// below the same in both cases.
				reader = new BufferedReader(connection.getErrorStream() == null ? new StringReader("") : new InputStreamReader(connection.getErrorStream(), "utf-8"));
				System.out.println("请求服务" + serviceId + "时，返回错误，错误号：" + String.valueOf(responseCode));
			}
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped when the lines are joined.
				body.append(line);
			}
			reader.close();
		} catch (IOException e) {
			// On an I/O failure the text read so far is returned, possibly "".
			e.printStackTrace();
		}
		// 不返回null，调用方直接解析返回值
		return body.toString();
	}
}
