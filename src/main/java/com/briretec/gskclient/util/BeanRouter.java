/*
 * Routes a call by name: it looks up the bean registered under interfaceName, parses arg as JSON,
 * reflectively invokes that bean's configured method with it, and returns the result serialized to
 * JSON, or null when reflection fails.
 */
package com.briretec.gskclient.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BeanRouter {

	public static String execute(String interfaceName,String arg) {
		// Rejects a null interfaceName or an empty arg, but a null arg passes this check.
		if ( interfaceName != null && !"".equals(arg)) {
		}else{
			throw new NullPointerException("arg is null");
		}
		if (interfaceName == null || "".equals(arg)) {
			arg = "{}";
		}
		System.out.println( new StringBuilder("interfaceName:").append(interfaceName));
		Bean bean = BeanInit.getBean(interfaceName);
		Object o = bean.getObject();
		String methodName = bean.getMethodName();
		Method method = null;
		try {
			// The target must be a public method that takes exactly one JSONObject.
			method = o.getClass().getMethod(methodName, JSONObject.class);
			JSONObject argJSon = JSON.parseObject(arg);
			Object ret = method.invoke(o, argJSon);
			return JSON.toJSONString(ret);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static void main(String[] args) {
}
}
