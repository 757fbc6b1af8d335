package com.pdd.pop.sdk.http.api.request;

import java.util.List;

import com.pdd.pop.sdk.common.util.JsonUtil;
import com.pdd.pop.sdk.http.PopBaseHttpRequest;
import com.pdd.pop.sdk.http.api.response.PddWaybillGetResponse;

/**
 * 拼多多开放平台 SDK 的替身（stand-in）：pdd.waybill.get（电子面单取号），
 * 参数 param_waybill_cloud_print_apply_new_request 为下面各类按字段（下划线命名）转成的 JSON。
 */
public class PddWaybillGetRequest extends PopBaseHttpRequest<PddWaybillGetResponse> {

	public PddWaybillGetRequest() {
		super("pdd.waybill.get", PddWaybillGetResponse.class);
	}

	public void setParamWaybillCloudPrintApplyNewRequest(ParamWaybillCloudPrintApplyNewRequest request) {
		paramsMap.put("param_waybill_cloud_print_apply_new_request", JsonUtil.transferToJson(request));
	}

	public static class ParamWaybillCloudPrintApplyNewRequest {
		private Boolean needEncrypt;
		private ParamWaybillCloudPrintApplyNewRequestSender sender;
		private List<ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItem> tradeOrderInfoDtos;
		private String wpCode;

		public void setNeedEncrypt(Boolean needEncrypt) {
			this.needEncrypt = needEncrypt;
		}

		public void setSender(ParamWaybillCloudPrintApplyNewRequestSender sender) {
			this.sender = sender;
		}

		public void setTradeOrderInfoDtos(List<ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItem> tradeOrderInfoDtos) {
			this.tradeOrderInfoDtos = tradeOrderInfoDtos;
		}

		public void setWpCode(String wpCode) {
			this.wpCode = wpCode;
		}
	}

	public static class ParamWaybillCloudPrintApplyNewRequestSender {
		private ParamWaybillCloudPrintApplyNewRequestSenderAddress address;
		private String mobile;
		private String name;
		private String phone;

		public void setAddress(ParamWaybillCloudPrintApplyNewRequestSenderAddress address) {
			this.address = address;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}

	public static class ParamWaybillCloudPrintApplyNewRequestSenderAddress {
		private String city;
		private String detail;
		private String district;
		private String province;

		public void setCity(String city) {
			this.city = city;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public void setProvince(String province) {
			this.province = province;
		}
	}

	public static class ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItem {
		private String objectId;
		private ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemOrderInfo orderInfo;
		private ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfo packageInfo;
		private ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemRecipient recipient;
		private String templateUrl;
		private Long userId;

		public void setObjectId(String objectId) {
			this.objectId = objectId;
		}

		public void setOrderInfo(ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemOrderInfo orderInfo) {
			this.orderInfo = orderInfo;
		}

		public void setPackageInfo(ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfo packageInfo) {
			this.packageInfo = packageInfo;
		}

		public void setRecipient(ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemRecipient recipient) {
			this.recipient = recipient;
		}

		public void setTemplateUrl(String templateUrl) {
			this.templateUrl = templateUrl;
		}

		public void setUserId(Long userId) {
			this.userId = userId;
		}
	}

	public static class ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemOrderInfo {
		private String orderChannelsType;
		private List<String> tradeOrderList;

		public void setOrderChannelsType(String orderChannelsType) {
			this.orderChannelsType = orderChannelsType;
		}

		public void setTradeOrderList(List<String> tradeOrderList) {
			this.tradeOrderList = tradeOrderList;
		}
	}

	public static class ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfo {
		private List<ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfoItemsItem> items;

		public void setItems(List<ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfoItemsItem> items) {
			this.items = items;
		}
	}

	public static class ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemPackageInfoItemsItem {
		private Integer count;
		private String name;

		public void setCount(Integer count) {
			this.count = count;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/** 收件人与发件人字段相同 */
	public static class ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemRecipient extends ParamWaybillCloudPrintApplyNewRequestSender {
	}

	public static class ParamWaybillCloudPrintApplyNewRequestTradeOrderInfoDtosItemRecipientAddress extends ParamWaybillCloudPrintApplyNewRequestSenderAddress {
	}
}
