/*
 * Handles goods sync, purchase-order sync and delivery-bill queries as static methods that each
 * take a parsed JSON request and return a response string. Goods and orders are logged to a file,
 * have their keys lower-cased and are written one row at a time through DMLUtil, with
 * HttpUtil.returnMsg giving 1 on full success and -1 otherwise. The delivery query also logs the
 * request, adds the current time as nowdate and returns whatever DMLUtil.findBillByBillcode
 * produces. The methods share no state, so they can be called in any order.
 */
package norbezo.service;

import norbezo.util.DMLUtil;
import norbezo.util.HttpUtil;
import norbezo.util.MyUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainService {
    public static String syncGoodsService(JSONObject params){
        if(!params.has("goods")){
            String msg = HttpUtil.returnMsg(-1, "商品信息为空");
            return msg;
        }
        // The request is logged before any single good is checked, so payloads that later fail are
        // still written to the file.
        MyUtil.writeFile(params.toString(),"同步商品报文.txt");
        JSONArray goods = params.getJSONArray("goods");
        List<Integer> errData = new ArrayList<Integer>();//记录同步失败的商品
        for(int i=0;i<goods.length();i++){
            JSONObject good = goods.getJSONObject(i);
            // The required keys are tested in their original spelling, before key2Lower runs, so a
            // good sending them in another case counts as a failure and is never saved.
            if(!good.has("his_GoodsCode") || !good.has("his_GoodsName") || !good.has("his_GoodsSpec") || !good.has("his_Unit")){
                errData.add(i);
                continue;
            }
            good = MyUtil.key2Lower(good);
            // A result of 0 rows counts as a failure, but the loop goes on, so the other goods are
            // still saved.
            int rows = DMLUtil.saveGoods(good);
            if(rows == 0){
                errData.add(i);
            }       
        }
        // Only the count of failures matters: with three goods where one lacks his_Unit, the other
        // two are saved and the response is still -1.
        if(errData.size()!=0){
            return HttpUtil.returnMsg(-1,"部分商品同步失败,请检查后重新上传");
        }
        return HttpUtil.returnMsg(1,"商品信息同步成功");
    }

    public static String syncOrderService(JSONObject params) {
        if(!params.has("orders")) {
            return HttpUtil.returnMsg(-1, "商品信息为空");
        }
        MyUtil.writeFile(params.toString(),"同步订单报文.txt");
        JSONArray orders = params.getJSONArray("orders");
        List<Integer> errData_hz = new ArrayList<Integer>();//记录同步失败的订单
        List billCode = new ArrayList();//存取订单号,查看是否重复
        // This first pass rejects the whole request before anything is saved if any his_billcode
        // repeats. For example, codes A, B, A return an error naming A.
        for(int i=0;i<orders.length();i++){
            JSONObject order = orders.getJSONObject(i).getJSONObject("order");
            String hisBillCode = order.getString("his_billcode");
            if(billCode.contains(hisBillCode)){
                return HttpUtil.returnMsg(-1,new StringBuilder("订单号").append(hisBillCode).append("重复,请重新上传").toString());
            }
            billCode.add(hisBillCode);//put到list中供下次循环比较重复
        }
        for(int i=0;i<orders.length();i++){
            JSONObject order = orders.getJSONObject(i).getJSONObject("order");
            order = MyUtil.key2Lower(order);//订单的key转为小写
            JSONArray details = orders.getJSONObject(i).getJSONArray("detail");
            for(int j=0;j<details.length();j++){
                JSONObject detail = details.getJSONObject(j);
                detail = MyUtil.key2Lower(detail);
                // Each detail's lower-cased keys are copied into the same order object, overriding
                // header keys of the same name. saveOrders then runs once per detail line with the
                // header fields plus that line's fields.
                Iterator it = detail.keys();
                while (it.hasNext()){
                    String key = (String) it.next();
                    Object value = detail.get(key);
                    order.put(key,value);
                }
                int rows = DMLUtil.saveOrders(order);
                if(rows == 0){
                    // The detail index j is recorded, but only whether the list is empty decides
                    // the response.
                    errData_hz.add(j);
                }
            }
        }
        if(errData_hz.size()==0){
            return HttpUtil.returnMsg(1,"采购订单同步成功");
        }
        return HttpUtil.returnMsg(-1,"部分订单同步失败,请检查后重新上传");
    }

    /**
     * 出库单下载
     * @param params
     * @return
     */
    public static String syncDeliveryService(JSONObject params) {
        if(!params.has("lastdatetime")){
            return HttpUtil.returnMsg(-1,"请输入查询时间");
        }
        MyUtil.writeFile(params.toString(),"下载订单报文.txt");
        // The return value stays empty only if no branch runs. Because lastdatetime is known to be
        // present, the four conditions below cover every combination of billcode and his_billcode,
        // so exactly one branch runs.
        String result = "";
        //有单号,上次查询时间,无HISbillcode
            if(params.has("billcode") && params.has("lastdatetime")!= false && !params.has("his_billcode")){
                long time = System.currentTimeMillis();
                String now = MyUtil.long2Date(time);
                // The current time, formatted by long2Date, goes into params, so the query
                // receives the caller's fields plus nowdate.
                params.put("nowdate",now);
                result = DMLUtil.findBillByBillcode(params);
            }
        //无单号,上次查询时间,有HISbillcode
        if(!params.has("billcode") && params.has("lastdatetime") && params.has("his_billcode")){
            long time = System.currentTimeMillis();
            String now = MyUtil.long2Date(time);
            params.put("nowdate",now);
            result = DMLUtil.findBillByBillcode(params);
        }
        //单号,上次查询时间,HISbillcode
        if(params.has("billcode") && params.has("lastdatetime") && params.has("his_billcode")){
            long time = System.currentTimeMillis();
            String now = MyUtil.long2Date(time);
            params.put("nowdate",now);
            result = DMLUtil.findBillByBillcode(params);
        }
        //无单号,上次查询时间,无HISbillcode
        if(!params.has("billcode") && params.has("lastdatetime") && !params.has("his_billcode")) {
            long time = System.currentTimeMillis();
            String now = MyUtil.long2Date(time);
            params.put("nowdate",now);
            result = DMLUtil.findBillByBillcode(params);
        }
        return result;
    }
}
