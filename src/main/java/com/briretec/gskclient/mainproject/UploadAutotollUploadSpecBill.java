/*
 * Uploads one special-drug distribution bill. The caller's fields and the bill file content are
 * copied into one flat JSON request, sent through GskClient.call under this method's name, and the
 * formatted reply is parsed. The parsed reply is also printed to stdout. The method returns null
 * when the reply is empty or anything throws.
 */
package com.briretec.gskclient.mainproject;

import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyUtil;

import net.sf.json.JSONObject;

/**
 * 上传特殊药品配货单
 */
public class UploadAutotollUploadSpecBill {

	public static JSONObject autotollUploadSpecBill(String authRefSeqNo, String fileContent, String billCode,
			String billType, String entType, String drugType, String partnerIdRecv, String partnerIdSend,
			String uploadFileName, String billInOutDate, String trafficker, String arriveDays, String trafficType,
			String distantType, String isSpecially, String sepciallyNotes, String destroyActor, String destroyActorCert,
			String destroyChecker, String destroyCheckerCert, String destroyReasonDes) {
		JSONObject result = null;
		try {
			// Frame 1 names this method, so the request goes to the "autotollUploadSpecBill"
			// interface.
			String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("uKeyCode", CTools.getUkeyCode());
			jsonParam.put("authRefSeqNo", authRefSeqNo);
			jsonParam.put("fileContent", fileContent);
			// Some parameter names differ from the request keys: uploadFileName goes out as
			// fileName, and partnerIdRecv and partnerIdSend go out as entIdRecv and entIdSend.
			jsonParam.put("fileName", uploadFileName);
			jsonParam.put("billCode", billCode);
			jsonParam.put("billType", billType);
			jsonParam.put("entType", entType);
			jsonParam.put("drugType", drugType);
			jsonParam.put("entIdRecv", partnerIdRecv);
			jsonParam.put("entIdSend", partnerIdSend);
			jsonParam.put("billInOutDate", billInOutDate);
			jsonParam.put("trafficker", trafficker);
			// escortVoucher, escort and escortNo are always sent empty, because the method has no
			// parameters for them.
			jsonParam.put("escortVoucher", "");
			jsonParam.put("arriveDays", arriveDays);
			jsonParam.put("escort", "");
			jsonParam.put("escortNo", "");
			jsonParam.put("trafficType", trafficType);
			jsonParam.put("distantType", distantType);
			jsonParam.put("isSpecially", isSpecially);
			jsonParam.put("sepciallyNotes", sepciallyNotes);
			jsonParam.put("destroyActor", destroyActor);
			jsonParam.put("destroyActorCert", destroyActorCert);
			jsonParam.put("destroyChecker", destroyChecker);
			jsonParam.put("destroyCheckerCert", destroyCheckerCert);
			jsonParam.put("destroyReasonDes", destroyReasonDes);
			String inParam = jsonParam.toString();
			// The call and the parse both happen inside the try, so a failure in either leaves
			// result null.
			String ret = GskClient.getInstance().call(serviceName, inParam);
			ret = MyUtil.formatResult(ret);
			if (ret != null && !"".equals(ret)) {
				result = JSONObject.fromObject(ret);
			}
			System.out.println(result);
		} catch (Exception e) {
			// Errors are only printed, so the caller cannot tell a failed upload from an empty
			// reply.
			e.printStackTrace();
		}

		return result;
	}
}
