/*
 * Requests Cainiao cloud-print waybills for one bill code and returns the outcome as a JSON
 * string. getWaybill reads order data from DMLUtil.findWaybillParam. The "orderMt" object supplies
 * the credentials, sender, carrier code and template URLs, and each entry of "wayBillInfo" becomes
 * one trade order with recipient, items and optional value-added services. The assembled request
 * is executed through a TaobaoClient with the token. A successful response's
 * waybill_cloud_print_response array is returned; otherwise an error_response object carrying a
 * message is returned.
 */
package weldatra;

import com.artery.Configuration;
import com.taobao.api.DefaultTaobaoClient;
import com.taobao.api.TaobaoClient;
import com.taobao.api.request.CainiaoWaybillIiGetRequest;
import com.taobao.api.response.CainiaoWaybillIiGetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @see   获取菜鸟电子面单
 */
public class MilavanGetWaybill {

    /**
     * The result is either {"waybill_cloud_print_response":[...]} or
     * {"error_response":{"msg":...}}. A missing required key makes org.json's getString,
     * getJSONObject or getJSONArray throw JSONException, which escapes through the throws clause,
     * as do failures inside client.execute.
     */
    public static String getWaybill(String billcode) throws Exception {
        JSONObject result = new JSONObject();
        JSONObject orderInfo = DMLUtil.findWaybillParam(billcode);
        JSONObject orderMt = orderInfo.getJSONObject("orderMt");
        JSONArray wayBillInfo = orderInfo.getJSONArray("wayBillInfo");
        String token = orderMt.getString("cainiaotoken");

        String appkey = orderMt.getString("cainiaoappkey");
        String appSecret = orderMt.getString("cainiaoappsecret");
        String serverUrl = orderMt.getString("cainiaoserverurl");

        // Server URL, app key and secret configure the client, but the token is not stored here;
        // it is passed separately to execute further down.
        TaobaoClient client = new DefaultTaobaoClient(serverUrl, appkey, appSecret);
        CainiaoWaybillIiGetRequest   getBillReq = new CainiaoWaybillIiGetRequest();
        CainiaoWaybillIiGetRequest.WaybillCloudPrintApplyNewRequest printReq = new CainiaoWaybillIiGetRequest.WaybillCloudPrintApplyNewRequest();
        printReq.setCpCode(orderMt.getString("cp_code"));
        CainiaoWaybillIiGetRequest.UserInfoDto sender = new CainiaoWaybillIiGetRequest.UserInfoDto();
        CainiaoWaybillIiGetRequest.AddressDto senderAddress = new CainiaoWaybillIiGetRequest.AddressDto();
        String sendProvince = orderMt.getString("province");
        String sendCity = orderMt.getString("city");
        String sendDistrict = orderMt.getString("district");
        String sendDetail = orderMt.getString("detail");
        senderAddress.setDetail(new String(sendDetail.getBytes("utf-8"), "utf-8"));;
        senderAddress.setProvince(new String(sendProvince.getBytes("utf-8"), "utf-8"));;
        senderAddress.setCity(new String(sendCity.getBytes("utf-8"), "utf-8"));;
        senderAddress.setDistrict(new String(sendDistrict.getBytes("utf-8"), "utf-8"));
        System.out.println(sender);
        sender.setMobile(orderMt.getString("mobile"));
        sender.setName(orderMt.getString("name"));
        sender.setPhone(orderMt.getString("phone"));
        sender.setAddress(senderAddress);
        List<CainiaoWaybillIiGetRequest.TradeOrderInfoDto> tradeOrderInfoList = new ArrayList<>();
        for (int i = 0; i < wayBillInfo.length(); i++) {
            JSONObject each = wayBillInfo.getJSONObject(i);
            JSONArray items = each.getJSONArray("items");
            String objectId = each.getString("object_id");
            CainiaoWaybillIiGetRequest.TradeOrderInfoDto tradeOrderInfo = new CainiaoWaybillIiGetRequest.TradeOrderInfoDto();
            // 增值服务
            JSONObject service = new JSONObject();
            // Both service checks add to the same service object and each rewrites
            // logisticsServices with the whole object. With both flags "Y" the final string holds
            // both keys, e.g. {"SVC-COD":{"value":12.5},"TIMED-DELIVERY":{"value":"..."}}. With
            // neither flag, logisticsServices is never set.
            if (each.has("svc_cod") && "Y".equals(each.getString("svc_cod"))) {
                JSONObject svcCod = new JSONObject();
                // The cash-on-delivery value comes from "price" via getDouble, which throws if the
                // key is absent or not numeric.
                svcCod.put("value", each.getDouble("price"));
                service.put("SVC-COD",  svcCod);
                tradeOrderInfo.setLogisticsServices(service.toString());
            }
            if (each.has("timed_deliver") && "Y".equals(each.getString("timed_deliver"))) {
                JSONObject timedDelivery = new JSONObject();
                timedDelivery.put("value", each.getString("timed_service"));
                service.put("TIMED-DELIVERY",  timedDelivery);
                tradeOrderInfo.setLogisticsServices(service.toString());
            }

            tradeOrderInfo.setObjectId(objectId);

            CainiaoWaybillIiGetRequest.OrderInfoDto orderInfoDto = new CainiaoWaybillIiGetRequest.OrderInfoDto();
            orderInfoDto.setOrderChannelsType(each.getString("order_channel"));
            // The trade order list comes from orderMt, not from the current entry, so every trade
            // order in the request carries the same billcodes list.
            JSONArray tids  = orderMt.getJSONArray("billcodes");

            List<String> tidList = new ArrayList<>();
            for (int j = 0; j < tids.length(); j++) {
                tidList.add(tids.getString(j));
            }
            orderInfoDto.setTradeOrderList(tidList);
            CainiaoWaybillIiGetRequest.PackageInfoDto packageInfoDto = new CainiaoWaybillIiGetRequest.PackageInfoDto();
            List<CainiaoWaybillIiGetRequest.Item> itemList = new ArrayList<>();
            for (int i2 = 0; i2 < items.length(); i2++) {
                CainiaoWaybillIiGetRequest.Item item = new CainiaoWaybillIiGetRequest.Item();
                // Count is read as a string and parsed with Long.parseLong, so a value such as
                // "2.5" fails with NumberFormatException.
                item.setCount(Long.parseLong(items.getJSONObject(i2).getString("count")));
                item.setName(items.getJSONObject(i2).getString("name"));
                itemList.add(item);
            }
            packageInfoDto.setItems(itemList);
            tradeOrderInfo.setOrderInfo(orderInfoDto);
            tradeOrderInfo.setPackageInfo(packageInfoDto);
            CainiaoWaybillIiGetRequest.UserInfoDto reciper = new CainiaoWaybillIiGetRequest.UserInfoDto();
            CainiaoWaybillIiGetRequest.AddressDto reciperAddress = new CainiaoWaybillIiGetRequest.AddressDto();
            reciperAddress.setDetail(each.getString("detail"));
            reciperAddress.setProvince(each.getString("province"));
            // City and district are optional and stay null when missing. Detail, province, mobile
            // and name use getString and must be present.
            reciperAddress.setCity(each.optString("city", null));
            reciperAddress.setDistrict(each.optString("district", null));
            reciper.setMobile(each.getString("mobile"));
            // Phone is set only when the key exists, leaving it unset otherwise.
            if (each.has("phone")) {
                reciper.setPhone(each.getString("phone"));
            }
            reciper.setName(each.getString("name"));
            reciper.setAddress(reciperAddress);

            String milavanUserid = orderMt.getString("cainiaouserid");

            // cainiaouserid must parse as a decimal long; the same user id is applied to every
            // trade order.
            tradeOrderInfo.setUserId(Long.parseLong(milavanUserid));
            tradeOrderInfo.setRecipient(reciper);
            // The template URL is picked by carrier code. ZTO, YTO, SF, EMS and YUNDA read their
            // own orderMt key, e.g. "SF" reads "cainiaosf". POSTB reads the milavan.postb
            // configuration property, defaulting to "". Any other code leaves the template URL
            // unset.
            if ("ZTO".equals(orderMt.getString("cp_code"))) {
                String tempUrl = orderMt.getString("cainiaozto");
                tradeOrderInfo.setTemplateUrl(tempUrl);
            } else if ("YTO".equals(orderMt.getString("cp_code"))) {
                String tempUrl = orderMt.getString("cainiaoyto");
                tradeOrderInfo.setTemplateUrl(tempUrl);
            } else if ("SF".equals(orderMt.getString("cp_code"))) {
                String tempUrl = orderMt.getString("cainiaosf");
                tradeOrderInfo.setTemplateUrl(tempUrl);
            } else if ("POSTB".equals(orderMt.getString("cp_code"))) {
                tradeOrderInfo.setTemplateUrl(Configuration.getProperty("milavan.postb", ""));
            } else if ("EMS".equals(orderMt.getString("cp_code"))) {
                String tempUrl = orderMt.getString("cainiaoems");
                tradeOrderInfo.setTemplateUrl(tempUrl);
            } else if ("YUNDA".equals(orderMt.getString("cp_code"))) {
                String tempUrl = orderMt.getString("cainiaoyunda");
                tradeOrderInfo.setTemplateUrl(tempUrl);
            }

            tradeOrderInfoList.add(tradeOrderInfo);
        }
        printReq.setSender(sender);
        printReq.setTradeOrderInfoDtos(tradeOrderInfoList);

        getBillReq.setParamWaybillCloudPrintApplyNewRequest(printReq);
        CainiaoWaybillIiGetResponse response = null;
        // The token goes in as the session argument of execute, pairing with the app credentials
        // given to the client.
        response = client.execute(getBillReq, token);
        // A null or empty body is answered with a generic retry message before isSuccess is
        // consulted, so the parsing below never sees an empty string.
        if (null == response.getBody() || "".equals(response.getBody())) {
            JSONObject msg = new JSONObject();
            msg.put("msg", "操作失败,请稍后重试");
            result.put("error_response", msg);
            return result.toString();
        }
        if (response.isSuccess()) {
            System.out.println(response.getBody());
            JSONObject json = new JSONObject(response.getBody());
            // The array is reached through cainiao_waybill_ii_get_response, then modules, then
            // waybill_cloud_print_response; a missing level throws JSONException instead of
            // returning an error_response.
            JSONArray array = json.getJSONObject("cainiao_waybill_ii_get_response").getJSONObject("modules").getJSONArray("waybill_cloud_print_response");
            result.put("waybill_cloud_print_response", array);
            System.out.println(result);
        } else {
            // If getSubMsg returns null, org.json's put with a null value stores nothing, so the
            // returned msg object is empty.
            String error = response.getSubMsg();
            JSONObject msg = new JSONObject();
            msg.put("msg", error);
            result.put("error_response", msg);
            System.out.println(result);
        }
        return result.toString();

    }
}
