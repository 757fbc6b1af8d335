package weldatra;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * @see   获取运单信息
 */
public class GetWaybillService {
    public void  getWaybill(HttpServletRequest request, HttpServletResponse response,JSONObject param)throws Exception{

        String eCode = "123";
        if ("milavan".equals(eCode)) {
            MilavanGetWaybill.getWaybill("billcode");
        } else if ("jd".equals(eCode)) {
            JDGetWayBill.sendWaybill("billcode");
        } else if("yt".equals(eCode)) {
            YtoGetWaybill.getWaybill("billcode");
        } else if ("sf".equals(eCode)) {
            SFGetWaybill.getWaybill("billcode");
        } else if("pdd".equals(eCode)) {
        }
    }
}
