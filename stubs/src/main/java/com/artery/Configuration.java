package com.artery;

import java.io.InputStream;
import java.util.Properties;

/**
 * Artery 平台配置的替身（stand-in）：读取 classpath 上的 artery.properties，
 * 同名的 JVM 系统属性优先。
 */
public class Configuration {

	private static Properties props;

	private static synchronized Properties load() {
		if (props == null) {
			Properties p = new Properties();
			try (InputStream in = Configuration.class.getResourceAsStream("/artery.properties")) {
				if (in != null) {
					p.load(new java.io.InputStreamReader(in, "UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			props = p;
		}
		return props;
	}

	public static String getProperty(String key) {
		return getProperty(key, null);
	}

	public static String getProperty(String key, String defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			value = load().getProperty(key, defaultValue);
		}
		return value;
	}
}
