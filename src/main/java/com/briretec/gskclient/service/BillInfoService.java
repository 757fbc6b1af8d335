/*
 * Declares seven bill operations: two uploads of bill data, one upload of remaining stock and four
 * queries. Each takes a fastjson JSONObject request, returns a String result and may throw any
 * Exception.
 */
package com.briretec.gskclient.service;

import com.alibaba.fastjson.JSONObject;

public interface BillInfoService {
    /**
     * 进销单据数据上报
     */
    public String uploadInOutBillInfo(JSONObject obj) throws Exception;

    public String autotollUploadSpecBill(JSONObject obj) throws Exception;

    /**
     * 剩余库存上报
     */
    public String uploadRemnant(JSONObject obj) throws Exception;

    /**
     * 交易明细查询
     */
    public String queryStoreInfoFromBillDate(JSONObject obj) throws Exception;

    /**
     * 票据异常状态
     */
    public String queryBillProcess(JSONObject obj) throws Exception;

    /**
     * 上游厂商出库数据
     */
    public String queryUperEntChkOutInfo(JSONObject obj) throws Exception;

    /**
     * 二维码出库记录
     */
    public String queryUperEntChkOutInfoWithCode(JSONObject obj) throws Exception;

}
