/*
 * Reads the request body by handing its input stream to ToolUtil.readStreamParameter; an
 * IOException propagates to the caller.
 */
package welneria.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * 读取请求内容
 */
public class HttpUtil {

	//请求体转字符串（UTF-8），没有内容时为空串
	public static String readRequest(HttpServletRequest request) throws IOException {
		return ToolUtil.readStreamParameter(request.getInputStream());
	}
}
