package com.taobao.api.request;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.taobao.api.TaobaoRequest;
import com.taobao.api.response.CainiaoWaybillIiGetResponse;

/**
 * 淘宝开放平台 SDK 的替身（stand-in）：cainiao.waybill.ii.get（菜鸟电子面单取号），
 * 参数 param_waybill_cloud_print_apply_new_request 为下面各类按字段（下划线命名）转成的 JSON。
 */
public class CainiaoWaybillIiGetRequest extends TaobaoRequest<CainiaoWaybillIiGetResponse> {

	private static final SerializeConfig SNAKE_CASE = new SerializeConfig(true);
	static {
		SNAKE_CASE.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
	}

	public CainiaoWaybillIiGetRequest() {
		super("cainiao.waybill.ii.get", CainiaoWaybillIiGetResponse.class);
	}

	public void setParamWaybillCloudPrintApplyNewRequest(WaybillCloudPrintApplyNewRequest request) {
		textParams.put("param_waybill_cloud_print_apply_new_request", JSON.toJSONString(request, SNAKE_CASE));
	}

	/**
	 * Unlike the SDK's classes, which carry getters and name each JSON field by annotation, these
	 * nested classes have setters only. The field-based SerializeConfig(true) lets fastjson read
	 * their private fields, and its SnakeCase strategy makes the names, so cpCode goes out as
	 * cp_code and tradeOrderInfoDtos as trade_order_info_dtos.
	 */
	public static class WaybillCloudPrintApplyNewRequest {
		private String cpCode;
		private UserInfoDto sender;
		private List<TradeOrderInfoDto> tradeOrderInfoDtos;

		public void setCpCode(String cpCode) {
			this.cpCode = cpCode;
		}

		public void setSender(UserInfoDto sender) {
			this.sender = sender;
		}

		public void setTradeOrderInfoDtos(List<TradeOrderInfoDto> tradeOrderInfoDtos) {
			this.tradeOrderInfoDtos = tradeOrderInfoDtos;
		}
	}

	public static class UserInfoDto {
		private AddressDto address;
		private String mobile;
		private String name;
		private String phone;

		public void setAddress(AddressDto address) {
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

	public static class AddressDto {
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

	public static class TradeOrderInfoDto {
		private String logisticsServices;
		private String objectId;
		private OrderInfoDto orderInfo;
		private PackageInfoDto packageInfo;
		private UserInfoDto recipient;
		private String templateUrl;
		private Long userId;

		public void setLogisticsServices(String logisticsServices) {
			this.logisticsServices = logisticsServices;
		}

		public void setObjectId(String objectId) {
			this.objectId = objectId;
		}

		public void setOrderInfo(OrderInfoDto orderInfo) {
			this.orderInfo = orderInfo;
		}

		public void setPackageInfo(PackageInfoDto packageInfo) {
			this.packageInfo = packageInfo;
		}

		public void setRecipient(UserInfoDto recipient) {
			this.recipient = recipient;
		}

		public void setTemplateUrl(String templateUrl) {
			this.templateUrl = templateUrl;
		}

		public void setUserId(Long userId) {
			this.userId = userId;
		}
	}

	public static class OrderInfoDto {
		private String orderChannelsType;
		private List<String> tradeOrderList;

		public void setOrderChannelsType(String orderChannelsType) {
			this.orderChannelsType = orderChannelsType;
		}

		public void setTradeOrderList(List<String> tradeOrderList) {
			this.tradeOrderList = tradeOrderList;
		}
	}

	public static class PackageInfoDto {
		private List<Item> items;

		public void setItems(List<Item> items) {
			this.items = items;
		}
	}

	public static class Item {
		private Long count;
		private String name;

		public void setCount(Long count) {
			this.count = count;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
