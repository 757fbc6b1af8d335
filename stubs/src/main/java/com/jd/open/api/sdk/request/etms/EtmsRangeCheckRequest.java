package com.jd.open.api.sdk.request.etms;

import com.jd.open.api.sdk.request.JdRequest;
import com.jd.open.api.sdk.response.etms.EtmsRangeCheckResponse;

/**
 * 京东开放平台 SDK 的替身（stand-in）：jingdong.etms.range.check，是否可以京配。
 */
public class EtmsRangeCheckRequest extends JdRequest<EtmsRangeCheckResponse> {

	public EtmsRangeCheckRequest() {
		super("jingdong.etms.range.check", EtmsRangeCheckResponse.class);
	}

	public void setSalePlat(String salePlat) {
		params.put("salePlat", salePlat);
	}

	public void setCustomerCode(String customerCode) {
		params.put("customerCode", customerCode);
	}

	public void setOrderId(String orderId) {
		params.put("orderId", orderId);
	}

	public void setGoodsType(Integer goodsType) {
		params.put("goodsType", goodsType);
	}

	public void setWareHouseCode(String wareHouseCode) {
		params.put("wareHouseCode", wareHouseCode);
	}

	public void setReceiveAddress(String receiveAddress) {
		params.put("receiveAddress", receiveAddress);
	}

	public void setIsCod(Integer isCod) {
		params.put("isCod", isCod);
	}

	public void setSenderProvinceId(Integer senderProvinceId) {
		params.put("senderProvinceId", senderProvinceId);
	}

	public void setSenderCityId(Integer senderCityId) {
		params.put("senderCityId", senderCityId);
	}

	public void setSenderCountyId(Integer senderCountyId) {
		params.put("senderCountyId", senderCountyId);
	}

	public void setSenderTownId(Integer senderTownId) {
		params.put("senderTownId", senderTownId);
	}
}
