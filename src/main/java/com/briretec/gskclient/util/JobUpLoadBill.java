/*
 * Turns pending bill rows fetched from the server into bill XML documents and uploads each one. A
 * new document starts each time the billno changes from one row to the next. upLoad builds the
 * bill-type dictionary from an inline table and posts a query for pending rows. When rowCount is
 * positive, it hands the raw response to buildUpBillStr. That method walks the rows in order and
 * appends one Data element per row. It closes, saves and uploads the document whenever billno
 * changes, and once more after the loop. Rows of bills answered with retCode "1000" are posted
 * together in one history-transfer request. singleBuildUpBillStr assembles the same XML and detail
 * entries but does not upload.
 */
package com.briretec.gskclient.util;

import com.briretec.gskauth.util.FileResourceUtil;
import com.briretec.gskclient.mainproject.UploadUploadInOutBillInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 单据组装与上传
 *
 */
public class JobUpLoadBill {
	
	/**
	 * 组装单据xml并逐单上传，最后提交历史转移。
	 * 	 
	 * @param djlxDict 单据类型字典
	 * @param entType
	 * @param content 查询到的单据数据（json）
	 * @return 包含已上传历史记录的json，无单据时返回null
	 */
	private static JSONObject buildUpBillStr(Map<String, Object> djlxDict, String entType, String content) {
		String filePath = CTools.getBillFilePath();
		
		// 读取当前时间
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String curDate = format.format(cal.getTime());
		System.out.println(curDate);
			
		// 取得imei数据	
		JSONObject contentJson = JSONObject.fromObject(content);
		// The response must carry a data array. Rows of one bill must be adjacent, because
		// grouping only compares each row with the previous one.
		JSONArray imeiNoList = contentJson.getJSONArray("data");
		if (imeiNoList.size() == 0) {  //没有单据则直接返回
			return null;
		}
		
		// 密钥
		String key = CTools.getEncryptKey();
		String verifyCode = CTools.getVerifyCode();
			
		// 取第一行imei单据数据，初始化公共值
		JSONObject firstLine = imeiNoList.getJSONObject(0);
		// 根据第一行数据，取得单据类型信息
		String eventname = firstLine.getString("eventname");
		
		// Bill types are looked up by the row's eventname, which must equal a dictionary key: the
		// code in the first column of upLoad's table, e.g. "321". An unknown value yields null and
		// the get calls throw. Each entry is [code, name, event ID, header fields, detail fields].
		ArrayList<String> djlxDtl = (ArrayList<String>)djlxDict.get(eventname);
		String djlxCode = djlxDtl.get(0);
		String eventID = djlxDtl.get(2);
		String hzflds = djlxDtl.get(3);
		String mxflds = djlxDtl.get(4);
			
		// 上传xml相关组成部分
		String billno = firstLine.getString("billno");  //当前记录的单据号码
	    String fromcorpid ="";
	    String tocorpid = "";	    
	    String billcode = "";	   
	    StringBuilder sb = new StringBuilder();  // xml文本部分
	   
	    // 根据每个imei记录，跟着当前billno和表头规则，组成xml内容进行上传
		String[] hzfldList;
		String[] mxfldList;
		
		// 先初始化数据部分，也就是xml内容（Data部分）
		hzfldList = hzflds.split("&"); // 表头中的字段
		mxfldList = mxflds.split("&"); // 表体中的字段
		//xml part - 1
		sb.append(new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><Document xmlns:xsi=\"http://www1.drugadmin.com\" Version=\"3.0\" SN=\"computer\" License=\"license\"><Event ID=\"")
				.append(eventID).append("\">").append("<Bill Name=\"").append(eventname).append("\"").toString());
		// Header attributes of the first document come from the first row only; later rows of the
		// same bill add only Data elements.
		for (int i = 0; i < hzfldList.length; i++) {
			sb.append(new StringBuilder(" ").append(hzfldList[i])
					.append("=\"").append(firstLine.getString(hzfldList[i].toLowerCase())).append("\"").toString());
		}
		sb.append("><DataField>");

		fromcorpid = firstLine.getString("fromcorpid");
		tocorpid = firstLine.getString("tocorpid");
				
