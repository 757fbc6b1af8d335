/*
 * Works with the JD logistics open API through its SDK. The endpoint URL, app key, secret and
 * access token come from the order row (jdurl, jdappkey, jdappsecret, jdtoken), and each method
 * builds its own client from them. sendWaybill drives the flow: it loads the order through
 * DMLUtil.findWaybillParam, obtains a waybill number with getWaybill and runs the range check with
 * checkJp. Only when that check reports code "0" and rCode 100 does it submit the shipment.
 */
package weldatra;

import com.jd.open.api.sdk.DefaultJdClient;
import com.jd.open.api.sdk.JdClient;
import com.jd.open.api.sdk.request.etms.EtmsRangeCheckRequest;
import com.jd.open.api.sdk.request.etms.EtmsWaybillSendRequest;
import com.jd.open.api.sdk.request.etms.EtmsWaybillcodeGetRequest;
import com.jd.open.api.sdk.response.etms.EtmsRangeCheckResponse;
import com.jd.open.api.sdk.response.etms.EtmsWaybillSendResponse;
import com.jd.open.api.sdk.response.etms.EtmsWaybillcodeGetResponse;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**
 * @see   获取京东物流信息
 */
public class JDGetWayBill {
    /**
     * Runs the delivery-range check for the order and returns {code, rCode, message}, where
     * message is the whole parsed response. A missing or non-numeric order field makes getString
     * or getInt throw before the call.
     */
    public static JSONObject checkJp(JSONObject orderMt) throws Exception {
        JSONObject result = new JSONObject();
        String serverUrl = orderMt.getString("jdurl");
        String appKey = orderMt.getString("jdappkey");
        String appSecret = orderMt.getString("jdappsecret");
        String accessToken = orderMt.getString("jdtoken");

        JdClient client = new DefaultJdClient(serverUrl, accessToken, appKey, appSecret);

        EtmsRangeCheckRequest request = new EtmsRangeCheckRequest();

        request.setSalePlat(orderMt.getString("saleplat"));
        request.setCustomerCode(orderMt.getString("customercode"));
        request.setOrderId(orderMt.getString("orderid"));
        request.setGoodsType(orderMt.getInt("goodstype"));
        request.setWareHouseCode(orderMt.getString("warehousecode"));
        request.setReceiveAddress(orderMt.getString("receiveaddress"));
        // A collection_value of Y marks cash on delivery (1), and any other value gives 0.
        request.setIsCod("Y".equals(orderMt.getString("collection_value")) ? 1 : 0);

        request.setSenderCityId(orderMt.getInt("sendercityid"));
        request.setSenderCountyId(orderMt.getInt("sendercountyid"));
        request.setSenderProvinceId(orderMt.getInt("senderprovinceid"));
        request.setSenderTownId(orderMt.getInt("sendertownid"));

        EtmsRangeCheckResponse response = client.execute(request);
        String message = response.getMsg();
        JSONObject messageJSON = new JSONObject(message);
        String code = "";
        String rCode = "";
        // A successful reply is wrapped under this key. Otherwise code is forced to -1 and rCode
        // is taken from error_response, and if neither key exists getJSONObject throws.
        if (messageJSON.has("jingdong_etms_range_check_responce")) {
            code = response.getCode();
            // The rcode is turned into text, e.g. 100 becomes "100", and sendWaybill reads it back
            // with getInt, which parses numeric strings.
            rCode = response.getResultInfo().getRcode() + "";
        } else {
            code = "-1";
            rCode = messageJSON.getJSONObject("error_response").getString("code");
        }
        result.put("code", code);
        result.put("rCode", rCode);
        result.put("message", messageJSON);

        return result;
    }

    /**
     * Asks for one waybill number for the customer code. Returns the first entry of
     * deliveryIdList, or an empty string when the response code is not "0".
     */
    public static String getWaybill(JSONObject orderMt) throws Exception {
        String wayBill = "";
        String serverUrl = orderMt.getString("jdurl");
        String appKey = orderMt.getString("jdappkey");
        String appSecret = orderMt.getString("jdappsecret");
        String accessToken = orderMt.getString("jdtoken");


        JdClient client = new DefaultJdClient(serverUrl, accessToken, appKey, appSecret);

        EtmsWaybillcodeGetRequest request = new EtmsWaybillcodeGetRequest();
        request.setPreNum("1");
        request.setCustomerCode(orderMt.getString("customercode"));

        EtmsWaybillcodeGetResponse response = client.execute(request);
        JSONObject result = new JSONObject(response.getMsg());
        System.out.println("获取面单输入参数:" + request.getAppJsonParams());
        System.out.println("获取面单输出参数:" + response.getMsg());

        if (null != result) {
            //根据返回码做修改
            String code = result.getJSONObject("jingdong_etms_waybillcode_get_responce").getString("code");
            if ("0".equals(code)) {
                wayBill = result.getJSONObject("jingdong_etms_waybillcode_get_responce").getJSONObject("resultInfo").getJSONArray("deliveryIdList").getString(0);
            }
        }

        return wayBill;
    }

