/*
 * Exchanges data between the local database and the procurement platform in two directions. The
 * servlet handlers receive pushed orders (recOrder) and attachment queries (queryAnnex). Each
 * validates the POSTed JSON, works through the ddjc_interface stored procedure via Util or
 * DMLUtil, and answers with a JSON object whose rstFlag is 0 on success and negative on failure.
 * The static methods run the other way, for the Quartz jobs: they take a payload from the same
 * procedure under a mode argument such as 'goods', 'status' or 'order_code' and POST it to a URL
 * read from Configuration. Every request and reply is appended to a text log under ddjc.logDir.
 */
package ddjc.service;

import com.artery.Configuration;
import ddjc.util.Util;
import garbeVia.util.DMLUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so instances keep no state between calls; the instance methods take a servlet
 * request and response, and the static sync methods are called from the jobs without an instance.
 */
public class SyncSkuDetailsService {

    /**
     * 同步无聊数据接口，测试用
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void test1(HttpServletRequest request,HttpServletResponse response) throws Exception{
        // Runs the whole goods sync inside the request thread and writes nothing to the response.
        syncSku();
    }

    public void test2(HttpServletRequest request,HttpServletResponse response) throws Exception {
    }

    public void test3(HttpServletRequest request,HttpServletResponse response) throws Exception{
    }

    /**
     * 同步无聊订单数据
     * 1，传入json字符串
     * 2，校验后保存订单并调用存储过程
     *
     * @param request
     * @param response
     */
    public void recOrder(HttpServletRequest request,HttpServletResponse response){
        // Stays null if getWriter throws, so the finally block closes the writer only when it was
        // obtained.
        PrintWriter out = null;
        JSONObject result = new JSONObject();
        // The response encoding is set before getWriter is called, because a writer that has
        // already been obtained keeps the encoding it was created with.
        response.setCharacterEncoding("UTF-8");
        try {
            request.setCharacterEncoding("UTF-8");
            out = response.getWriter(); // 用于返回结果用
            // 检测传参方式
            if (!"POST".equals(request.getMethod().toUpperCase())) {
                result.put("errMsg","请使用POST上传数据");
                result.put("rstFlag",-2);
                out.println(result);
                Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "返回给集采平台的订单数据.txt");
                out.flush();
                return;
            }
            //1. 判断传入的json数据是否有效
            String param = Util.readStreamParameter(request.getInputStream());
            boolean isJson = Util.isJson(param);

            if(!isJson){
                result.put("errMsg","请上传JSON格式的数据");
                result.put("rstFlag",-1);
                out.println(result);
                Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "返回给集采平台的订单数据.txt");
                out.flush();
                return;
            }

