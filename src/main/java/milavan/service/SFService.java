/*
 * Builds XML requests for several express-delivery services from a JSONObject of order fields,
 * sends each through CallExpressServiceTools and returns the response converted to a JSON string.
 * The services are order creation, order filtering, confirmation or cancellation, order search and
 * OrderZD. Each service method follows the same path. It reads entid and orgid from the parameter
 * and loads per-organisation settings with DMLUtil.findConfigByOrgid. It takes the API URL, client
 * code and check word from that config, and for some services the customer id. It then
 * concatenates the request, with caller values passed through XML.escape. No state is kept between
 * calls: each call fetches the config anew and uses the tool's shared getInstance object.
 */
package milavan.service;

import milavan.util.DMLUtil;
import milavan.util.XMLUtil;

import com.sf.csim.express.service.CallExpressServiceTools;

import java.util.Iterator;

import org.dom4j.DocumentException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * Has no fields and only static methods, so callers use it without an instance and calls do not
 * affect one another.
 */
public class SFService {

    /**
     * 创建订单接口
     */
    public static String OrderService(JSONObject param) throws Exception {

        // entid and orgid are required: getString throws JSONException if either is absent, which
        // stops the call before any config lookup or request.
        String entid = param.getString("entid");
        String orgid = param.getString("orgid");
        // The endpoint and credentials come from this per-organisation config rather than the
        // parameter, so one code path serves every organisation the lookup knows.
        JSONObject config = DMLUtil.findConfigByOrgid(orgid, 2, entid);


        // If any of these four config keys is missing, getString throws and no request is sent.
        String reqURL = config.getString("sfapiurl");
        String custid = config.getString("sfcustid");
        String clientCode = config.getString("sfclientcode");
        String checkword = config.getString("sfcheckword");

        // The request is one unbroken string with no line breaks. The leading spaces in each
        // append are all that separate an attribute from the one before it, so dropping them would
        // fuse two attributes into malformed XML.
        StringBuilder sb = new StringBuilder();
        sb.append("<Request service=\"OrderService\" lang=\"cn_ZH\">");
        // The client code goes into Head as the only header content, and the same value is passed
        // again to the sending call below.
        sb.append("  <Head>" + clientCode + "</Head>");
        sb.append("  <Body>");
        // Every field below except temp_range is read with getString, so a missing key aborts with
        // JSONException. An empty string is accepted and becomes an empty attribute. XML.escape
        // turns characters such as &, <, > and quotes into entities, so a company named A&B is
        // sent as A&amp;B and cannot end the attribute early.
        sb.append("    <Order orderid=\"" + XML.escape(param.getString("orderid"))
                + "\" j_company=\"" + XML.escape(param.getString("j_company"))
                + "\" j_contact=\"" + XML.escape(param.getString("j_contact")) + "\"");
        sb.append("     j_tel=\"" + XML.escape(param.getString("j_tel"))
                + "\" j_mobile=\"" + XML.escape(param.getString("j_mobile"))
                + "\" j_province=\"" + XML.escape(param.getString("j_province")) + "\"");
        sb.append("     j_city=\"" + XML.escape(param.getString("j_city"))
                + "\" j_county=\"" + XML.escape(param.getString("j_county"))
                + "\" j_address=\"" + XML.escape(param.getString("j_address")) + "\"");
        sb.append("     d_company=\"" + XML.escape(param.getString("d_company"))
                + "\" d_contact=\"" + XML.escape(param.getString("d_contact"))
                + "\" d_tel=\"" + XML.escape(param.getString("d_tel")) + "\"");
        sb.append("     d_mobile=\"" + XML.escape(param.getString("d_mobile"))
                + "\" d_province=\"" + XML.escape(param.getString("d_province"))
                + "\" d_city=\"" + XML.escape(param.getString("d_city")) + "\"");
        // custid is taken from the config, not from the parameter, and is placed among the
        // caller's fields.
        sb.append("     d_county=\"" + XML.escape(param.getString("d_county"))
                + "\" d_address=\"" + XML.escape(param.getString("d_address")) + "\" custid=\"" + custid + "\" pay_method=\""
                + XML.escape(param.getString("pay_method")) + "\"");

        sb.append("     express_type=\"" + XML.escape(param.getString("express_type"))
                + "\" parcel_quantity=\"" + XML.escape(param.getString("parcel_quantity"))
                + "\" cargo_length=\"" + XML.escape(param.getString("cargo_length")) + "\"");
        sb.append("     cargo_width=\"" + XML.escape(param.getString("cargo_width"))
                + "\" cargo_height=\"" + XML.escape(param.getString("cargo_height")) + "\" volume=\""
                + XML.escape(param.getString("volume")) + "\"");
        sb.append("     cargo_total_weight=\"" + XML.escape(param.getString("cargo_total_weight"))
                + "\" sendstarttime=\"" + XML.escape(param.getString("sendstarttime")) + "\" is_docall=\"" + XML.escape(param.getString("is_docall")) + "\"");
        // temp_range alone uses optString, so an absent key gives an empty attribute instead of an
        // exception.
        sb.append("     need_return_tracking_no=\"" + XML.escape(param.getString("need_return_tracking_no"))
                + "\" return_tracking=\"" + XML.escape(param.getString("return_tracking")) + "\" temp_range=\"" + XML.escape(param.optString("temp_range")) + "\"");
        sb.append("     remark=\"" + XML.escape(param.getString("remark"))
                + "\" oneself_pickup_flg=\"" + XML.escape(param.getString("oneself_pickup_flg")) + "\"");
        sb.append("     special_delivery_type_code=\"" + XML.escape(param.getString("special_delivery_type_code"))
                + "\" special_delivery_value=\"" + XML.escape(param.getString("special_delivery_value")) + "\" realname_num=\""
                + XML.escape(param.getString("realname_num")) + "\"");
        sb.append("     routelabelForReturn=\"" + XML.escape(param.getString("routelabelForReturn"))
                + "\" routelabelService=\"" + XML.escape(param.getString("routelabelService"))
                + "\" is_unified_waybill_no=\"" + XML.escape(param.getString("is_unified_waybill_no")) + "\"");
        // Closes the Order start tag; Cargo and AddedService children follow, and the closing tag
        // comes after them.
        sb.append("     >");
        // item is mandatory and must be a JSON array whose objects each hold string name and
        // count. For example, name 手机 with count 1 becomes <Cargo name="手机" count="1"/>. An empty
        // array leaves the Order with no Cargo children.
        JSONArray item = param.getJSONArray("item");
        for (int i = 0; i < item.length(); i++) {
            JSONObject each = item.getJSONObject(i);
            sb.append("    <Cargo name=\"" + XML.escape(each.getString("name")) + "\" count=\"" + XML.escape(each.getString("count")) + "\"/>");
        }
        // AddedService is optional. When present, each object in the array becomes one
        // AddedService element whose attributes are that object's own keys, with no fixed set
        // checked here.
        if (param.has("AddedService")) {
            JSONArray addService = param.getJSONArray("AddedService");
            for (int i = 0; i < addService.length(); i++) {
                StringBuilder sb1 = new StringBuilder();
                JSONObject each = addService.getJSONObject(i);
                Iterator<String> it = each.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // The key is written as the attribute name as it stands, and only the value is
                    // escaped, so keys must already be valid XML names. main's object gives
                    // <AddedService name="21" value="123" value1="321" />, with a trailing space
                    // and attributes in keys() iteration order.
                    sb1.append(key + "=" + "\"" + XML.escape(each.getString(key)) + "\"" + " ");
                }
                sb.append("    <AddedService " + sb1.toString() + "/>");
            }
        }
        sb.append("    </Order>");
        sb.append("  </Body>");
        sb.append("</Request>");
        // The full request goes to standard output before sending, and the converted response goes
        // there after it.
        System.out.println("面单输入参数:"+sb.toString());
        CallExpressServiceTools tool = CallExpressServiceTools.getInstance();
        // The tool receives the URL, the request text, the client code and the check word, and its
        // returned XML is what gets converted below.
        String respXml = tool.callSfExpressServiceByCSIM(reqURL, sb.toString(), clientCode, checkword);
        String result = XMLUtil.xml2Json(respXml);
        System.out.println("面单输出参数:"+result);
        return result;


    }

    /**
     * 下单筛选服务
     */
    public static String orderFilter(JSONObject param) throws Exception {


        // Uses the same config lookup as OrderService, including sfcustid, which here fills the
        // j_custid attribute.
        String entid = param.getString("entid");
        String orgid = param.getString("orgid");
        JSONObject config = DMLUtil.findConfigByOrgid(orgid, 2, entid);
        String reqURL = config.getString("sfapiurl");
        String custid = config.getString("sfcustid");
        String clientCode = config.getString("sfclientcode");
        String checkword = config.getString("sfcheckword");

        StringBuilder sb = new StringBuilder();
        sb.append("<Request service=\"OrderFilterService\" lang=\"cn_ZH\">");
        sb.append("  <Head>" + clientCode + "</Head>");
        sb.append("  <Body>");
        sb.append("    <OrderFilter filter_type=\"" + XML.escape(param.getString("filter_type"))
                + "\" orderid=\"" + XML.escape(param.getString("orderid")) + "\" d_address=\"" + XML.escape(param.getString("d_address")) + "\"");
        // Sender location is read from the j_province, j_city and j_county keys but written as
        // unprefixed province, city and county attributes. country and d_country are read under
        // their own names, and all of them are required.
        sb.append("     j_tel=\"" + XML.escape(param.getString("j_tel"))
                + "\" country=\"" + XML.escape(param.getString("country"))
                + "\" province=\"" + XML.escape(param.getString("j_province")) + "\"");
        sb.append("     city=\"" + XML.escape(param.getString("j_city"))
                + "\" county=\"" + XML.escape(param.getString("j_county"))
                + "\" d_country=\"" + XML.escape(param.getString("d_country")) + "\"");
        sb.append("     d_province=\"" + XML.escape(param.getString("d_province"))
                + "\" d_city=\"" + XML.escape(param.getString("d_city"))
                + "\" d_county=\"" + XML.escape(param.getString("d_county")) + "\"");
        sb.append("     j_address=\"" + XML.escape(param.getString("j_address"))
                + "\" d_tel=\"" + XML.escape(param.getString("d_tel")) + "\" j_custid=\"" + custid + "\"");
        // The OrderFilter element is opened and then closed at once, so the request carries only
        // attributes and no children.
        sb.append("     >");
        sb.append("    </OrderFilter>");
        sb.append("  </Body>");
        sb.append("</Request>");
        CallExpressServiceTools tool = CallExpressServiceTools.getInstance();
        String respXml = tool.callSfExpressServiceByCSIM(reqURL, sb.toString(), clientCode, checkword);
        String result = XMLUtil.xml2Json(respXml);
        return result.toString();
    }

    /**
     * 订单确认或取消接口
     */
    public static String orderConfirmOrCancel(JSONObject param) throws Exception {
        // Reads no customer id from the config; the confirm request carries only the parameter's
        // values and the client code.
        String entid = param.getString("entid");
        String orgid = param.getString("orgid");
        JSONObject config = DMLUtil.findConfigByOrgid(orgid, 2, entid);
        String reqURL = config.getString("sfapiurl");
        String clientCode = config.getString("sfclientcode");
        String checkword = config.getString("sfcheckword");

        StringBuilder sb = new StringBuilder();
        sb.append("<Request service=\"OrderConfirmService\" lang=\"cn_ZH\">");
        sb.append("  <Head>" + clientCode + "</Head>");
        sb.append("  <Body>");
        // dealtype is copied into the request unchanged. The method does not branch on it and
        // sends the same OrderConfirmService request whatever its value.
        sb.append("    <OrderConfirm orderid=\"" + XML.escape(param.getString("orderid"))
                + "\" mailno=\"" + XML.escape(param.getString("mailno")) + "\" dealtype=\"" + XML.escape(param.getString("dealtype")) + "\"");
        sb.append("     customs_batchs=\"" + XML.escape(param.getString("customs_batchs"))
                + "\" agent_no=\"" + XML.escape(param.getString("agent_no")) + "\" consign_emp_code=\""
                + XML.escape(param.getString("consign_emp_code")) + "\"");
        // The weight attribute is filled from cargo_total_weight, the same key OrderService sends
        // as cargo_total_weight.
        sb.append("     source_zone_code=\"" + XML.escape(param.getString("source_zone_code"))
                + "\" in_process_waybill_no=\"" + XML.escape(param.getString("in_process_waybill_no")) + "\" weight=\""
                + XML.escape(param.getString("cargo_total_weight")) + "\"");
        sb.append("     volume=\"" + XML.escape(param.getString("volume"))
                + "\" return_tracking=\"" + XML.escape(param.getString("return_tracking")) + "\" express_type=\"" + XML.escape(param.getString("express_type")) + "\"");
        sb.append("     children_nos=\"" + XML.escape(param.getString("children_nos"))
                + "\" waybill_size=\"" + XML.escape(param.getString("waybill_size")) + "\" is_gen_eletric_pic=\""
                + XML.escape(param.getString("is_gen_eletric_pic")) + "\"");
        // Like the filter request, the element is closed right after its attributes with no child
        // elements.
        sb.append("     >");
        sb.append("    </OrderConfirm>");
        sb.append("  </Body>");
        sb.append("</Request>");
        CallExpressServiceTools tool = CallExpressServiceTools.getInstance();
        String respXml = tool.callSfExpressServiceByCSIM(reqURL, sb.toString(), clientCode, checkword);
        String result = XMLUtil.xml2Json(respXml);
        return result.toString();
    }

    /**
     * 订单确认或取消接口
     */
    public static String orderCancel(JSONObject param) throws Exception {
        // Prints the whole parameter to standard output before anything else, including values
        // that are not sent.
        System.out.println(param);
        String entid = param.getString("entid");
        String orgid = param.getString("orgid");
        JSONObject config = DMLUtil.findConfigByOrgid(orgid, 2, entid);
        String reqURL = config.getString("sfapiurl");
        String clientCode = config.getString("sfclientcode");
        String checkword = config.getString("sfcheckword");

        StringBuilder sb = new StringBuilder();
        // Builds the same OrderConfirmService request from the same keys as orderConfirmOrCancel,
        // so the cancel is expressed only through the dealtype the caller supplies.
        sb.append("<Request service=\"OrderConfirmService\" lang=\"cn_ZH\">");
        sb.append("  <Head>" + clientCode + "</Head>");
        sb.append("  <Body>");
        sb.append("    <OrderConfirm orderid=\"" + XML.escape(param.getString("orderid"))
                + "\" mailno=\"" + XML.escape(param.getString("mailno")) + "\" dealtype=\"" + XML.escape(param.getString("dealtype")) + "\"");
        sb.append("     customs_batchs=\"" + XML.escape(param.getString("customs_batchs"))
                + "\" agent_no=\"" + XML.escape(param.getString("agent_no")) + "\" consign_emp_code=\""
                + XML.escape(param.getString("consign_emp_code")) + "\"");
        sb.append("     source_zone_code=\"" + XML.escape(param.getString("source_zone_code"))
                + "\" in_process_waybill_no=\"" + XML.escape(param.getString("in_process_waybill_no")) + "\" weight=\""
                + XML.escape(param.getString("cargo_total_weight")) + "\"");
        sb.append("     volume=\"" + XML.escape(param.getString("volume"))
                + "\" return_tracking=\"" + XML.escape(param.getString("return_tracking")) + "\" express_type=\"" + XML.escape(param.getString("express_type")) + "\"");
        sb.append("     children_nos=\"" + XML.escape(param.getString("children_nos"))
                + "\" waybill_size=\"" + XML.escape(param.getString("waybill_size")) + "\" is_gen_eletric_pic=\""
                + XML.escape(param.getString("is_gen_eletric_pic")) + "\"");
        sb.append("     >");
        sb.append("    </OrderConfirm>");
        sb.append("  </Body>");
        sb.append("</Request>");
        CallExpressServiceTools tool = CallExpressServiceTools.getInstance();
        String respXml = tool.callSfExpressServiceByCSIM(reqURL, sb.toString(), clientCode, checkword);
        String result = XMLUtil.xml2Json(respXml);
        return result;
    }

    /**
     * 查询订单
     */
    public static String orderSearch(JSONObject param) throws Exception {
        // Needs only entid, orgid, orderid and search_type from the parameter, plus the four
        // config keys.
        String entid = param.getString("entid");
        String orgid = param.getString("orgid");
        JSONObject config = DMLUtil.findConfigByOrgid(orgid, 2, entid);
        String reqURL = config.getString("sfapiurl");
        config.getString("sfcustid");
        String clientCode = config.getString("sfclientcode");
        String checkword = config.getString("sfcheckword");

        StringBuilder sb = new StringBuilder();
        sb.append("<Request service=\"OrderSearchService\" lang=\"cn_ZH\">");
        sb.append("  <Head>" + clientCode + "</Head>");
        sb.append("  <Body>");
        // Only orderid and search_type are sent, in a self-closing OrderSearch element.
        sb.append("    <OrderSearch orderid=\"" + XML.escape(param.getString("orderid")) + "\" search_type=\"" + XML.escape(param.getString("search_type")) + "\"");
        sb.append("     />");
        sb.append("  </Body>");
        sb.append("</Request>");
        CallExpressServiceTools tool = CallExpressServiceTools.getInstance();
        String respXml = tool.callSfExpressServiceByCSIM(reqURL, sb.toString(), clientCode, checkword);
        String result = XMLUtil.xml2Json(respXml);
        return result;
    }

    /**
     * 调用OrderZDService接口，结果转为JSON
     */
    public static String orderZD(JSONObject param) throws DocumentException {
        // Declares only DocumentException, unlike the other service methods, which declare
        // Exception. A missing key still surfaces as JSONException, which is unchecked.
        String entid = param.getString("entid");
        String orgid = param.getString("orgid");
        JSONObject config = DMLUtil.findConfigByOrgid(orgid, 2, entid);
        String reqURL = config.getString("sfapiurl");
        config.getString("sfcustid");
        String clientCode = config.getString("sfclientcode");
        String checkword = config.getString("sfcheckword");

        StringBuilder sb = new StringBuilder();
        sb.append("<Request service=\"OrderZDService\" lang=\"cn_ZH\">");
        sb.append("  <Head>" + clientCode + "</Head>");
        sb.append("  <Body>");
        // Sends the order id and parcel_quantity in a self-closing OrderZD element. Both are
        // required strings.
        sb.append("    <OrderZD orderid=\"" + XML.escape(param.getString("orderid")) + "\" parcel_quantity=\"" + XML.escape(param.getString("parcel_quantity")) +"\"");
        sb.append("     />");
        sb.append("  </Body>");
        sb.append("</Request>");
        CallExpressServiceTools tool = CallExpressServiceTools.getInstance();
        String respXml = tool.callSfExpressServiceByCSIM(reqURL, sb.toString(), clientCode, checkword);
        // Unlike the other methods, converts the response with XMLUtil.XML2JsonSpec instead of
        // xml2Json.
        String result = XMLUtil.XML2JsonSpec(respXml);
        return result;
    }

    /**
     * Sample run: builds a complete OrderService parameter with two cargo items and one added
     * service, then sends it. It only works if the lookup finds a config for orgid 312 under entid
     * 123, and it discards the returned JSON, so the output comes from the printing inside
     * OrderService.
     */
    public static void main(String[] args) throws Exception {
        JSONObject param = new JSONObject();
        param.put("entid", "123");
        param.put("orgid", "312");
        JSONArray item = new JSONArray();
        JSONObject item1 = new JSONObject();
        JSONObject item2 = new JSONObject();
        JSONArray addService = new JSONArray();
        JSONObject add1 = new JSONObject();
        param.put("orderid", "201903041249");
        // mailno is set here, but OrderService never reads it; the confirm requests use that key.
        param.put("mailno", "1,2,3");
        param.put("j_company", "示例科技公司");
        param.put("j_contact", "小白");
        param.put("j_tel", "13800000000");
        // Empty strings such as this one pass getString and are sent as empty attributes.
        param.put("j_mobile", "");
        param.put("j_province", "北京");
        param.put("j_city", "");
        param.put("j_county", "海淀区");
        param.put("j_address", "北京市海淀区示例街道示例大厦101室");
        param.put("d_company", "蜜汁公司");
        param.put("d_contact", "蜜汁联系人");
        param.put("d_tel", "13211111111");
        param.put("d_mobile", "");
        param.put("d_province", "北京");
        param.put("d_city", "");
        param.put("d_county", "房山区");
        param.put("d_address", "北京市房山区示例大街1号示例小区2号楼");
        param.put("pay_method", "1");
        param.put("express_type", "12");
        param.put("parcel_quantity", "1");
        param.put("cargo_length", "100.234");
        param.put("cargo_width", "50.210");
        param.put("cargo_height", "20.000");
        param.put("volume", "50");
        param.put("cargo_total_weight", "0.5");
        param.put("sendstarttime", "2019-03-02 12:29:21");
        param.put("is_docall", "");
        param.put("need_return_tracking_no", "");
        param.put("return_tracking", "");
        // temp_range is given here, although OrderService also accepts its absence.
        param.put("temp_range", "1");
        param.put("remark", "备注");
        param.put("oneself_pickup_flg", "2");
        param.put("special_delivery_type_code", "1");
        param.put("special_delivery_value", "1");
        param.put("realname_num", "");
        param.put("routelabelForReturn", "0");
        param.put("routelabelService", "0");
        param.put("is_unified_waybill_no", "0");
        // The two items become two Cargo elements, in array order, with counts 1 and 2.
        item1.put("name", "手机");
        item1.put("count", "1");
        item2.put("name", "苹果");
        item2.put("count", "2");
        item.put(item1);
        item.put(item2);
        param.put("item", item);
        // These three keys become the attribute names of a single AddedService element.
        add1.put("name", "21");
        add1.put("value", "123");
        add1.put("value1", "321");
        addService.put(add1);
        param.put("AddedService", addService);
        System.out.println(param);
        OrderService(param);
    }
}
