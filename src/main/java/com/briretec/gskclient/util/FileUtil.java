/*
 * Resolves a classpath resource to an absolute file path; main prints the classpath root URL.
 */
package com.briretec.gskclient.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class FileUtil {

	/**
	 * 获取classpath下文件的绝对路径
	 * @return
	 */
	public static String getFileRealPathInClassPath(String fileName) {
		URL url = FileUtil.class.getClassLoader().getResource(fileName);
		try {
			return new File(url.toURI()).getAbsolutePath();
		} catch (URISyntaxException | IllegalArgumentException e) {
			// Used when the URL cannot become a File, for example a resource that is not a file:
			// URL.
			return url.getFile();
		}
	}
	
	public static void main(String[] args) {
		URL url = FileUtil.class.getClassLoader().getResource("");
		System.out.println(url);
	}
}
