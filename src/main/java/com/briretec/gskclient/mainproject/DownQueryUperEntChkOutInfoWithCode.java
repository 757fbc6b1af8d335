/*
 * Looks up records by bill code and sending-entity id through the remote client and returns the
 * parsed JSON reply. It returns null when the reply is empty or any step throws. main passes one
 * such reply, as a string, to CDrugMon1.addUperOutBill2.
 */
package com.briretec.gskclient.mainproject;

import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyUtil;

import galvoNor.CDrugMon1;

import java.io.IOException;
import java.text.ParseException;

import net.sf.json.JSONObject;

public class DownQueryUperEntChkOutInfoWithCode {
	public static JSONObject queryUperEntChkOutInfoWithCode(String authRefSeqNo,String billCode,String entSendId) {

		JSONObject result = null;
		try {

			// The service name is this method's own name, read from the stack trace, so it must
			// match the remote service.
			String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("uKeyCode", CTools.getUkeyCode());
			// Only authRefSeqNo is turned into "" when null or empty; billCode and entSendId go in
			// as given.
			if (authRefSeqNo != null && !"".equals(authRefSeqNo)) {
				jsonParam.put("authRefSeqNo", authRefSeqNo);
			} else {
				jsonParam.put("authRefSeqNo", "");
			}
			jsonParam.put("billCode", billCode);
			jsonParam.put("entSendId", entSendId);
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

	public static void main(String[] args) throws ParseException, InterruptedException, IOException {
		JSONObject result = queryUperEntChkOutInfoWithCode("", "0001","320000000000127972");
		CDrugMon1 cDrugMon = new CDrugMon1();
		cDrugMon.addUperOutBill2(result.toString());
		
	}
}
