package com.pdd.pop.sdk.http.api.response;

import com.alibaba.fastjson.JSONObject;

/**
 * 拼多多开放平台 SDK 的替身（stand-in）：pdd.waybill.get（电子面单取号）的应答，
 * 成功时为 pdd_waybill_get_response（modules：object_id、waybill_code、print_data），失败时为 error_response。
 */
public class PddWaybillGetResponse {

	private JSONObject pddWaybillGetResponse;
	private JSONObject errorResponse;
}
