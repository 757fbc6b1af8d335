/*
 * Quartz job that, on each fire, asks a remote endpoint for bills waiting to be uploaded. For each
 * bill it builds a SQL query over imeihis plus a parameter object, and hands both to
 * ServiceUtil.autotollUploadSpecBillService. execute guards execJobWorkImpl with a static flag, so
 * a fire that arrives while a run is in progress does nothing, and it prints rather than rethrows
 * any exception. Bills are handled in array order. A bill whose upload returns retCode 1000 is
 * then reported through a second endpoint call, and ServiceUtil.AnalyzePiatsCode runs once after
 * the loop, but only if nothing earlier threw.
 */
package com.briretec.gskclient.job;

import com.briretec.gskclient.util.CTools;
import com.briretec.gskclient.util.MyHttpPost;
import com.briretec.gskclient.util.ServiceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 上传订单计划任务
 */
public class UploadSpecBillAutoJob implements Job {
	
	/**
	 * Static, so the flag is shared by every instance of this class in the JVM; Quartz's default
	 * job factory builds a new instance for each fire, so an instance field would not carry over
	 * between fires. It is true only while execJobWorkImpl is running.
	 */
	static boolean isRun = false;

	/**
	 * Entry point Quartz calls on each trigger fire; the context argument is never read. Failures
	 * from remote calls, JSON parsing or missing keys are printed and swallowed here, so Quartz
	 * sees every run as completed normally.
	 */
	@Override
	public void execute(JobExecutionContext arg0) throws JobExecutionException {
		try{
			// When a previous run still holds the flag, this fire is dropped entirely rather than
			// queued or retried.
			if(isRun == false){
				try{
					isRun = true;
					execJobWorkImpl();
				}finally{
					// Resetting in finally means a run that throws still releases the flag, so
					// later fires are not blocked; the exception then continues to the outer
					// catch.
					isRun = false;
				}
			}
		}catch(Exception ex){
			// Only the message is printed, with no stack trace; an exception without a message
			// prints the word null.
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * Runs one pass over every pending bill. Public and callable directly, but calling it outside
	 * execute bypasses the isRun guard.
	 */
	public void execJobWorkImpl() throws Exception
	{
		System.out.println("上传订单计划任务");
		JSONObject result = null;
		StringBuffer sb = new StringBuffer();
		// Organisation, enterprise and enterprise type are read once per run and reused for every
		// bill in it.
		String orgid = CTools.getOrgID();
		String entid = CTools.getEntID();
		String entType = CTools.getEntType();
		JSONObject inParam = new JSONObject();
		inParam.put("orgid", orgid);
		inParam.put("entid", entid);
		// Posts {orgid, entid} and expects JSON text holding a response array of bill objects;
		// JSONObject.fromObject at the next line throws on text that is not a JSON object, which
		// ends the run before any bill is uploaded.
		String billCodeStr = MyHttpPost.httpPost("test.queryUploadSpcBill",
				inParam.toString());
		JSONObject billCodeJson = JSONObject.fromObject(billCodeStr);
		SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tformat = new SimpleDateFormat("HH:mm:ss");
		// The timestamp is taken once before the loop, so every bill in a run gets the same
		// actDate, formatted as yyyy-MM-dd HH:mm:ss in the JVM's default time zone.
		Calendar cal = Calendar.getInstance();
		String curDate = dformat.format(cal.getTime());
		String curTime = tformat.format(cal.getTime());
		String actDate = curDate + " " + curTime;
		// Created once and reused across iterations; each bill overwrites billCode and entid, so
		// the post after a success always carries the current bill's code.
		JSONObject inParam2 = new JSONObject();
		// The case path and the upload file name are identical for every bill in the run.
		String xmlfname = CTools.getSpecCasePath();
		String uploadFileName = "测试.xml";
		// With no response key, or an empty array, no bill is processed, but AnalyzePiatsCode
		// below still runs.
		if (billCodeJson.has("response")) {
			JSONArray jsonArray = billCodeJson.getJSONArray("response");
			for (int i = 0; i < jsonArray.size(); i++) {
				// each bill gets its own query and result
				sb.setLength(0);
				// Clearing result means a bill whose ruleId matches no branch keeps it null and is
				// not marked uploaded, instead of inheriting the previous bill's success.
				result = null;
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// net.sf.json getString throws when a key is absent, so a bill missing any of
				// these fields aborts the rest of the run and skips AnalyzePiatsCode; every listed
				// key must be present on each bill.
				String billCode = jsonObject.getString("billcode");
				String ruleId = jsonObject.getString("ruleid");
				String fromCorpId = jsonObject.getString("fromcorpid");
				String toCoprId = jsonObject.getString("tocorpid");
				String trafficker = jsonObject.getString("trafficker");
				String arriveDays = jsonObject.getString("arrivedays");
				String trafficType = jsonObject.getString("traffictype");
				String distantType = jsonObject.getString("distanttype");
				String destroyActor = jsonObject.getString("destroyactor");
				String destroyActorCert = jsonObject
						.getString("destroyactorcert");
				String destroyChecker = jsonObject
						.getString("destroychecker");
				String destroyCheckerCert = jsonObject
						.getString("destroycheckercert");
				String destroyReasonDes = jsonObject
						.getString("destroyreasondes");
				String drugType = jsonObject.getString("drugtype");
				// Filled before dispatch but sent only when the upload succeeds.
				inParam2.put("billCode", billCode);
				inParam2.put("entid", entid);
				// ruleId picks one branch. The branches differ only in the name literal and in
				// mainaction, WareHouseOut or WareHouseIn; every other parameter is the same,
				// including billType 201. Supporting a new ruleId needs its own branch, otherwise
				// the bill is skipped silently.
				if ("4szcn61oa8b0tz79".equals(ruleId)) {// 销售出库
					JSONObject param = new JSONObject();
					// The query yields one row per code on the bill, each carrying the fixed name
					// and mainaction, the bill code as CorpOrderID, and actDate inlined as a
					// string literal.
					sb.append("SELECT 'SalesWareHouseOut' as name,"
							+ "'WareHouseOut' as mainaction,"
							+ "a.imeino as code," + "a.billcode as CorpOrderID,"
							+ "'" + actDate + "' as ActDate ");
					sb.append("FROM imeihis a ");
					// Single quotes in the bill code are doubled before being inlined, so a code
					// AB'12 becomes the literal 'AB''12' and cannot end the string early.
					sb.append("WHERE billcode = '" + billCode.replace("'", "''") + "' ");
					// Rows whose imeino is empty or null are excluded, so a bill with no codes
					// produces an empty result set rather than blank codes.
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					// The finished query travels in the parameter object under sql; sb is cleared
					// at the top of the next iteration so queries from earlier bills do not pile
					// up.
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname);
					// authRefSeqNo and sepciallyNotes are always sent empty and isSpecially is
					// fixed at 0 in every branch, whatever the bill's drugtype.
					param.put("authRefSeqNo", "");
					param.put("billCode", billCode);
					param.put("billType", "201");
					param.put("entType", entType);
					param.put("drugType", drugType);
					param.put("partnerIdRecv", toCoprId);// 接收方标识
					param.put("partnerIdSend", fromCorpId);// 发货方标识

					param.put("uploadFileName", uploadFileName);
					param.put("billInOutDate", actDate);
					param.put("trafficker", trafficker);
					param.put("arriveDays", arriveDays);
					param.put("trafficType", trafficType);
					param.put("distantType", distantType);
					param.put("isSpecially", "0");// 0:不是麻精药品、1麻醉 、2精神
					param.put("sepciallyNotes", "");
					param.put("destroyActor", destroyActor);
					param.put("destroyActorCert", destroyActorCert);
					param.put("destroyChecker", destroyChecker);
					param.put("destroyCheckerCert", destroyCheckerCert);
					param.put("destroyReasonDes", destroyReasonDes);
					// Kept in result for the retCode check after the branches.
					result = ServiceUtil.autotollUploadSpecBillService(param);
				} else if ("2ajc0ikub06h2dbl".equals(ruleId)) {// 销售退货出库
					JSONObject param = new JSONObject();
					// Same query as the branch above except for the name literal
					// ReturnWareHouseOut.
					sb.append("SELECT 'ReturnWareHouseOut' as name,"
							+ "'WareHouseOut' as mainaction,"
							+ "a.imeino as code," + "a.billcode as CorpOrderID,"
							+ "'" + actDate + "' as ActDate ");
					sb.append("FROM imeihis a ");
					sb.append("WHERE billcode = '" + billCode.replace("'", "''") + "' ");
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname);
					param.put("authRefSeqNo", "");
					param.put("billCode", billCode);
					param.put("billType", "201");
					param.put("entType", entType);
					param.put("drugType", drugType);
					param.put("partnerIdRecv", toCoprId);// 接收方标识
					param.put("partnerIdSend", fromCorpId);// 发货方标识

					param.put("uploadFileName", uploadFileName);
					param.put("billInOutDate", actDate);
					param.put("trafficker", trafficker);
					param.put("arriveDays", arriveDays);
					param.put("trafficType", trafficType);
					param.put("distantType", distantType);
					param.put("isSpecially", "0");// 0:不是麻精药品、1麻醉 、2精神
					param.put("sepciallyNotes", "");
					param.put("destroyActor", destroyActor);
					param.put("destroyActorCert", destroyActorCert);
					param.put("destroyChecker", destroyChecker);
					param.put("destroyCheckerCert", destroyCheckerCert);
					param.put("destroyReasonDes", destroyReasonDes);
					result = ServiceUtil.autotollUploadSpecBillService(param);
				} else if ("1zevips35n4nwqqx".equals(ruleId)) {// 购进退货出库
					JSONObject param = new JSONObject();
					// Same name and mainaction as the branch above, so two different ruleId values
					// produce identical query text.
					sb.append("SELECT 'ReturnWareHouseOut' as name,"
							+ "'WareHouseOut' as mainaction,"
							+ "a.imeino as code," + "a.billcode as CorpOrderID,"
							+ "'" + actDate + "' as ActDate ");
					sb.append("FROM imeihis a ");
					sb.append("WHERE billcode = '" + billCode.replace("'", "''") + "' ");
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname);
					param.put("authRefSeqNo", "");
					param.put("billCode", billCode);
					param.put("billType", "201");
					param.put("entType", entType);
					param.put("drugType", drugType);
					param.put("partnerIdRecv", toCoprId);// 接收方标识
					param.put("partnerIdSend", fromCorpId);// 发货方标识

					param.put("uploadFileName", uploadFileName);
					param.put("billInOutDate", actDate);
					param.put("trafficker", trafficker);
					param.put("arriveDays", arriveDays);
					param.put("trafficType", trafficType);
					param.put("distantType", distantType);
					param.put("isSpecially", "0");// 0:不是麻精药品、1麻醉 、2精神
					param.put("sepciallyNotes", "");
					param.put("destroyActor", destroyActor);
					param.put("destroyActorCert", destroyActorCert);
					param.put("destroyChecker", destroyChecker);
					param.put("destroyCheckerCert", destroyCheckerCert);
					param.put("destroyReasonDes", destroyReasonDes);
					result = ServiceUtil.autotollUploadSpecBillService(param);
				} else if ("2mz31gqq8tkixyeh".equals(ruleId)) {// 调拨出库
					JSONObject param = new JSONObject();
					// Outbound query with name AllocateWareHouseOut; the rest of the parameters
					// match the other branches.
					sb.append("SELECT 'AllocateWareHouseOut' as name,"
							+ "'WareHouseOut' as mainaction,"
							+ "a.imeino as code," + "a.billcode as CorpOrderID,"
							+ "'" + actDate + "' as ActDate ");
					sb.append("FROM imeihis a ");
					sb.append("WHERE billcode = '" + billCode.replace("'", "''") + "' ");
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname);
					param.put("authRefSeqNo", "");
					param.put("billCode", billCode);
					param.put("billType", "201");
					param.put("entType", entType);
					param.put("drugType", drugType);
					param.put("partnerIdRecv", toCoprId);// 接收方标识
					param.put("partnerIdSend", fromCorpId);// 发货方标识
					param.put("uploadFileName", uploadFileName);
					param.put("billInOutDate", actDate);
					param.put("trafficker", trafficker);
					param.put("arriveDays", arriveDays);
					param.put("trafficType", trafficType);
					param.put("distantType", distantType);
					param.put("isSpecially", "0");// 0:不是麻精药品、1麻醉 、2精神
					param.put("sepciallyNotes", "");
					param.put("destroyActor", destroyActor);
					param.put("destroyActorCert", destroyActorCert);
					param.put("destroyChecker", destroyChecker);
					param.put("destroyCheckerCert", destroyCheckerCert);
					param.put("destroyReasonDes", destroyReasonDes);
					result = ServiceUtil.autotollUploadSpecBillService(param);
				} else if ("3u6bxinkbp7ladtu".equals(ruleId)) {// 销毁出库
					JSONObject param = new JSONObject();
					// Outbound query with name DestoryWareHouseOut; the destroy* fields read from
					// the bill are passed in every branch, not just this one.
					sb.append("SELECT 'DestoryWareHouseOut' as name,"
							+ "'WareHouseOut' as mainaction,"
							+ "a.imeino as code," + "a.billcode as CorpOrderID,"
							+ "'" + actDate + "' as ActDate ");
					sb.append("FROM imeihis a ");
					sb.append("WHERE billcode = '" + billCode.replace("'", "''") + "' ");
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname);
					param.put("authRefSeqNo", "");
					param.put("billCode", billCode);
					param.put("billType", "201");
					param.put("entType", entType);
					param.put("drugType", drugType);
					param.put("partnerIdRecv", toCoprId);// 接收方标识
					param.put("partnerIdSend", fromCorpId);// 发货方标识
					param.put("uploadFileName", uploadFileName);
					param.put("billInOutDate", actDate);
					param.put("trafficker", trafficker);
					param.put("arriveDays", arriveDays);
					param.put("trafficType", trafficType);
					param.put("distantType", distantType);
					param.put("isSpecially", "0");// 0:不是麻精药品、1麻醉 、2精神
					param.put("sepciallyNotes", "");
					param.put("destroyActor", destroyActor);
					param.put("destroyActorCert", destroyActorCert);
					param.put("destroyChecker", destroyChecker);
					param.put("destroyCheckerCert", destroyCheckerCert);
					param.put("destroyReasonDes", destroyReasonDes);
					result = ServiceUtil.autotollUploadSpecBillService(param);
				}else if ("5fvnf6174ux9k844".equals(ruleId)) {// 盘点出库
					JSONObject param = new JSONObject();
					// Outbound query with name CheckWareHouseOut.
					sb.append("SELECT 'CheckWareHouseOut' as name,"
							+ "'WareHouseOut' as mainaction,"
							+ "a.imeino as code," + "a.billcode as CorpOrderID,"
							+ "'" + actDate + "' as ActDate ");
					sb.append("FROM imeihis a ");
					sb.append("WHERE billcode = '" + billCode.replace("'", "''") + "' ");
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname);
					param.put("authRefSeqNo", "");
					param.put("billCode", billCode);
					param.put("billType", "201");
					param.put("entType", entType);
					param.put("drugType", drugType);
					param.put("partnerIdRecv", toCoprId);// 接收方标识
					param.put("partnerIdSend", fromCorpId);// 发货方标识
					param.put("uploadFileName", uploadFileName);
					param.put("billInOutDate", actDate);
					param.put("trafficker", trafficker);
					param.put("arriveDays", arriveDays);
					param.put("trafficType", trafficType);
					param.put("distantType", distantType);
					param.put("isSpecially", "0");// 0:不是麻精药品、1麻醉 、2精神
					param.put("sepciallyNotes", "");
					param.put("destroyActor", destroyActor);
					param.put("destroyActorCert", destroyActorCert);
					param.put("destroyChecker", destroyChecker);
					param.put("destroyCheckerCert", destroyCheckerCert);
					param.put("destroyReasonDes", destroyReasonDes);
					result = ServiceUtil.autotollUploadSpecBillService(param);
				}
				else if ("33gcok966lm9ksox".equals(ruleId)) {// 购进入库
					JSONObject param = new JSONObject();
					// First inbound branch, where mainaction switches to WareHouseIn; billType
					// stays 201 as in the outbound branches.
					sb.append("SELECT 'PurchaseWareHouseIn' as name,"
							+ "'WareHouseIn' as mainaction,"
							+ "a.imeino as code," + "a.billcode as CorpOrderID,"
							+ "'" + actDate + "' as ActDate ");
					sb.append("FROM imeihis a ");
					sb.append("WHERE billcode = '" + billCode.replace("'", "''") + "' ");
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname);
					param.put("authRefSeqNo", "");
					param.put("billCode", billCode);
					param.put("billType", "201");
					param.put("entType", entType);
					param.put("drugType", drugType);
					param.put("partnerIdRecv", toCoprId);// 接收方标识
					param.put("partnerIdSend", fromCorpId);// 发货方标识

					param.put("uploadFileName", uploadFileName);
					param.put("billInOutDate", actDate);
					param.put("trafficker", trafficker);
					param.put("arriveDays", arriveDays);
					param.put("trafficType", trafficType);
					param.put("distantType", distantType);
					param.put("isSpecially", "0");// 0:不是麻精药品、1麻醉 、2精神
					param.put("sepciallyNotes", "");
					param.put("destroyActor", destroyActor);
					param.put("destroyActorCert", destroyActorCert);
					param.put("destroyChecker", destroyChecker);
					param.put("destroyCheckerCert", destroyCheckerCert);
					param.put("destroyReasonDes", destroyReasonDes);
					result = ServiceUtil.autotollUploadSpecBillService(param);
				} else if ("160cjqpt5p3ns3ft".equals(ruleId)) {// 销售退回入库
					JSONObject param = new JSONObject();
					// Inbound query with name ReturnWareHouseIn.
					sb.append("SELECT 'ReturnWareHouseIn' as name,"
							+ "'WareHouseIn' as mainaction,"
							+ "a.imeino as code," + "a.billcode as CorpOrderID,"
							+ "'" + actDate + "' as ActDate ");
					sb.append("FROM imeihis a ");
					sb.append("WHERE billcode = '" + billCode.replace("'", "''") + "' ");
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname);
					param.put("authRefSeqNo", "");
					param.put("billCode", billCode);
					param.put("billType", "201");
					param.put("entType", entType);
					param.put("drugType", drugType);
					param.put("partnerIdRecv", toCoprId);// 接收方标识
					param.put("partnerIdSend", fromCorpId);// 发货方标识

					param.put("uploadFileName", uploadFileName);
					param.put("billInOutDate", actDate);
					param.put("trafficker", trafficker);
					param.put("arriveDays", arriveDays);
					param.put("trafficType", trafficType);
					param.put("distantType", distantType);
					param.put("isSpecially", "0");// 0:不是麻精药品、1麻醉 、2精神
					param.put("sepciallyNotes", "");
					param.put("destroyActor", destroyActor);
					param.put("destroyActorCert", destroyActorCert);
					param.put("destroyChecker", destroyChecker);
					param.put("destroyCheckerCert", destroyCheckerCert);
					param.put("destroyReasonDes", destroyReasonDes);
					result = ServiceUtil.autotollUploadSpecBillService(param);
				} else if ("33gcok966lm9ksox".equals(ruleId)) {// 购进退回入库
					JSONObject param = new JSONObject();
					// Query text identical to the branch above.
					sb.append("SELECT 'ReturnWareHouseIn' as name,"
							+ "'WareHouseIn' as mainaction,"
							+ "a.imeino as code," + "a.billcode as CorpOrderID,"
							+ "'" + actDate + "' as ActDate ");
					sb.append("FROM imeihis a ");
					sb.append("WHERE billcode = '" + billCode.replace("'", "''") + "' ");
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname);
					param.put("authRefSeqNo", "");
					param.put("billCode", billCode);
					param.put("billType", "201");
					param.put("entType", entType);
					param.put("drugType", drugType);
					param.put("partnerIdRecv", toCoprId);// 接收方标识
					param.put("partnerIdSend", fromCorpId);// 发货方标识

					param.put("uploadFileName", uploadFileName);
					param.put("billInOutDate", actDate);
					param.put("trafficker", trafficker);
					param.put("arriveDays", arriveDays);
					param.put("trafficType", trafficType);
					param.put("distantType", distantType);
					param.put("isSpecially", "0");// 0:不是麻精药品、1麻醉 、2精神
					param.put("sepciallyNotes", "");
					param.put("destroyActor", destroyActor);
					param.put("destroyActorCert", destroyActorCert);
					param.put("destroyChecker", destroyChecker);
					param.put("destroyCheckerCert", destroyCheckerCert);
					param.put("destroyReasonDes", destroyReasonDes);
					result = ServiceUtil.autotollUploadSpecBillService(param);
				} else if ("2w5jlvk00zf1zeqx".equals(ruleId)) {// 调拨入库
					JSONObject param = new JSONObject();
					// Inbound query with name AllocateWareHouseIn.
					sb.append("SELECT 'AllocateWareHouseIn' as name,"
							+ "'WareHouseIn' as mainaction,"
							+ "a.imeino as code," + "a.billcode as CorpOrderID,"
							+ "'" + actDate + "' as ActDate ");
					sb.append("FROM imeihis a ");
					sb.append("WHERE billcode = '" + billCode.replace("'", "''") + "' ");
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname);
					param.put("authRefSeqNo", "");
					param.put("billCode", billCode);
					param.put("billType", "201");
					param.put("entType", entType);
					param.put("drugType", drugType);
					param.put("partnerIdRecv", toCoprId);// 接收方标识
					param.put("partnerIdSend", fromCorpId);// 发货方标识

					param.put("uploadFileName", uploadFileName);
					param.put("billInOutDate", actDate);
					param.put("trafficker", trafficker);
					param.put("arriveDays", arriveDays);
					param.put("trafficType", trafficType);
					param.put("distantType", distantType);
					param.put("isSpecially", "0");// 0:不是麻精药品、1麻醉 、2精神
					param.put("sepciallyNotes", "");
					param.put("destroyActor", destroyActor);
					param.put("destroyActorCert", destroyActorCert);
					param.put("destroyChecker", destroyChecker);
					param.put("destroyCheckerCert", destroyCheckerCert);
					param.put("destroyReasonDes", destroyReasonDes);
					result = ServiceUtil.autotollUploadSpecBillService(param);
				}
				// result is null when no branch matched or the service returned null, and then
				// nothing is written back; a non-null result without a retCode key makes getString
				// throw, which ends the run. Any code other than 1000 leaves the bill unmarked, so
				// the next run fetches it again.
				if(result != null && "1000".equals(result.getString("retCode"))){//如果上传成功
					//更新订单表uploadFlag='1'(即已经上传)
					MyHttpPost.httpPost("test.write2His",
							inParam2.toString());
				}
			}
		}
		// Called once per run after the loop, whether or not any bill was uploaded, and only
		// reached when no earlier step threw.
		ServiceUtil.AnalyzePiatsCode();
	}

}
