package com.jd.open.api.sdk.response.etms;

import com.jd.open.api.sdk.response.AbstractResponse;

/**
 * 京东开放平台 SDK 的替身（stand-in）：jingdong.etms.waybill.send 的应答，resultInfo.code 为 100 时接单成功。
 */
public class EtmsWaybillSendResponse extends AbstractResponse {

	private ResultInfo resultInfo;

	public ResultInfo getResultInfo() {
		return resultInfo;
	}

	public static class ResultInfo {
		private String code;

		public String getCode() {
			return code;
		}
	}
}
