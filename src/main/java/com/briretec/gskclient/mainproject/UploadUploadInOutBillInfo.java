/*
 * Uploads one in/out warehouse bill. The file content sits at the top level and the bill's
 * metadata is the single element of uploadInBillInfo. The request goes out under this method's
 * name, and the reply is parsed; the method returns null on an empty reply or any error.
 */
package com.briretec.gskclient.mainproject;

import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 上传出入库单据
 */
public class UploadUploadInOutBillInfo {

	public static JSONObject uploadInOutBillInfo(String authRefSeqNo, String fileContent, String billCode, String dataType,
			String entType, String drugType, String partnerIdRecv, String partnerIdSend, String uploadFileName,
			String billInOutDate) {
		JSONObject result = null;
		try {
			// Frame 1 makes the interface name "uploadInOutBillInfo", the same service name
			// UploadVerifier tests for.
			String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("uKeyCode", CTools.getUkeyCode());
			jsonParam.put("authRefSeqNo", authRefSeqNo);
			// operFlag is fixed at "2" for every upload.
			jsonParam.put("operFlag", "2");
			jsonParam.put("fileContent", fileContent);
			JSONObject billInfo = new JSONObject();
			billInfo.put("billCode", billCode);
			billInfo.put("dataType", dataType);
			billInfo.put("entType", entType);
			billInfo.put("drugType", drugType);
			billInfo.put("partnerIdRecv", partnerIdRecv);
			billInfo.put("partnerIdSend", partnerIdSend);
			billInfo.put("uploadFileName", uploadFileName);
			billInfo.put("billInOutDate", billInOutDate);
			// operIcName, entSeqNoRecv and entSeqNoSend are always sent empty.
			billInfo.put("operIcName", "");
			billInfo.put("entSeqNoRecv", "");
			billInfo.put("entSeqNoSend", "");
			// For "uploadInOutBillInfo", UploadVerifier reads element 0 of this array for dataType
			// and entType, so the key name and shape must stay in step with it.
			JSONArray uploadInBillInfo = new JSONArray();
			uploadInBillInfo.add(billInfo);
			jsonParam.put("uploadInBillInfo", uploadInBillInfo);
			String inParam = jsonParam.toString();
			String ret = GskClient.getInstance().call(serviceName, inParam);
			ret = MyUtil.formatResult(ret);
			if (ret != null && !"".equals(ret)) {
				result = JSONObject.fromObject(ret);
			}
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
