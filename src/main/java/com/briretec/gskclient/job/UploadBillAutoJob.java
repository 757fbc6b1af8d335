/*
 * Uploads pending bills on a schedule: it asks a remote service which bills are waiting, builds
 * one SQL query and one parameter set per bill, and hands each to
 * ServiceUtil.uploadInOutBillInfoService. execute guards against overlapping runs with a static
 * flag, then calls execJobWorkImpl. That method reads the organisation and enterprise settings
 * from CTools, fetches the bill list, and loops over it. A bill whose upload returns retCode
 * "1000" is written back through a second remote call. After the loop,
 * ServiceUtil.AnalyzePiatsCode always runs if nothing earlier threw.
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
 * 上传订单计划任务类
 * 
 */
public class UploadBillAutoJob implements Job {
	/**
	 * Static so the flag is shared by every instance of the job; Quartz normally builds a new
	 * instance per firing, so an instance field would not carry over between runs.
	 */
	static boolean isRun = false;
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			// When a previous firing is still marked running, this firing does nothing and returns
			// at once.
			if (isRun == false) {
				try {
					isRun = true;
					execJobWorkImpl();
				} finally {
					// Cleared in finally so a failed run does not leave the flag set and block
					// every later firing.
					isRun = false;
				}
			}
		} catch (Exception ex) {
			// Every exception from the run ends here and is only printed, so Quartz never receives
			// a JobExecutionException.
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * Processes bills one at a time in list order; an exception at any bill stops the loop, skips
	 * AnalyzePiatsCode, and propagates to execute.
	 */
	public void execJobWorkImpl() throws Exception {
		System.out.println("上传订单计划任务");
		JSONObject result = null;
		// One buffer reused for every bill's SQL; each upload branch empties it after use.
		StringBuffer sb = new StringBuffer();
		String orgid = CTools.getOrgID();
		String entid = CTools.getEntID();
		String entType = CTools.getEntType();
		// Only orgid and entid are sent when asking for the pending list.
		JSONObject inParam = new JSONObject();
		inParam.put("orgid", orgid);
		inParam.put("entid", entid);
		//查询待上传订单列表
		String billCodeStr = MyHttpPost.httpPost("test.queryUploadBill", inParam.toString());
		// The reply must be a JSON object; bills are read only from its "response" array.
		JSONObject billCodeJson = JSONObject.fromObject(billCodeStr);
		//获取系统时间
		SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tformat = new SimpleDateFormat("HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		// Date and time come from the same Calendar reading, so actDate has the form yyyy-MM-dd
		// HH:mm:ss and is shared by every bill in this run.
		String curDate = dformat.format(cal.getTime());
		String curTime = tformat.format(cal.getTime());
		String actDate = curDate + " " + curTime;
		//定义输出文件路径
		String xmlfname = CTools.getCasePath();
		// Created once outside the loop; billCode and entid are overwritten for each bill, so it
		// always holds the current bill when the write-back is sent.
		JSONObject inParam2 = new JSONObject();	
		// Without a "response" key the loop is skipped and the run goes straight to
		// AnalyzePiatsCode.
		if (billCodeJson.has("response")){
			JSONArray jsonArray = billCodeJson.getJSONArray("response");
			//循环订单列表,逐单上传
			for(int i=0;i<jsonArray.size();i++) {
				// Reset so a bill whose ruleid matches no branch cannot reuse the previous bill's
				// result and trigger a write-back.
				result = null;
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// All four keys must be present; a missing key makes getString throw and ends the
				// whole run.
				String billCode = jsonObject.getString("billcode");
				String ruleId = jsonObject.getString("ruleid");
				String fromCorpId = jsonObject.getString("fromcorpid");
				String toCoprId = jsonObject.getString("tocorpid");
				//单据编码拼入SQL前转义单引号
				String sqlBillCode = billCode.replace("'", "''");
				// The write-back receives the unescaped billCode, not sqlBillCode.
				inParam2.put("billCode", billCode);
				inParam2.put("entid", entid);
				//判断订单类型，执行对应上传动作
				if("4szcn61oa8b0tz79".equals(ruleId)) {//销售订单上传
					JSONObject param = new JSONObject();
					// The query returns one row per imeihis record of this bill, with the constant
					// labels and actDate added as columns alongside imeino and billcode.
					sb.append("SELECT 'SalesWareHouseOut' as name,'WareHouseOut' as mainaction,a.imeino as code,a.billcode as CorpOrderID,'" +actDate + "' as ActDate ");	
					sb.append("FROM imeihis a " );
					sb.append( "WHERE billcode = '"+ sqlBillCode +"' " );
					// Rows whose imeino is empty or null are left out, so a bill with no codes
					// yields an empty result.
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname); 		
					param.put("authRefSeqNo",""); 		
					param.put("billCode",billCode);			
					param.put("dataType","201"); 		
					param.put("entType",entType);	
					param.put("drugType","3");	
					param.put("partnerIdRecv",toCoprId); 		
					param.put("partnerIdSend",fromCorpId);	 	
					// Only this branch uses 123.xml; every other branch passes the same file name.
					param.put("uploadFileName","123.xml");	 	
					param.put("billInOutDate",actDate);
					// The returned object is read only for its retCode after the branch ends.
					result = ServiceUtil.uploadInOutBillInfoService(param);
					// Emptying the buffer keeps the next bill's SELECT from being appended to this
					// one; without it the second bill would send two queries joined together.
					sb = new StringBuffer();
				}else if("2ajc0ikub06h2dbl".equals(ruleId)) { //退货订单上传
					JSONObject param = new JSONObject();
					sb.append("SELECT 'ReturnWareHouseOut' as name,'WareHouseOut' as mainaction,a.imeino as code,a.billcode as CorpOrderID,'" +actDate + "' as ActDate ");	
					sb.append("FROM imeihis a " );
					sb.append( "WHERE billcode = '"+ sqlBillCode +"' " );
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname); 		
					param.put("authRefSeqNo",""); 		
					param.put("billCode",billCode);			
					param.put("dataType","202"); 		
					param.put("entType",entType);	
					param.put("drugType","3");	
					param.put("partnerIdRecv",toCoprId); 		
					param.put("partnerIdSend",fromCorpId);	 	
					param.put("uploadFileName","10-24测试.xml");	 	
					param.put("billInOutDate",actDate);
					result = ServiceUtil.uploadInOutBillInfoService(param);
					sb = new StringBuffer();
				}else if("1zevips35n4nwqqx".equals(ruleId)) {    //销售退货订单
					JSONObject param = new JSONObject();
					sb.append("SELECT 'ReturnWareHouseOut' as name,'WareHouseOut' as mainaction,a.imeino as code,a.billcode as CorpOrderID,'" +actDate + "' as ActDate ");	
					sb.append("FROM imeihis a " );
					sb.append( "WHERE billcode = '"+ sqlBillCode +"' " );
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname); 		//文件存放路径
					param.put("authRefSeqNo",""); 		//授权书编码
					param.put("billCode",billCode);			//单据编码
					param.put("dataType","202"); 		//数据类型
					param.put("entType",entType);	//单位类型
					param.put("drugType","3");	//药品类型
					param.put("partnerIdRecv",toCoprId); 		//订单上传单位
					param.put("partnerIdSend",fromCorpId);	 	//订单下载单位
					param.put("uploadFileName","10-24测试.xml");	 	//文件名
					param.put("billInOutDate",actDate);
					result = ServiceUtil.uploadInOutBillInfoService(param);
					sb = new StringBuffer();
				}else if("2mz31gqq8tkixyeh".equals(ruleId)) {  //调拨出库订单
					JSONObject param = new JSONObject();
					sb.append("SELECT 'AllocateWareHouseOut' as name,'WareHouseOut' as mainaction,a.imeino as code,a.billcode as CorpOrderID,'" +actDate + "' as ActDate ");	
					sb.append("FROM imeihis a " );
					sb.append( "WHERE billcode = '"+ sqlBillCode +"' " );
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname); 		//文件存放路径
					param.put("authRefSeqNo",""); 		//授权书编码
					param.put("billCode",billCode);			//单据编码
					param.put("dataType","203"); 		//数据类型
					param.put("entType",entType);	//单位类型
					param.put("drugType","3");	//药品类型
					param.put("partnerIdRecv",toCoprId); 		//订单上传单位
					param.put("partnerIdSend",fromCorpId);	 	//订单下载单位
					param.put("uploadFileName","10-24测试.xml");	 	//文件名
					param.put("billInOutDate",actDate);
					result = ServiceUtil.uploadInOutBillInfoService(param);
					sb = new StringBuffer();
				}else if("3u6bxinkbp7ladtu".equals(ruleId)) {  //销毁订单
					JSONObject param = new JSONObject();
					sb.append("SELECT 'DestoryWareHouseOut' as name,'WareHouseOut' as mainaction,a.imeino as code,a.billcode as CorpOrderID,'" +actDate + "' as ActDate ");	
					sb.append("FROM imeihis a " );
					sb.append( "WHERE billcode = '"+ sqlBillCode +"' " );
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname); 		//文件存放路径
					param.put("authRefSeqNo",""); 		//授权书编码
					param.put("billCode",billCode);			//单据编码
					param.put("dataType","205"); 		//数据类型
					param.put("entType",entType);	//单位类型
					param.put("drugType","3");	//药品类型
					param.put("partnerIdRecv",toCoprId); 		//订单上传单位
					param.put("partnerIdSend",fromCorpId);	 	//订单下载单位
					param.put("uploadFileName","10-24测试.xml");	 	//文件名
					param.put("billInOutDate",actDate);
					result = ServiceUtil.uploadInOutBillInfoService(param);
					sb = new StringBuffer();
				}else if("5fvnf6174ux9k844".equals(ruleId)) {  //报损订单
					JSONObject param = new JSONObject();
					sb.append("SELECT 'CheckWareHouseOut' as name,'WareHouseOut' as mainaction,a.imeino as code,a.billcode as CorpOrderID,'" +actDate + "' as ActDate ");	
					sb.append("FROM imeihis a " );
					sb.append( "WHERE billcode = '"+ sqlBillCode +"' " );
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname); 		//文件存放路径
					param.put("authRefSeqNo",""); 		//授权书编码
					param.put("billCode",billCode);			//单据编码
					param.put("dataType","206"); 		//数据类型
					param.put("entType",entType);	//单位类型
					param.put("drugType","3");	//药品类型
					param.put("partnerIdRecv",toCoprId); 		//订单上传单位
					param.put("partnerIdSend",fromCorpId);	 	//订单下载单位
					param.put("uploadFileName","10-24测试.xml");	 	//文件名
					param.put("billInOutDate",actDate);
					result = ServiceUtil.uploadInOutBillInfoService(param);
					sb = new StringBuffer();
				}else if("33gcok966lm9ksox".equals(ruleId)) {  //采购订单
					JSONObject param = new JSONObject();
					// From this branch on, the labels use WareHouseIn as mainaction and the
					// dataType values fall in the 10x range instead of 20x.
					sb.append("SELECT 'PurchaseWareHouseIn' as name,'WareHouseIn' as mainaction,a.imeino as code,a.billcode as CorpOrderID,'" +actDate + "' as ActDate ");	
					sb.append("FROM imeihis a " );
					sb.append( "WHERE billcode = '"+ sqlBillCode +"' " );
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname); 		//文件存放路径
					param.put("authRefSeqNo",""); 		//授权书编码
					param.put("billCode",billCode);			//单据编码
					param.put("dataType","102"); 		//数据类型
					param.put("entType",entType);	//单位类型
					param.put("drugType","3");	//药品类型
					param.put("partnerIdRecv",toCoprId); 		//订单上传单位
					param.put("partnerIdSend",fromCorpId);	 	//订单下载单位
					param.put("uploadFileName","10-24测试.xml");	 	//文件名
					param.put("billInOutDate",actDate);
					result = ServiceUtil.uploadInOutBillInfoService(param);
					sb = new StringBuffer();
				}else if("160cjqpt5p3ns3ft".equals(ruleId)) {  //采购退货订单
					JSONObject param = new JSONObject();
					sb.append("SELECT 'ReturnWareHouseIn' as name,'WareHouseIn' as mainaction,a.imeino as code,a.billcode as CorpOrderID,'" +actDate + "' as ActDate ");	
					sb.append("FROM imeihis a " );
					sb.append( "WHERE billcode = '"+ sqlBillCode +"' " );
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname); 		//文件存放路径
					param.put("authRefSeqNo",""); 		//授权书编码
					param.put("billCode",billCode);			//单据编码
					param.put("dataType","103"); 		//数据类型
					param.put("entType",entType);	//单位类型
					param.put("drugType","3");	//药品类型
					param.put("partnerIdRecv",toCoprId); 		//订单上传单位
					param.put("partnerIdSend",fromCorpId);	 	//订单下载单位
					param.put("uploadFileName","10-24测试.xml");	 	//文件名
					param.put("billInOutDate",actDate);
					result = ServiceUtil.uploadInOutBillInfoService(param);
					sb = new StringBuffer();
				}else if("33gcok966lm9ksox".equals(ruleId)) {  //售后退货订单
					JSONObject param = new JSONObject();
					sb.append("SELECT 'ReturnWareHouseIn' as name,'WareHouseIn' as mainaction,a.imeino as code,a.billcode as CorpOrderID,'" +actDate + "' as ActDate ");	
					sb.append("FROM imeihis a " );
					sb.append( "WHERE billcode = '"+ sqlBillCode +"' " );
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname); 		//文件存放路径
					param.put("authRefSeqNo",""); 		//授权书编码
					param.put("billCode",billCode);			//单据编码
					param.put("dataType","103"); 		//数据类型
					param.put("entType",entType);	//单位类型
					param.put("drugType","3");	//药品类型
					param.put("partnerIdRecv",toCoprId); 		//订单上传单位
					param.put("partnerIdSend",fromCorpId);	 	//订单下载单位
					param.put("uploadFileName","10-24测试.xml");	 	//文件名
					param.put("billInOutDate",actDate);
					result = ServiceUtil.uploadInOutBillInfoService(param);
					sb = new StringBuffer();
				}else if("2w5jlvk00zf1zeqx".equals(ruleId)) {  //调拨入库订单
					JSONObject param = new JSONObject();
					sb.append("SELECT 'AllocateWareHouseIn' as name,'WareHouseIn' as mainaction,a.imeino as code,a.billcode as CorpOrderID,'" +actDate + "' as ActDate ");	
					sb.append("FROM imeihis a " );
					sb.append( "WHERE billcode = '"+ sqlBillCode +"' " );
					sb.append("AND (a.imeino != '' and a.imeino is not null)");
					param.put("sql", sb.toString());
					param.put("xmlfname", xmlfname); 		//文件存放路径
					param.put("authRefSeqNo",""); 		//授权书编码
					param.put("billCode",billCode);			//单据编码
					param.put("dataType","104"); 		//数据类型
					param.put("entType",entType);	//单位类型
					param.put("drugType","3");	//药品类型
					param.put("partnerIdRecv",toCoprId); 		//订单上传单位
					param.put("partnerIdSend",fromCorpId);	 	//订单下载单位
					param.put("uploadFileName","10-24测试.xml");	 	//文件名
					param.put("billInOutDate",actDate);
					result = ServiceUtil.uploadInOutBillInfoService(param);
					sb = new StringBuffer();
				}
				//上报监管系统成功，回写his
				if(result != null && "1000".equals(result.getString("retCode"))) {
					MyHttpPost.httpPost("test.write2His", inParam2.toString());
				}			
			}			
		}
		//订单上传结束，调用解析piats码功能
		ServiceUtil.AnalyzePiatsCode();
		
	}
}