    /**
     * Returns a JSON string: the range-check result when the check fails, {code, wayBill,
     * billCode, mdInfo} when the send returns 100, or {code, msg} for any other send result.
     * Exceptions from the lookup or either API call propagate.
     */
    public static String sendWaybill(String billcode) throws Exception {
        JSONObject orderInfo = DMLUtil.findWaybillParam(billcode);
        JSONObject orderMt = orderInfo.getJSONObject("orderMt");
        orderInfo.getJSONArray("wayBillInfo");
        String serverUrl = orderMt.getString("jdurl");
        String appKey = orderMt.getString("jdappkey");
        String appSecret = orderMt.getString("jdappsecret");
        String accessToken = orderMt.getString("jdtoken");
        JSONObject result = null;
        result = new JSONObject();
        // 1.判断校验物流信息,获取运单号
        String wayBill = getWaybill(orderMt);
        JSONObject isJp = checkJp(orderMt);
        if (null != isJp) {
            // Example: {code:"0", rCode:"100"} goes on to send, while {code:"-1", ...} returns the
            // check result itself, with its message included.
            if ("0".equals(isJp.getString("code")) && isJp.getInt("rCode") == 100) {
                // 2.发送面单信息
                JdClient client = new DefaultJdClient(serverUrl, accessToken, appKey, appSecret);
                EtmsWaybillSendRequest request = new EtmsWaybillSendRequest();
                request.setDeliveryId(wayBill);
                request.setSalePlat(orderMt.getString("saleplat"));
                request.setCustomerCode(orderMt.getString("customercode"));
                request.setOrderId(orderMt.getString("orderid"));
                // For sale platform 0010001 the third-party order id is sent with every "JD"
                // removed, e.g. JD12345 becomes 12345.
                if ("0010001".equals(orderMt.getString("saleplat"))) {
                    request.setThrOrderId(orderMt.getString("throrderid").replace("JD", ""));
                }
                request.setSenderName(orderMt.getString("sendername"));
                request.setSenderAddress(orderMt.getString("senderaddress"));
                // Landline numbers are optional and set only when present, while mobile numbers
                // are read with getString and must exist.
                if (orderMt.has("sendertel")) {
                    request.setSenderTel(orderMt.getString("sendertel"));
                }
                request.setSenderMobile(orderMt.getString("sendermobile"));
                request.setReceiveName(orderMt.getString("receivename"));
                request.setReceiveAddress((orderMt.getString("receiveaddress")));
                request.setReceiveMobile(orderMt.getString("receivemobile"));
                if (orderMt.has("receivetel")) {
                    request.setReceiveTel(orderMt.getString("receivetel"));
                }
                request.setPackageCount(orderMt.getInt("packagecount"));
                request.setWeight(orderMt.getDouble("weight"));
                request.setVloumn(orderMt.getDouble("vloumn"));
                request.setGoods(orderMt.getString("goods"));
                request.setGoodsCount(orderMt.getInt("goodscount"));
                // Y sets collection value 1. Other values set 0, unless the sale platform is
                // 0010001, in which case collection value is left unset.
                if ("Y".equals(orderMt.getString("collection_value"))) {
                    request.setCollectionValue(1);
                    request.setCollectionMoney(Double.valueOf(orderMt.getString("price")));
                } else if ("0010001".equals(orderMt.getString("saleplat"))) {
                    request.setCollectionMoney(Double.valueOf(orderMt.getString("price")));
                } else {
                    request.setCollectionValue(0);
                }
                // Collection money is set from price whichever branch ran above, and a non-numeric
                // price makes Double.valueOf throw NumberFormatException.
                request.setCollectionMoney(Double.valueOf(orderMt.getString("price")));
                EtmsWaybillSendResponse response = client.execute(request);
                System.out.println("青龙接单输入报文:" + request.getAppJsonParams());
                System.out.println("青龙接单输出报文:" + response.getMsg());
                // Success is judged by the result info code "100", and mdInfo hands the
                // range-check response to the caller.
                if ("100".equals(response.getResultInfo().getCode())) {
                    result.put("code", response.getResultInfo().getCode());
                    result.put("wayBill", wayBill);
                    result.put("billCode", orderMt.getString("orderid"));
                    result.put("mdInfo", isJp.getJSONObject("message"));
                } else {
                    result.put("code", response.getResultInfo().getCode());
                    result.put("msg", response.getMsg());
                }
            } else {
                return isJp.toString();
            }
        } else {
            JSONObject newResult = new JSONObject();
            newResult.put("code", "100");
            newResult.put("message", "请检查参数");
            return newResult.toString();
        }

        return result.toString();
    }

    /**
     * Standalone run that Base64-encodes a UTF-8 string and prints it, then decodes it back with
     * the same charset and prints the recovered text.
     */
    public static void main(String[] args) throws Exception {
        String param = "小白";

        Base64	base64 = new Base64();
        param	=	base64.encodeToString(param.getBytes("utf-8"));
        System.out.println(param);

        param = new String(base64.decode(param),"utf-8");
        System.out.println(param);

        System.out.println();
    }

}
