package com.jd.open.api.sdk.response.etms;

import com.jd.open.api.sdk.response.AbstractResponse;

/**
 * 京东开放平台 SDK 的替身（stand-in）：jingdong.etms.range.check 的应答，resultInfo.rcode 为 100 时可以京配。
 */
public class EtmsRangeCheckResponse extends AbstractResponse {

	private ResultInfo resultInfo;

	public ResultInfo getResultInfo() {
		return resultInfo;
	}

	public static class ResultInfo {
		private int rcode;

		public int getRcode() {
			return rcode;
		}
	}
}
