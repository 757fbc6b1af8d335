/*
 * Client-side handlers for bill uploads and queries. Each one checks a JSON request with
 * UploadVerifier and sends it to NetUtil.callServer under a server operation name only when no
 * Result comes back. The two upload methods do more first: they decode the base64 XML in
 * fileContent, rewrite it with BillReverseXml using the transaction date, and verify the rewritten
 * XML. Then they re-encode it as compressed base64 before sending. A rejection is returned as the
 * Result serialized to JSON. The upload methods change the caller's request object in place.
 */
package com.briretec.gskclient.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.gskauth.util.FileResourceUtil;
import com.briretec.gskclient.main.Result;
import com.briretec.gskclient.net.NetUtil;
import com.briretec.gskclient.rule.BillReverseXml;
import com.briretec.gskclient.rule.UploadVerifier;
import com.briretec.gskclient.service.BillInfoService;
import com.briretec.gskclient.util.XmlValidateUtil;

public class BillInfoServiceImpl implements BillInfoService {
    
    /**
     * Builds a sample upload request with an empty fileContent and one uploadInBillInfo entry,
     * runs it through uploadInOutBillInfo, and prints whatever string comes back.
     */
    public static void main(String[] args) throws Exception {
        String inParam = "{\"uKeyCode\": \"YOUR_UKEY_CODE\",\"authRefSeqNo\":\"320000000000127970\",\"operFlag\": \"2\",\"fileContent\": \"\",\"uploadInBillInfo\": [ {\"billCode\": \"out-06089003-01\",\"dataType\": \"201\",\"entType\": \"2\",\"drugType\": \"\",\"partnerIdRecv\": \"0b5e24a4252d408f9b9808d4a12bd103\",\"partnerIdSend\": \"85eba3a7017c48859cbf70d30b294559\",\"uploadFileName\": \"./testData/inBill.xml\",\"billInOutDate\": \"2016-09-09 15:40:39\",\"operIcName\": \"\",\"entSeqNoRecv\": \"\",\"entSeqNoSend\": \"320000000000127970\"}]}";
        JSONObject jo = JSON.parseObject(inParam);
        String ret = new BillInfoServiceImpl().uploadInOutBillInfo(jo);
        System.out.println(ret);
    }

    @Override
    public String uploadInOutBillInfo(JSONObject obj) throws Exception {
        // base64
        String base64Content = obj.getString("fileContent");
        // The incoming XML travels as base64 text and is decoded as UTF-8 before any rewriting or
        // rule check sees it.
        String xmlFileContent = XmlValidateUtil.base64StringToPlain(base64Content, "UTF-8");

        System.out.println("xmlContent:" + xmlFileContent);
        //获取交易时间
        String billInOutDate = obj.getJSONArray("uploadInBillInfo").getJSONObject(0).getString("billInOutDate");
        System.out.println("billInOutDate " + billInOutDate);
        // The date is taken from the first uploadInBillInfo entry only, so that array must hold at
        // least one element. The XML is rewritten before verification, so the rules check the
        // rewritten form, not what the caller sent.
        xmlFileContent = BillReverseXml.getBillXml(xmlFileContent, billInOutDate);
        System.out.println("new xmlContent:" + xmlFileContent);

        // 验证
        Result result = UploadVerifier.verifiy("uploadInOutBillInfo", obj, xmlFileContent);
        // A non-null Result means the request failed validation. It is returned as JSON and
        // nothing is sent to the server.
        if (result != null) {
            return JSON.toJSONString(result);
        }

        // Re-encoding mirrors the decode above: UTF-8 bytes, then compression, then base64. The
        // result overwrites fileContent in the caller's object, and uploadModel is set to "1" next
        // to it.
        byte[] temp_fileByte = xmlFileContent.getBytes("UTF-8");
        // 压缩
        byte[] fileByte = FileResourceUtil.compressFile(temp_fileByte);
        // base64
        String fileContent = FileResourceUtil.base64Encode(fileByte);
        obj.put("uploadModel", "1");
        obj.put("fileContent", fileContent);
        return NetUtil.callServer("uploadInOutBillInfo", obj);
    }

    @Override
    public String autotollUploadSpecBill(JSONObject obj) throws Exception {
        // base64
        String base64Content = obj.getString("fileContent");
        String xmlFileContent = XmlValidateUtil.base64StringToPlain(base64Content, "UTF-8");
        //获取交易时间
        String billInOutDate = obj.getString("billInOutDate");
        // Unlike uploadInOutBillInfo, the date is read from the top level of the request, not from
        // a nested array.
        xmlFileContent = BillReverseXml.getBillXml(xmlFileContent, billInOutDate);
        System.out.println("xmlContent:" + xmlFileContent);

        // 验证
        Result result = UploadVerifier.verifiy("autotollUploadSpecBill", obj, xmlFileContent);
        if (result != null) {
            return JSON.toJSONString(result);
        }

        byte[] temp_fileByte = xmlFileContent.getBytes("UTF-8");
        // 压缩
        byte[] fileByte = FileResourceUtil.compressFile(temp_fileByte);
        // base64
        String fileContent = FileResourceUtil.base64Encode(fileByte);
        obj.put("uploadModel", "1");
        obj.put("fileContent", fileContent);
        return NetUtil.callServer("autotollUploadSpecBill", obj);
    }

    @Override
    public String uploadRemnant(JSONObject obj) throws Exception {
        // Index 1 of the stack trace is this method's own frame, so the verifier key is
        // "uploadRemnant". The server operation below has a different name, so renaming this
        // method changes which rules apply but not where the request goes.
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
        // 验证
        Result result = UploadVerifier.verifiy(serviceName, obj, null);
        if (result != null) {
            return JSON.toJSONString(result);
        }
        return NetUtil.callServer("autotollUploadRemnantBill", obj);
    }

    @Override
    public String queryStoreInfoFromBillDate(JSONObject obj) throws Exception {
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        // 验证
        Result result = UploadVerifier.verifiy(serviceName, obj, null);
        if (result != null) {
            return JSON.toJSONString(result);
        }
        return NetUtil.callServer("queryStoreInfoFromBillDate", obj);
    }

    @Override
    public String queryBillProcess(JSONObject obj) throws Exception {
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        // 验证
        Result result = UploadVerifier.verifiy(serviceName, obj, null);
        if (result != null) {
            return JSON.toJSONString(result);
        }

        return NetUtil.callServer("queryBillProcess", obj);
    }

    @Override
    public String queryUperEntChkOutInfo(JSONObject obj) throws Exception {
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        // 验证
        Result result = UploadVerifier.verifiy(serviceName, obj, null);
        if (result != null) {
            return JSON.toJSONString(result);
        }
        // The verifier key is this method's name, while the server operation it calls ends in
        // "List". The two names must be kept in step separately.
        return NetUtil.callServer("queryUperEntChkOutInfoList", obj);
    }

    @Override
    public String queryUperEntChkOutInfoWithCode(JSONObject obj) throws Exception {
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        // 验证
        Result result = UploadVerifier.verifiy(serviceName, obj, null);
        if (result != null) {
            return JSON.toJSONString(result);
        }
        return NetUtil.callServer("queryUperEntChkOutInfoWithCode", obj);
    }

}
