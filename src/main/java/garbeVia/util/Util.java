package garbeVia.util;

import javax.servlet.ServletInputStream;

import org.json.JSONObject;

import zenrerel.WorkflowUtil;

/** 
 * @ClassName: Util 
 * @Description:请求数据的读取与校验
 */
public class Util {

	/**
	 * 
	 * @Description 读取请求参数（与 zenrerel.WorkflowUtil 同一读法）
	 * @param in 请求的输入流
	 * @return String
	 */
	public static String readStreamParameter(ServletInputStream in) {
		return WorkflowUtil.readStreamParameter(in);
	}

	/**
	 * 
	 * @Description 判断是否为JSON对象格式的字符串
	 * @param str 字符串
	 * @return boolean
	 */
	public static boolean isJson(String str) {
		try {
			new JSONObject(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
