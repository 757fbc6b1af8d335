package com.artery.form.serverscript.plugins;

import java.util.Map;

/**
 * Artery 服务端插件基类的替身（stand-in）：请求分发器以请求参数调用 execute(Map)。
 */
public abstract class AbstractPlugin {

	public Object execute(Map param) {
		return null;
	}

	public String getString(Map param, String name) {
		Object value = param.get(name);
		if (value instanceof String[]) {
			value = ((String[]) value).length > 0 ? ((String[]) value)[0] : null;
		}
		return value == null ? "" : value.toString();
	}
}