		/** 所有的历史ID, 结构为JSON */
		JSONArray allHisBak = new JSONArray();  
		/** 当前单据的imei历史记录 */
		JSONArray hisBak = new JSONArray();  
		/** 要上传行及字段对值 */
		JSONArray detail = new JSONArray();
		
		// For each row: if billno differs from the previous row, the finished document is closed,
		// saved and uploaded, and a new one is opened for this row's type. Then this row's Data
		// element is appended. Example: billno A, A, B closes A at i = 2 with two Data rows, and B
		// is uploaded after the loop.
		for (int i = 0; i < imeiNoList.size(); i++) {

			JSONObject curLine = imeiNoList.getJSONObject(i);
			String date = curLine.getString("dates") + " " + curLine.getString("ontime");
			
			// 相同单据无需重新生成xml结构，所以用billno进行判断
			if (!billno.equals(curLine.getString("billno"))) {  
				
				sb.append("</DataField></Bill></Event></Document>");
				// xml
				String xml = sb.toString();
				
				// The in-loop file name gets a trailing "1". Code 321 with billid B01 saves as
				// "321_B011", while uploadFileName and the final save use "321_B01".
				CTools.saveToFile(xml, new StringBuilder(String.valueOf(djlxCode)).append("_").append(billcode).append(
						"1").toString(), filePath);
				
				/* 单据上传 */
				JSONObject line = new JSONObject();
				// billcode, fromcorpid and tocorpid still hold the last row of the bill being
				// closed, because they are updated only at the end of each iteration.
				line.put("billCode", billcode);
				line.put("dataType", djlxCode);
				line.put("entType", entType);
				line.put("drugType", "");
				line.put("partnerIdRecv", tocorpid); // 接收方/零售方
				line.put("partnerIdSend", fromcorpid);// 发送方/总店
				line.put("uploadFileName", new StringBuilder(String.valueOf(filePath)).append(
						djlxCode).append("_").append(billcode).append(
						".xml").toString());
				// The in/out date is taken from row i - 1, the last row of the bill being closed.
				line.put("billInOutDate", imeiNoList.getJSONObject(i - 1).getString("dates") + " " + imeiNoList.getJSONObject(i - 1).getString("ontime"));
				line.put("operIcName", "");
				line.put("entSeqNoRecv", "");
				line.put("entSeqNoSend", "");	
				detail.add(line);
				// 单据自动上传   
				try {
					// 准备上传的json
					JSONObject billjson = new JSONObject();
					billjson.put("operFlag", "2");
					// base64编码
					billjson.put("fileContent", FileResourceUtil
							.base64Encode(xml.getBytes("utf-8")));
					billjson.put("uploadInBillInfo", detail);				
					
					if (billjson != null){
						// 调用单据上传接口
						JSONObject upBillRet = UploadUploadInOutBillInfo.uploadInOutBillInfo("", billjson.getString("fileContent"), line.getString("billCode"), line.getString("dataType"), entType, line.getString("drugType"), line.getString("partnerIdRecv"), line.getString("partnerIdSend"), line.getString("uploadFileName"), line.getString("billInOutDate"));
						String retCode = upBillRet.getString("retCode");
						// This bill's rows join the transfer list only when retCode is "1000". Any
						// other code, or an exception, leaves them out of the history move.
						if ("1000".equals(retCode)) {
							// 将IMEI历史信息追加到已上传中
							allHisBak.addAll(hisBak); 
						}
						hisBak.clear();
										
						System.out.println(upBillRet.toString());
						System.out
								.println("--------单据上传--------------单据上传----------");
						System.out.println(billjson.toString());
						System.out
								.println("---------单据上传-------------222222222------单据上传----");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Cleared again here so a bill whose upload threw does not carry its rows into the
				// next bill. detail and the XML buffer are reset as well, so the next document
				// starts empty.
				hisBak.clear();
				detail.clear();
				sb.delete(0, sb.length());            	
				// 重新取单据类型信息
				eventname = curLine.getString("eventname");
				djlxDtl = (ArrayList<String>)djlxDict.get(eventname);
				djlxCode = djlxDtl.get(0);
				eventID = djlxDtl.get(2);
				hzflds = djlxDtl.get(3);
				mxflds = djlxDtl.get(4);       

				hzfldList = hzflds.split("&");
				mxfldList = mxflds.split("&");
				//xml
				sb.append(new StringBuilder(
						"<?xml version=\"1.0\" encoding=\"utf-8\"?><Document xmlns:xsi=\"http://www1.drugadmin.com\" Version=\"3.0\" SN=\"computer\" License=\"license\"><Event ID=\"")
						.append(eventID).append("\">").append("<Bill Name=\"").append(djlxCode).append("\"").toString());
				for (int j = 0; j < hzfldList.length; j++) {
					sb.append(new StringBuilder(" ").append(hzfldList[j])
							.append("=\"").append(curLine.getString(hzfldList[j].toLowerCase())).append("\"").toString());
				}
				sb.append("><DataField>");          
			} 
			
			// 单据号相同，则在原有基础上直接追加数据即可
			sb.append("<Data");
				
			// mxfldList belongs to the current bill's type, possibly reloaded just above, so each
			// Data element uses its own bill's detail fields.
			for (int j = 0; j < mxfldList.length; j++) {
				sb.append(new StringBuilder(" ").append(mxfldList[j]).append(
						"=\"").append(curLine.getString(
						mxfldList[j].toLowerCase())).append("\"")
						.toString());
			}
			sb.append("/>");
			// Each row is remembered for the history move until its bill's upload result is known.
			hisBak.add(curLine);

			// These assignments make the current row the reference for the next comparison and the
			// source of the metadata used when its bill closes.
			billno = curLine.getString("billno") ;  //此单据的记录已添加，为取下一条记录
			
			billcode =  curLine.getString("billid");
			fromcorpid =  curLine.getString("fromcorpid");
			tocorpid =  curLine.getString("tocorpid");
		}     
		// Closes the last document, which always holds at least one row because an empty list
		// returned earlier.
		sb.append("</DataField></Bill></Event></Document>");

		// 最后一张单据
		int lastIdx = imeiNoList.size()-1;
		String date = imeiNoList.getJSONObject(lastIdx).getString("dates")
						+ " " + imeiNoList.getJSONObject(lastIdx).getString("ontime");
		
		String xml = sb.toString();
		// 存储xml文件
		CTools.saveToFile(xml,
				new StringBuilder(String.valueOf(djlxCode)).append("_").append(billcode)
						.toString(), filePath);

		/* 单据上传 */
		JSONObject line = new JSONObject();
		line.put("billCode", billcode);
		line.put("dataType", djlxCode);
		line.put("entType", entType);
		line.put("drugType", "");
		line.put("partnerIdRecv", tocorpid); // 接收方/零售方
		line.put("partnerIdSend", fromcorpid);// 发送方/总店
		line.put("uploadFileName", new StringBuilder(String.valueOf(filePath)).append(
				djlxCode).append("_").append(billcode).append(".xml")
				.toString());
		// For the last bill, the date comes from the final row, matching the in-loop rule of using
		// the bill's last row.
		line.put("billInOutDate", date);
		line.put("operIcName", "");
		line.put("entSeqNoRecv", "");
		line.put("entSeqNoSend", "");
		
		detail.add(line);
		// 单据自动上传
		try {
			// 准备上传的json
			JSONObject billjson = new JSONObject();
			billjson.put("operFlag", "2");
			// base64编码
			billjson.put("fileContent", FileResourceUtil
					.base64Encode(xml.getBytes("utf-8")) );
			billjson.put("uploadInBillInfo", detail);

			// 调用单据上传接口
			if (billjson != null){
				JSONObject upBillRet = UploadUploadInOutBillInfo.uploadInOutBillInfo("", billjson.getString("fileContent"), line.getString("billCode"), line.getString("dataType"), entType, line.getString("drugType"), line.getString("partnerIdRecv"), line.getString("partnerIdSend"), line.getString("uploadFileName"), line.getString("billInOutDate"));
				String retCode = upBillRet.getString("retCode");
				if ("1000".equals(retCode)) {	
					// 将IMEI历史信息追加到已上传中
					allHisBak.addAll(hisBak); 
				}
				
				System.out.println(upBillRet.toString());
				System.out.println("--------单据上传--------------单据上传----------");
				System.out.println(billjson.toString());
				System.out.println("---------单据上传-------------222222222------单据上传----");
			}
			
			// 把已上传的记录转移到历史表中
			if (allHisBak != null) {
				JSONObject hisParams = new JSONObject();
				hisParams.put("tbname", "imeihis");
				hisParams.put("histbname", "imeiHisBak");
				hisParams.put("keyfields", "serialnum,entid");
				hisParams.put("data", allHisBak);				
				String hisRet = MyHttpPost.httpPost("test.tranHis", hisParams.toString());
				System.out.println(hisRet);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns every row accepted across all bills. An exception in the final upload or the
		// transfer is printed, and the method still reaches this return.
		JSONObject resultJson = new JSONObject();
		resultJson.put("data", allHisBak);
		return resultJson;
	}
		
	
	/**
	 * 组装单据上传的json，不执行上传。
	 * @param djlxDict 单据类型字典
	 * @param entType
	 * @param content 查询到的单据数据（json）
	 * @return 单据上传json，无单据时返回null
	 */
	private static JSONObject singleBuildUpBillStr(Map<String, Object> djlxDict, String entType, String content) {
		String filePath = CTools.getBillFilePath();
		
		// 读取当前时间
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String curDate = format.format(cal.getTime());
		System.out.println(curDate);
			
		// 取得imei数据	
		JSONObject contentJson = JSONObject.fromObject(content);
		JSONArray imeiNoList = contentJson.getJSONArray("data");
		if (imeiNoList.size() == 0) {  //没有单据则直接返回
			return null;
		}
		
		// 密钥
		String key = CTools.getEncryptKey();
		String verifyCode = CTools.getVerifyCode();
			
		// 取第一行imei单据数据，初始化公共值
		JSONObject firstLine = imeiNoList.getJSONObject(0);
		// 根据第一行数据，取得单据类型信息
		String eventname = firstLine.getString("eventname");
		
		ArrayList<String> djlxDtl = (ArrayList<String>)djlxDict.get(eventname);
		String djlxCode = djlxDtl.get(0);
		String eventID = djlxDtl.get(2);
		String hzflds = djlxDtl.get(3);
		String mxflds = djlxDtl.get(4);
			
		// 上传xml相关组成部分
		String billno = firstLine.getString("billno");  //当前记录的单据号码
	    String fromcorpid ="";
	    String tocorpid = "";	    
	    String billcode = "";	   
	    StringBuilder sb = new StringBuilder();  // xml文本部分
	   
	    // 根据每个imei记录，跟着当前billno和表头规则，组成xml内容
		String[] hzfldList;
		String[] mxfldList;
		
		// 先初始化数据部分，也就是xml内容（Data部分）
		hzfldList = hzflds.split("&"); // 表头中的字段
		mxfldList = mxflds.split("&"); // 表体中的字段
		//xml part - 1
		sb.append(new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><Document xmlns:xsi=\"http://www1.drugadmin.com\" Version=\"3.0\" SN=\"computer\" License=\"license\"><Event ID=\"")
				.append(eventID).append("\">").append("<Bill Name=\"").append(eventname).append("\"").toString());
		for (int i = 0; i < hzfldList.length; i++) {
			sb.append(new StringBuilder(" ").append(hzfldList[i])
					.append("=\"").append(firstLine.getString(hzfldList[i].toLowerCase())).append("\"").toString());
		}
		sb.append("><DataField>");

		fromcorpid = firstLine.getString("fromcorpid");
		tocorpid = firstLine.getString("tocorpid");
		
		/** 要上传的单据json */
		JSONObject billjson = new JSONObject();
		billjson.put("operFlag", "2");
		billjson.put("fileContent", "");
		
		List<Map<String, Object>> detail = new ArrayList<Map<String, Object>>();
		
		for (int i = 0; i < imeiNoList.size(); i++) {

			JSONObject curLine = imeiNoList.getJSONObject(i);
			String date = curLine.getString("dates") + " " + curLine.getString("ontime");
			
			// 相同单据无需重新生成xml结构，所以用billno进行判断
			if (!billno.equals(curLine.getString("billno"))) {  
				
				sb.append("</DataField></Bill></Event></Document>");
				// xml
				String xml = sb.toString();
				
				CTools.saveToFile(xml, new StringBuilder(String.valueOf(djlxCode)).append("_").append(billcode).append(
						"1").toString(), filePath);
				
				/* 单据明细 */
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("billCode", billcode);
				map.put("dataType", djlxCode);
				map.put("entType", entType);
				map.put("drugType", "");
				map.put("partnerIdRecv", tocorpid); // 接收方/零售方
				map.put("partnerIdSend", fromcorpid);// 发送方/总店
				map.put("uploadFileName", new StringBuilder(String.valueOf(filePath)).append(
						djlxCode).append("_").append(billcode).append(
						".xml").toString());
				// billInOutDate here is the date of row i, the first row of the bill that starts
				// at this row, not the last row of the bill being closed.
				map.put("billInOutDate", date);
				map.put("operIcName", "");
				map.put("entSeqNoRecv", "");
				map.put("entSeqNoSend", "");	
				detail.add(map);	
				
				sb.delete(0, sb.length());            	
				// 重新取单据类型信息
				eventname = curLine.getString("eventname");
				djlxDtl = (ArrayList<String>)djlxDict.get(eventname);
				djlxCode = djlxDtl.get(0);
				eventID = djlxDtl.get(2);
				hzflds = djlxDtl.get(3);
				mxflds = djlxDtl.get(4);       

				hzfldList = hzflds.split("&");
				mxfldList = mxflds.split("&");
				//xml
				sb.append(new StringBuilder(
						"<?xml version=\"1.0\" encoding=\"utf-8\"?><Document xmlns:xsi=\"http://www1.drugadmin.com\" Version=\"3.0\" SN=\"computer\" License=\"license\"><Event ID=\"")
						.append(eventID).append("\">").append("<Bill Name=\"").append(djlxCode).append("\"").toString());
				for (int j = 0; j < hzfldList.length; j++) {
					sb.append(new StringBuilder(" ").append(hzfldList[j])
							.append("=\"").append(curLine.getString(hzfldList[j].toLowerCase())).append("\"").toString());
				}
				sb.append("><DataField>");          
			} 
			
			// 单据号相同，则在原有基础上直接追加数据即可
			sb.append("<Data");
				
			for (int j = 0; j < mxfldList.length; j++) {
				sb.append(new StringBuilder(" ").append(mxfldList[j]).append(
						"=\"").append(curLine.getString(
						mxfldList[j].toLowerCase())).append("\"")
						.toString());
			}
			sb.append("/>");

			billno = curLine.getString("billno") ;  //此单据的记录已添加，为取下一条记录
			
			billcode =  curLine.getString("billid");
			fromcorpid =  curLine.getString("fromcorpid");
			tocorpid =  curLine.getString("tocorpid");
		}     
		sb.append("</DataField></Bill></Event></Document>");

		// 最后一张单据
		int lastIdx = imeiNoList.size()-1;
		String date = imeiNoList.getJSONObject(lastIdx).getString("dates")
						+ " " + imeiNoList.getJSONObject(lastIdx).getString("ontime");
		
		String xml = sb.toString();
		// 存储xml文件
		CTools.saveToFile(xml,
				new StringBuilder(String.valueOf(djlxCode)).append("_").append(billcode)
						.toString(), filePath);

		/* 单据明细 */
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("billCode", billcode);
		map.put("dataType", djlxCode);
		map.put("entType", entType);
		map.put("drugType", "");
		map.put("partnerIdRecv", tocorpid); // 接收方/零售方
		map.put("partnerIdSend", fromcorpid);// 发送方/总店
		map.put("uploadFileName", new StringBuilder(String.valueOf(filePath)).append(
				djlxCode).append("_").append(billcode).append(".xml")
				.toString());
		map.put("billInOutDate", date);
		map.put("operIcName", "");
		map.put("entSeqNoRecv", "");
		map.put("entSeqNoSend", "");
		
		detail.add(map);

		// 明细先转为json字符串再解析，得到普通的json数组
		String strDetail = JSONArray.fromObject(detail).toString();
		JSONArray alDetail = JSONArray.fromObject(strDetail);
		billjson.put("uploadInBillInfo", alDetail);
		
		return billjson;
	}
	

	/**
	 * 单据上传
	 * 查询未上传的单据，组装后上传。
	 * 
	 * @return 空字符串
	 */
	public static String upLoad(String parameter) {	

		String orgid = CTools.getOrgID();
		String entid = CTools.getEntID();
		String entType = CTools.getEntType();
		StringBuilder dictStr1 = new StringBuilder();
		
		// 单据类型字典：代码,名称,事件ID,表头字段,表体字段
		dictStr1.append("321,零售出库单,StockOut,BillID&CorpOrderID&Actor&ActDate&Comment,Code&CustomerID&CustomerIDType;")
		        .append("209,零售总店供应出库,StockOut,BillID&CorpOrderID&ToCorpID&Actor&ActDate&Comment,Code;")
		        .append("102,零售采购入库,StockIn,BillID&CorpOrderID&Actor&ActDate&FromCorpID,Code&UpperCorpOrderID;")
		        .append("103,零售个人退货入库,StockIn,BillID&CorpOrderID&OutBillNo&Actor&ReturnType&ReturnCase&FromCorpID&ActDate,Code&UpperCorpOrderID&CustomerID&CustomerIDType;")    
		        .append("202,零售退货出库,StockOut,BillID&CorpOrderID&InCorpOrderID&ReturnType&ReturnCase&ToCorpID&Actor&ActDate&Comment,Code;")    
		        .append("205,零售销毁出库,StockOut,BillID&CorpOrderID&DestoryType&DestoryCase&DestructionExecutor&DestrExecutorCID&DestructionSupervisor&DestrSupervisorCID&Actor&ActDate,Code;") 
		        .append("206,零售抽检出库,StockOut,BillID&CorpOrderID&Comment&Actor&ActDate,Code;") 
		        .append("107,零售分店供应入库,StockIn,BillID&CorpOrderID&Actor&ActDate&FromCorpID&Comment,Code;"); 
		
		// Each ;-separated entry splits into five comma fields, stored as a list keyed by its
		// code. split drops the empty piece after the final ;, so eight types are registered. For
		// example, "206,...,Code" gives key "206" with Code as its only detail field.
		Map<String, Object> djlxDict = new HashMap<String, Object>();
		String dictStr = dictStr1.toString();
		String[] dictlst = dictStr.split(";");
		for (int i = 0; i < dictlst.length; i++) {
			String[] flds = dictlst[i].split(",");
			ArrayList<String> strArr = new ArrayList<String>();
			for (int j = 0; j < flds.length; j++) {
				strArr.add(flds[j]);
			}
			djlxDict.put(flds[0], strArr);
		}
		
		// 取单据未同步数据
		JSONObject params = new JSONObject();
		params.put("entid", entid);
		params.put("orgid", orgid);
		// Pending rows for this entity and organization are requested. The raw response string is
		// passed unchanged to buildUpBillStr, which reads its data array.
		String ret = MyHttpPost.httpPost("test.queryBill", params.toString());
		JSONObject queryRet = JSONObject.fromObject(ret);
		
		JSONObject upBillRet = null;
		JSONObject upBillJson = null;

		// rowCount is parsed outside the try, so a missing or non-numeric value throws out of
		// upLoad. Errors raised while building or uploading are only printed.
		if (Integer.parseInt(queryRet.getString("rowCount")) > 0) {
			/* 开始上报单据 */
			try {
				upBillJson = buildUpBillStr(djlxDict, entType, ret);
				System.out.println("upBillJson:::");
				if (upBillJson != null) {
					System.out.println("--------单据上传--------------单据上传----------");
					System.out.println(upBillJson.toString());
					System.out.println("---------单据上传-------------222222222------单据上传----");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Always returns an empty string; results appear only on standard output.
		return "";
	}
	
	/**
	 * Runs one upload pass, then ServiceUtil.AnalyzePiatsCode, then prints the finish time.
	 */
	public static void main(String[] args) {
		upLoad("{}");
		ServiceUtil.AnalyzePiatsCode();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String curDate = format.format(cal.getTime());
		System.out.println(curDate + "任务执行完成！！");
	}
}
