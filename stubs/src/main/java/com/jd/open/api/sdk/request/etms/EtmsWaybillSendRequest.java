package com.jd.open.api.sdk.request.etms;

import com.jd.open.api.sdk.request.JdRequest;
import com.jd.open.api.sdk.response.etms.EtmsWaybillSendResponse;

/**
 * 京东开放平台 SDK 的替身（stand-in）：jingdong.etms.waybill.send，青龙接单（以运单号下单）。
 */
public class EtmsWaybillSendRequest extends JdRequest<EtmsWaybillSendResponse> {

	public EtmsWaybillSendRequest() {
		super("jingdong.etms.waybill.send", EtmsWaybillSendResponse.class);
	}

	public void setDeliveryId(String deliveryId) {
		params.put("deliveryId", deliveryId);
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

	public void setThrOrderId(String thrOrderId) {
		params.put("thrOrderId", thrOrderId);
	}

	public void setSenderName(String senderName) {
		params.put("senderName", senderName);
	}

	public void setSenderAddress(String senderAddress) {
		params.put("senderAddress", senderAddress);
	}

	public void setSenderTel(String senderTel) {
		params.put("senderTel", senderTel);
	}

	public void setSenderMobile(String senderMobile) {
		params.put("senderMobile", senderMobile);
	}

	public void setReceiveName(String receiveName) {
		params.put("receiveName", receiveName);
	}

	public void setReceiveAddress(String receiveAddress) {
		params.put("receiveAddress", receiveAddress);
	}

	public void setReceiveTel(String receiveTel) {
		params.put("receiveTel", receiveTel);
	}

	public void setReceiveMobile(String receiveMobile) {
		params.put("receiveMobile", receiveMobile);
	}

	public void setPackageCount(Integer packageCount) {
		params.put("packageCount", packageCount);
	}

	public void setWeight(Double weight) {
		params.put("weight", weight);
	}

	public void setVloumn(Double vloumn) {
		params.put("vloumn", vloumn);
	}

	public void setGoods(String goods) {
		params.put("goods", goods);
	}

	public void setGoodsCount(Integer goodsCount) {
		params.put("goodsCount", goodsCount);
	}

	public void setCollectionValue(Integer collectionValue) {
		params.put("collectionValue", collectionValue);
	}

	public void setCollectionMoney(Double collectionMoney) {
		params.put("collectionMoney", collectionMoney);
	}
}
