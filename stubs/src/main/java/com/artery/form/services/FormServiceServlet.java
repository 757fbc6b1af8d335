package com.artery.form.services;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import com.artery.form.serverscript.plugins.AbstractPlugin;

/**
 * Artery 请求分发器（formservice）的替身（stand-in）。
 * GET|POST /formservice?service=别名.方法：别名在 classpath 上的 formservice.properties 中对应一个类。
 * 方法形如 void m(HttpServletRequest, HttpServletResponse) 时直接调用；
 * 第三个参数是 JSON 对象（org.json 或 json-lib）时，由 JSON 请求体或请求参数构造，返回值写回应答；
 * AbstractPlugin 以请求参数调用 execute(Map)。
 */
public class FormServiceServlet extends HttpServlet {

	private final Properties services = new Properties();
	private final Map<String, Object> instances = new HashMap<String, Object>();

	@Override
	public void init() throws ServletException {
		try (InputStream in = getClass().getResourceAsStream("/formservice.properties")) {
			services.load(in);
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String service = queryParameter(request, "service");
		int dot = service == null ? -1 : service.indexOf('.');
		String className = dot < 0 ? null : services.getProperty(service.substring(0, dot));
		if (className == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "未知服务 " + service);
			return;
		}
		try {
			Object target = instance(className);
			String methodName = service.substring(dot + 1);
			Object result;
			if (target instanceof AbstractPlugin) {
				Map<String, String> param = new HashMap<String, String>();
				for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
					param.put(e.getKey(), e.getValue()[0]);
				}
				result = ((AbstractPlugin) target).execute(param);
			} else {
				Method method = find(target.getClass(), methodName);
				if (method == null) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND, "未知方法 " + service);
					return;
				}
				if (method.getParameterCount() == 2) {
					result = method.invoke(target, request, response);
				} else {
					// 请求体读出后仍可由处理方法再读（如 gskclient 的 ALi 又读 request.getInputStream()）
					HttpServletRequest replay = new BodyReplay(request);
					result = method.invoke(target, replay, response, json(method.getParameterTypes()[2], replay));
				}
			}
			if (result != null) {
				response.setContentType("text/plain;charset=UTF-8");
				response.getWriter().write(result.toString());
			}
		} catch (InvocationTargetException e) {
			throw new ServletException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
	}

	/** 先读下请求体，getInputStream/getReader 每次都从头给出 */
	private static class BodyReplay extends HttpServletRequestWrapper {
		private final byte[] body;

		BodyReplay(HttpServletRequest request) throws IOException {
			super(request);
			body = request.getInputStream().readAllBytes();
		}

		@Override
		public ServletInputStream getInputStream() {
			ByteArrayInputStream in = new ByteArrayInputStream(body);
			return new ServletInputStream() {
				public int read() {
					return in.read();
				}

				public boolean isFinished() {
					return in.available() == 0;
				}

				public boolean isReady() {
					return true;
				}

				public void setReadListener(ReadListener listener) {
				}
			};
		}

		@Override
		public BufferedReader getReader() {
			return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
		}
	}

	private synchronized Object instance(String className) throws ReflectiveOperationException {
		Object target = instances.get(className);
		if (target == null) {
			target = Class.forName(className).getDeclaredConstructor().newInstance();
			instances.put(className, target);
		}
		return target;
	}

	/** 同名方法中取 (request, response) 形式，其次取第三个参数为 JSON 对象的形式 */
	private static Method find(Class<?> cls, String name) {
		Method found = null;
		for (Method m : cls.getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(name) || types.length < 2 || types.length > 3
					|| !types[0].isAssignableFrom(HttpServletRequest.class)
					|| !types[1].isAssignableFrom(HttpServletResponse.class)) {
				continue;
			}
			if (types.length == 2) {
				return m;
			}
			if (types[2] == org.json.JSONObject.class || types[2] == net.sf.json.JSONObject.class) {
				found = m;
			}
		}
		return found;
	}

	/** 从查询串取参数而不读请求体，请求体留给处理方法 */
	private static String queryParameter(HttpServletRequest request, String name) throws IOException {
		String query = request.getQueryString();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return request.getParameter(name);
	}

	/** 请求体是 JSON 文本时由它构造，否则由查询串和表单参数构造 */
	private static Object json(Class<?> type, HttpServletRequest request) throws IOException {
		StringBuilder body = new StringBuilder();
		BufferedReader reader = request.getReader();
		for (String line; (line = reader.readLine()) != null;) {
			body.append(line).append('\n');
		}
		String text = body.toString().trim();
		if (!text.startsWith("{")) {
			Map<String, String> param = new HashMap<String, String>();
			for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
				param.put(e.getKey(), e.getValue()[0]);
			}
			if (String.valueOf(request.getContentType()).startsWith("application/x-www-form-urlencoded") && text.length() > 0) {
				for (String pair : text.split("&")) {
					int eq = pair.indexOf('=');
					param.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			param.remove("service");
			return type == org.json.JSONObject.class ? new org.json.JSONObject(param) : net.sf.json.JSONObject.fromObject(param);
		}
		return type == org.json.JSONObject.class ? new org.json.JSONObject(text) : net.sf.json.JSONObject.fromObject(text);
	}
}
