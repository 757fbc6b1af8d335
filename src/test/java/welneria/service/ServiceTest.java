/*
 * Feeds one record to Service.tokerInfoService and another to Service.modifyTokerInfo. The modify
 * record has no orgid, bz, hf or remark, and still passes as complete. In the full record, bz and
 * remark are empty strings and the record still counts as complete.
 */
package welneria.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** 拓客资料的检查：返回第一个缺少的字段，齐全时为空串 */
class ServiceTest {

	@Test
	void tokerInfoNamesTheFirstMissingField() throws Exception {
		JSONObject toker = new JSONObject("{\"orgid\":\"O1\",\"contactid\":\"C1\",\"entid\":\"E1\",\"name\":\"张三\",\"age\":\"30\",\"sex\":\"男\","
				+ "\"mobile\":\"139\",\"bz\":\"\",\"hf\":\"1\",\"remark\":\"\"}");
		assertEquals("", Service.tokerInfoService(toker));
		toker.remove("mobile");
		assertEquals("mobile", Service.tokerInfoService(toker));
	}

	@Test
	void modifyTokerInfoNamesTheFirstMissingField() throws Exception {
		JSONObject toker = new JSONObject("{\"contactid\":\"C1\",\"entid\":\"E1\",\"name\":\"张三\",\"age\":\"30\",\"sex\":\"男\",\"mobile\":\"139\"}");
		assertEquals("", Service.modifyTokerInfo(toker));
		toker.remove("age");
		assertEquals("age", Service.modifyTokerInfo(toker));
	}
}
