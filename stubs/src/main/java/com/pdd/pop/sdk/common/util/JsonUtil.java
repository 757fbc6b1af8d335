package com.pdd.pop.sdk.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;

/**
 * 拼多多开放平台 SDK（com.pdd.pop.sdk，无公开仓库提供）的替身（stand-in）：对象与 JSON 互转，按字段、下划线命名。
 */
public class JsonUtil {

	private static final SerializeConfig WRITE = new SerializeConfig(true);
	private static final ParserConfig READ = new ParserConfig(true);
	static {
		WRITE.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
		READ.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
	}

	public static String transferToJson(Object object) {
		return JSON.toJSONString(object, WRITE);
	}

	public static <T> T transferToObj(String json, Class<T> type) {
		return JSON.parseObject(json, type, READ);
	}
}
