package com.sf.csim.express.service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import carrier.Http;

/**
 * 顺丰丰桥 CSIM SDK（com.sf.csim.express.service，无公开仓库提供）的替身（stand-in）：
 * 把请求报文 xml 与校验码 verifyCode = Base64(MD5(xml + checkword)) 以表单 POST 到 reqURL，返回应答报文。
 */
public class CallExpressServiceTools {

	private static final CallExpressServiceTools INSTANCE = new CallExpressServiceTools();

	private CallExpressServiceTools() {
	}

	public static CallExpressServiceTools getInstance() {
		return INSTANCE;
	}

	public static String callSfExpressServiceByCSIM(String reqURL, String reqXML, String clientCode, String checkword) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("xml", reqXML);
		form.put("verifyCode", Http.digest(reqXML, checkword));
		try {
			return Http.post(reqURL, form);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
