package com.briretec.gskauth.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

public class FileResourceUtil {

	/**
	 * gzip压缩
	 */
	public static byte[] compressFile(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// close() must come before toByteArray(): it writes the gzip trailer, and without it the
		// returned bytes are a truncated stream.
		gzip.close();
		return out.toByteArray();
	}

	/**
	 * base64编码
	 */
	public static String base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * 按行读取文件内容
	 */
	public static String readFileByLines(String fileName) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Every line, the last one included, ends with "\n". A "\r\n" ending in the file
				// comes back as "\n".
				sb.append(line).append("\n");
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
