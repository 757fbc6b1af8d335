package com.artery.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Artery HTTP 工具的替身（stand-in）：读请求头和 Cookie，取不到时返回空串。
 */
public class HttpUtil {

	public static String getHeader(HttpServletRequest request, String name) {
		String value = request.getHeader(name);
		return value == null ? "" : value;
	}

	public static String getCookie(HttpServletRequest request, String name) {
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return "";
	}

	public static String getUcid(HttpServletRequest request) {
		return getCookie(request, "artery_ucid");
	}
}
