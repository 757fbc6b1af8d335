package com.jd.open.api.sdk.request.etms;

import com.jd.open.api.sdk.request.JdRequest;
import com.jd.open.api.sdk.response.etms.EtmsWaybillcodeGetResponse;

/**
 * 京东开放平台 SDK 的替身（stand-in）：jingdong.etms.waybillcode.get，获取运单号。
 */
public class EtmsWaybillcodeGetRequest extends JdRequest<EtmsWaybillcodeGetResponse> {

	public EtmsWaybillcodeGetRequest() {
		super("jingdong.etms.waybillcode.get", EtmsWaybillcodeGetResponse.class);
	}

	public void setPreNum(String preNum) {
		params.put("preNum", preNum);
	}

	public void setCustomerCode(String customerCode) {
		params.put("customerCode", customerCode);
	}
}