            // Only bodies that pass the JSON check are written to the received-orders log;
            // rejected bodies appear only as the error reply in the reply log.
            JSONObject data = new JSONObject(param);
            //记录发来的所有订单日志
            Util.write2Io(param + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "集采平台发来的订单数据.txt");
            // Bad JSON and a missing orderInfo both return rstFlag -1; the -2 code is used only
            // for a wrong HTTP method.
            if(!data.has("orderInfo")){
                result.put("errMsg","缺少参数orderInfo");
                result.put("rstFlag",-1);
                out.println(result);
                Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "返回给集采平台的订单数据.txt");
                out.flush();
                return;
            }
            JSONArray orderInfo = data.getJSONArray("orderInfo");
            // Reset for each order, so an error entry never carries the code of the order before
            // it.
            String orderCode; //当前订单
            JSONArray resultArr = new JSONArray();
            // Each order is validated and saved on its own. A failing order adds one entry to
            // resultArr and the loop moves on, so valid orders in the same request are still
            // stored.
            for(int i=0;i<orderInfo.length();i++){
                JSONObject resultEach = new JSONObject();
                JSONObject each = orderInfo.getJSONObject(i);
                //验证主单据
                orderCode = "";
                // Order_code is checked first because every later error entry is keyed by it; when
                // it is missing, the entry carries an empty Order_code.
                if(each.has("Order_code") && ! "".equals(each.getString("Order_code"))){
                    orderCode = each.getString("Order_code");
                }else {
                    resultEach.put("Order_code","");
                    resultEach.put("errMsg","缺少参数Order_code");
                    resultArr.put(resultEach);
                    continue;
                }
                // The header fields are checked in a fixed order, and only the first missing or
                // empty one is reported for an order.
                if(!each.has("Bus_code") || "".equals(each.getString("Bus_code"))){
                    resultEach.put("Order_code",orderCode);
                    resultEach.put("errMsg","缺少参数Bus_code");
                    resultArr.put(resultEach);
                    continue;
                }
                if(!each.has("Order_date") || "".equals(each.getString("Order_date"))){
                    resultEach.put("Order_code",orderCode);
                    resultEach.put("errMsg","缺少参数Order_date");
                    resultArr.put(resultEach);
                    continue;
                }
                if(!each.has("Order_contact") || "".equals(each.getString("Order_contact"))){
                    resultEach.put("Order_code",orderCode);
                    resultEach.put("errMsg","缺少参数Order_contact");
                    resultArr.put(resultEach);
                    continue;
                }
                if(!each.has("Order_address") || "".equals(each.getString("Order_address"))){
                    resultEach.put("Order_code",orderCode);
                    resultEach.put("errMsg","缺少参数Order_address");
                    resultArr.put(resultEach);
                    continue;
                }
                if(!each.has("Order_tel") || "".equals(each.getString("Order_tel"))){
                    resultEach.put("Order_code",orderCode);
                    resultEach.put("errMsg","缺少参数Order_tel");
                    resultArr.put(resultEach);
                    continue;
                }
                if(!each.has("Order_amt") || "".equals(each.getString("Order_amt"))){
                    resultEach.put("Order_code",orderCode);
                    resultEach.put("errMsg","缺少参数Order_amt");
                    resultArr.put(resultEach);
                    continue;
                }
                // Only the key's presence is checked. An empty itemInfo array runs no inner
                // iterations, so the order is neither saved nor added to resultArr.
                if(!each.has("itemInfo")){
                    resultEach.put("Order_code",orderCode);
                    resultEach.put("errMsg","缺少参数itemInfo");
                    resultArr.put(resultEach);
                    continue;
                }
                JSONArray itemInfo = each.getJSONArray("itemInfo");
                // Collects the item statements of the current order only; nothing is written until
                // every item has passed.
                List<String> mxSqls = new ArrayList<String>();
                for(int j=0;j<itemInfo.length();j++){
                    //验证明细
                    JSONObject eachMx = itemInfo.getJSONObject(j);
                    // A failing item adds one error entry and breaks out of the item loop, so the
                    // last-item branch below is never reached and none of the order's header or
                    // items are saved.
                    if(!eachMx.has("Order_code") || "".equals(eachMx.getString("Order_code"))){
                        resultEach.put("Order_code",orderCode);
                        resultEach.put("errMsg","缺少参数Order_code");
                        resultArr.put(resultEach);
                        break;
                    }
                    if(!eachMx.has("Order_sn") || "".equals(eachMx.getString("Order_sn"))){
                        resultEach.put("Order_code",orderCode);
                        resultEach.put("errMsg","缺少参数Order_sn");
                        resultArr.put(resultEach);
                        break;
                    }
                    if(!eachMx.has("O_goodsid") || "".equals(eachMx.getString("O_goodsid"))){
                        resultEach.put("Order_code",orderCode);
                        resultEach.put("errMsg","缺少参数O_goodsid");
                        resultArr.put(resultEach);
                        break;
                    }
                    if(!eachMx.has("skGoodsCode") || "".equals(eachMx.getString("skGoodsCode"))){
                        resultEach.put("Order_code",orderCode);
                        resultEach.put("errMsg","缺少参数skGoodsCode");
                        resultArr.put(resultEach);
                        break;
                    }
                    if(!eachMx.has("jdeCodel") || "".equals(eachMx.getString("jdeCodel"))){
                        resultEach.put("Order_code",orderCode);
                        resultEach.put("errMsg","缺少参数jdeCodel");
                        resultArr.put(resultEach);
                        break;
                    }
                    if(!eachMx.has("O_num") || "".equals(eachMx.getString("O_num"))){
                        resultEach.put("Order_code",orderCode);
                        resultEach.put("errMsg","缺少参数O_num");
                        resultArr.put(resultEach);
                        break;
                    }
                    if(!eachMx.has("O_taxprice") || "".equals(eachMx.getString("O_taxprice"))){
                        resultEach.put("Order_code",orderCode);
                        resultEach.put("errMsg","缺少参数Order_code");
                        resultArr.put(resultEach);
                        break;
                    }
                    if(!eachMx.has("O_taxamount") || "".equals(eachMx.getString("O_taxamount"))){
                        resultEach.put("Order_code",orderCode);
                        resultEach.put("errMsg","缺少参数O_taxamount");
                        resultArr.put(resultEach);
                        break;
                    }
                    if(!eachMx.has("O_rate") || "".equals(eachMx.getString("O_rate"))){
                        resultEach.put("Order_code",orderCode);
                        resultEach.put("errMsg","缺少参数O_rate");
                        resultArr.put(resultEach);
                        break;
                    }
                    //拼接明细执行语句
                    String mxSql = DMLUtil.makeMxSql(eachMx,"tmp_orderDt");
                    mxSqls.add(mxSql);
                    // Reaching the last index means no earlier item broke out; with 3 items,
                    // saving happens at j == 2. The header goes to tmp_orderMt first, then the
                    // items, then the 'order' procedure runs once for this order.
                    if(j == itemInfo.length() - 1){
                        System.out.println("明细全部没问题");
                        //明细没问题 存单据
                        //拼接单据的执行语句
                        String hzSql = DMLUtil.makeHzSql(each, "tmp_orderMt");
                        DMLUtil.saveHz(hzSql);
                        DMLUtil.saveMx(mxSqls);
                        //调用订单存储过程
                        String procOrder = "{call ddjc_interface('','','order')}";
                        Util.queryProceOutOrderHz(procOrder);
                    }
                }
            }
            // Any error entry makes the whole reply rstFlag -10 and lists only the failed orders.
            // For example, 3 orders with one lacking Bus_code gives -10 and a one-element
            // orderInfo; orders saved earlier stay saved.
            if(resultArr.length() != 0){
                result.put("errMsg","部分订单同步成功");
                result.put("rstFlag",-10);
                result.put("orderInfo",resultArr);
            }else {
                result.put("errMsg","");
                result.put("rstFlag",0);
            }
            out.println(result);
            Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "返回给集采平台的订单数据.txt");
            out.flush();
        }catch (Exception e){
            e.printStackTrace();
            result.put("rstFlag",-1);
            result.put("errMsg",e.getMessage());
            out.println(result);
            Util.write2Io("报错:" + result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "返回给集采平台的订单数据.txt");
            out.flush();
        }finally {
            if(out != null){
                out.close();
            }
        }
    }

    /**
     * 查询附件数据接口
     *
     * @param request
     * @param response
     */
    public void queryAnnex(HttpServletRequest request,HttpServletResponse response) {
        // Same reply and logging pattern as recOrder, but writes to the attachment log files.
        PrintWriter out = null;
        JSONObject result = new JSONObject();
        response.setCharacterEncoding("UTF-8");
        try {
            request.setCharacterEncoding("UTF-8");
            out = response.getWriter(); // 用于返回结果用
            // 1. 检测传参方式
            if (!"POST".equals(request.getMethod().toUpperCase())) {
                result.put("errMsg", "请使用POST上传数据");
                result.put("rstFlag", -2);
                out.println(result);
                out.flush();
                Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "返回给集采平台的附件数据.txt");
                return;
            }
            // 2.判断传入数据 是否有效json
            String param = Util.readStreamParameter(request.getInputStream());
            // Running total of attachment rows over all requested goods codes, returned as
            // totalCount.
            long count = 0;
            boolean isJson = Util.isJson(param);
            if(!isJson){
                result.put("errMsg","请上传JSON格式的数据");
                result.put("rstFlag",-1);
                out.println(result);
                out.flush();
                Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "返回给集采平台的附件数据.txt");
                return;
            }
            JSONObject data = new JSONObject(param);

            //记录集采平台发来的资料的数据
            Util.write2Io(param + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "集采平台发来的附件数据.txt");

            if(!data.has("items")){
                result.put("errMsg","缺少参数items");
                result.put("rstFlag",-2);
                out.println(result);
                out.flush();
                Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "返回给集采平台的附件数据.txt");
                return;
            }
            // items must be a JSON object whose skGoodsCode is an array of strings; any other
            // shape throws and is answered by the catch with rstFlag -1.
            JSONObject items = data.getJSONObject("items");
            if(!items.has("skGoodsCode")){
                result.put("errMsg","缺少参数skGoodsCode");
                result.put("rstFlag",-2);
                out.println(result);
                out.flush();
                Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "返回给集采平台的附件数据.txt");
                return;
            }
            JSONArray skGoodsCodes = items.getJSONArray("skGoodsCode");
            JSONArray arr = new JSONArray();
            for (int i = 0; i < skGoodsCodes.length(); i++) {
                // 单引号转义，防止拼接进存储过程调用时被注入
                String skGoodsCode = skGoodsCodes.getString(i).replace("'", "''");
                // 3. 根据传入数据 调用相应存储过程
                String procAnnexHz = "{call ddjc_interface('" + skGoodsCode +"','','GSPnum')}";
                String procAnnexMx = "{call ddjc_interface('"+ skGoodsCode +"','','GSPfj')}";
                JSONObject hzResult = Util.queryAnnexHz(procAnnexHz);
                JSONArray mxResult = Util.queryAnnexMx(procAnnexMx);

                // The summary is added only when it is not empty. The details are attached
                // afterwards to the same object, which is already held by arr, so they still
                // appear in the output. If the summary is empty, its details are counted in
                // totalCount but are not returned.
                if(hzResult.length() !=0){
                    arr.put(hzResult);
                }
                if(mxResult.length() != 0){
                    hzResult.put("qualityBills",mxResult);
                    // For example, two codes with 2 and 3 attachment rows give totalCount 5.
                    count += mxResult.length();
                }
            }
            // 4. 返回结果
            result.put("items",arr);
            result.put("errMsg","");
            result.put("rstFlag",0);
            result.put("totalCount",count);
            out.println(result);
            out.flush();
            Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "返回给集采平台的附件数据.txt");
        }catch (Exception e){
            e.printStackTrace();
            result.put("rstFlag",-1);
            result.put("errMsg",e.getMessage());
            out.println(result);
            Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "返回给集采平台的附件数据.txt");
            out.flush();
        }finally {
            if(out != null){
                out.close();
            }
        }
    }

    /**
     * 同步无聊数据
     * 1，调用数据库获得无聊数据
     * 2，发送给集采平台
     * 3，记录返回结果
     */
    public static void syncSku(){
        try{
            // The second argument is the fallback used when ddjc.syncSkuDetailsUrl is not
            // configured.
            String url = Configuration.getProperty("ddjc.syncSkuDetailsUrl", "http://jc-platform.example/skuDetailApi/syncSkuDetails");
            // The procedure is called again on each pass, so the loop ends only when it returns an
            // empty items array or something throws; each pass posts one batch.
            while (true){
                List<NameValuePair> data = Util.queryProce("{call ddjc_interface('','','goods')}"); //调用存储过程
                // Only the first pair's value is parsed, as a JSON array, to test for an empty
                // batch; the whole pair list is what gets posted.
                JSONArray items = new JSONArray(data.get(0).getValue());
                if(items.length() == 0)
                    return;
                Util.write2Io(data + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "发给集采平台的无聊数据.txt");
                // The pairs from the procedure are sent as form parameters, and the platform's
                // reply is logged but not checked.
                String result = Util.postWithParamsForString(url, data);
                System.out.println(result);
                Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "无聊接口集采平台返回结果.txt");
            }
        }catch (Exception e){
            // Any failure ends the loop and is only logged, so the calling job never sees an
            // exception.
            Util.write2Io("报错:" + e.getMessage() + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "无聊接口集采平台返回结果.txt");
        }
    }

    /**
     * 同步订单状态
     */
    public static void syncOrderStatus(){
        try{
            String url = Configuration.getProperty("ddjc.syncOrderStatusUrl", "http://jc-platform.example/skuDetailApi/syncOrderStatus");
            //获得更新状态相关数据
            List<NameValuePair> data = Util.queryProce("{call ddjc_interface('','','status')}"); //调用存储过程
            //当无需同步数据时不POST同步
            if("[]".equals(data.get(0).getValue())){
                return;
            }
            Util.write2Io(data + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "发给集采平台的订单状态数据.txt");
            String result = Util.postWithParamsForString(url, data);
            Util.write2Io(result + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "订单状态接口集采平台返回结果.txt");
        }catch (Exception e){
            e.printStackTrace();
            // Errors are printed and logged with the 报错 prefix and are not rethrown.
            Util.write2Io("报错:" + e.getMessage() + "\r\n",Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "订单状态接口集采平台返回结果.txt");
        }
    }

    /**
     * 同步订单运输状态
     */
    public static void syncOrderLogistics() {
        try {
            String url = Configuration.getProperty("ddjc.syncOrderLogisticsUrl", "http://jc-platform.example/skuDetailApi/syncOrderLogistics");
            String procOrders = "{call ddjc_interface('','','order_code')}";
            //查询订单编号
            JSONArray bills = Util.queryProceOutOrder(procOrders);
            for (int i = 0; i < bills.length(); i++) {
                JSONArray param = new JSONArray();
                String ddorder = bills.getString(i);
                //调用相应存储过程
                String procOutHz = "{call ddjc_interface('','" + ddorder.replace("'", "''") + "','order_outmt')}";
                JSONArray hzResult = Util.queryProceOutOrderHz(procOutHz);
                // For each outbound bill, its detail rows ('order_outdt') and transport records
                // ('order_trare') are fetched by the escaped bill number.
                for (int j = 0; j < hzResult.length(); j++) {
                    JSONObject eachHz = hzResult.getJSONObject(j);
                    //获取单据编号
                    String billCode = eachHz.getString("billnumber").replace("'", "''");
                    //查询出库单明细数据
                    String procOutMx = "{call ddjc_interface('','" + billCode + "','order_outdt')}";
                    JSONArray mxResult = Util.queryProceOutOrderMx(procOutMx);

                    //查询运输数据
                    String procIn = "{call ddjc_interface('','" + billCode + "','order_trare')}";
                    JSONArray logResult = Util.queryProceOutOrderLog(procIn);

                    // The details and logistics are attached to the header object, so each element
                    // of items is one complete outbound bill.
                    eachHz.put("billnumberitems", mxResult);
                    eachHz.put("logistics",logResult);
                    param.put(eachHz);
                }
                //以文本形式发给集采平台
                List<NameValuePair> params = new LinkedList<NameValuePair>();
                // A fresh timestamp and token are built for every order posted, and the order code
                // is sent in its unescaped form.
                BasicNameValuePair pair = new BasicNameValuePair("t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                BasicNameValuePair pair1 = new BasicNameValuePair("token", Util.buildToken());
                BasicNameValuePair pair2 = new BasicNameValuePair("order_code", ddorder);
                params.add(pair);
                params.add(pair1);
                params.add(pair2);
                params.add(new BasicNameValuePair("items", param.toString()));
                Util.write2Io(params + "\r\n", Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "发给集采平台的出库单数据.txt");
                String resultStr = Util.postWithParamsForString(url, params);
                Util.write2Io(resultStr + "\r\n", Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "出库单接口集采平台返回结果.txt");
            }
            // The status sync runs only after every order has been posted; an exception in the
            // loop skips it.
            syncOrderStatus();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure stops the remaining orders and is only printed and logged.
            Util.write2Io("报错:" + e.getMessage() + "\r\n", Configuration.getProperty("ddjc.logDir","D:\\DD日志\\") + "出库单接口集采平台返回结果.txt");
        }
    }

    /**
     * Standalone check that reads a local JSON file and prints how many entries its items array
     * holds; nothing here calls it.
     */
    public static void main(String[] args) throws Exception{
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("D:\\附件数据.txt")));
        String line = "";
        StringBuilder sb = new StringBuilder();
        // Lines are joined without separators, which leaves JSON valid wherever the line breaks
        // fall between tokens.
        while ((line = br.readLine()) != null){
            sb.append(line);
        }
        JSONObject param = new JSONObject(sb.toString());
        JSONArray items = param.getJSONArray("items");
        System.out.println(items.length());

    }

    public static void main1(String[] args) throws Exception{
    }
}
