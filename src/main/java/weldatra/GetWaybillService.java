/*
 * Chooses a carrier handler from the eCode field of param, passes it the billcode field and
 * returns that handler's string. An eCode outside the five handled values yields null, and a
 * missing eCode makes getString throw.
 */
package weldatra;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * @see   获取运单信息
 */
public class GetWaybillService {
    public String  getWaybill(HttpServletRequest request, HttpServletResponse response,JSONObject param)throws Exception{

        String eCode = param.getString("eCode");
        if ("milavan".equals(eCode)) {
            return MilavanGetWaybill.getWaybill(param.getString("billcode"));
        } else if ("jd".equals(eCode)) {
            // For jd this calls sendWaybill, which both obtains a waybill number and submits the
            // shipment.
            return JDGetWayBill.sendWaybill(param.getString("billcode"));
        } else if("yt".equals(eCode)) {
            return YtoGetWaybill.getWaybill(param.getString("billcode"));
        } else if ("sf".equals(eCode)) {
            return SFGetWaybill.getWaybill(param.getString("billcode"));
        } else if("pdd".equals(eCode)) {
            return PddGetWaybill.getWaybill(param.getString("billcode"));
        }
        return null;
    }
}
