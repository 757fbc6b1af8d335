/*
 * A command-line harness for the GskClient service client. Each request method builds a JSON text
 * by hand and sends it through the GskClient singleton's call. The service name it passes is
 * normally taken from the method's own name, and the raw reply is printed. The methodA to methodF
 * entry points initialize the singleton once and then drive one request method. Some of them first
 * fetch the total page count for a 30-day window and then request every page. All requests share
 * the static ukey, and main currently runs only methodB.
 */
package com.briretec.gskclient.test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.gskauth.util.FileResourceUtil;
import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.util.MyUtil;

import java.text.SimpleDateFormat;
import java.util.Date;



/**
 * Every member is static, so the class is used without an instance. Scenarios are chosen by
 * editing which methodX main calls.
 */
public class GskClientTesterLict {

	
	/**
	 * Sent as the uKeyCode field of every request built in this class, so changing it changes the
	 * identity on all calls at once.
	 */
	public static final String ukey="210249303";

	public static String tokenid;
	
	/**
	 * 准备工作
	 */
	public static   void methodA() throws Exception{
		//对GskClient对象进行初始化
		GskClient.getInstance().init("88888888");
		//查询我的合作伙伴
		queryMyEntPartnerList();
		
	}
	

	
	/**
	 * 上传出入库清单信息
	 * @throws Exception
	 */
	public static  void uploadInOutBillInfo() throws Exception {
		
		// The path is relative to the JVM's working directory, so the program must be started from
		// a directory that contains testData.
		String xmlFileContent = FileResourceUtil.readFileByLines("./testData/109销售出20170328001香港测试103-107-1.xml");
		// The text is turned into UTF-8 bytes before Base64 encoding, so the Chinese content of
		// the XML does not depend on the platform's default charset. The encoded text becomes the
		// fileContent value.
		String base64Content = FileResourceUtil.base64Encode(xmlFileContent.getBytes("UTF-8"));
		
		// The JSON is assembled by plain concatenation with no escaping. Any inserted value (ukey,
		// base64Content) that contained a quote or backslash would break the document, and the
		// server receives exactly this text.
		String inParam= new StringBuilder()
		.append("{")
		.append("\n").append("    \"authRefSeqNo\": \"320000000000127972\",")
		.append("\n").append("    \"uKeyCode\": \"" + ukey + "\",")
		.append("\n").append("    \"operFlag\": \"2\",")
		.append("\n").append("	 \"fileContent\": \"" +base64Content+ "\",")
		.append("\n").append("    \"uploadInBillInfo\": [")
		.append("\n").append("        {")
		.append("\n").append("            \"billCode\": \"10920170328001103-107-1\",")
		.append("\n").append("            \"dataType\": \"201\",")
		.append("\n").append("            \"entType\": \"5\",")
		.append("\n").append("            \"drugType\": \"3\",")
		.append("\n").append("            \"partnerIdRecv\": \"85eba3a7017c48859cbf70d30b294559\",")
		.append("\n").append("            \"partnerIdSend\": \"12333ae00fc34335bb97d5db0fcccb71\",")
		.append("\n").append("            \"uploadFileName\": \"109销售出20170328001香港测试103-107-1.xml\",")
		.append("\n").append("            \"billInOutDate\": \"2017-04-01 09:10:39\",")
		.append("\n").append("            \"operIcName\": \"赵文博\",")
		.append("\n").append("            \"entSeqNoRecv\": \"香港测试107new3\",")
		.append("\n").append("            \"entSeqNoSend\": \"香港测试103new10\"")
		.append("\n").append("        }")
		.append("\n").append("    ]")
		.append("\n").append("}")
		.toString();
		// print rather than println, so the reply printed next begins on the same line as the
		// closing brace.
		System.out.print(inParam);
		
		// On common JVMs, index 0 of the stack trace is getStackTrace itself and index 1 is the
		// running method. The service name therefore equals this method's name, and renaming the
		// method changes which service is called.
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		// The reply comes back as a string and is printed unparsed. Only the paged query methods
		// below inspect it.
		String ret = GskClient.getInstance().call(serviceName,inParam);
		System.out.println(ret);
	}
	
	public static  void uploadInOutBillInfo_PF() throws Exception {
			
			String xmlFileContent = FileResourceUtil.readFileByLines("./testData/109销售出20170328001香港测试103-107-1-pf.xml");
			String base64Content = FileResourceUtil.base64Encode(xmlFileContent.getBytes("UTF-8"));
			
			String inParam= new StringBuilder()
			.append("{")
			.append("\n").append("    \"authRefSeqNo\": \"320000000000127969\",")
			.append("\n").append("    \"uKeyCode\": \"" + ukey + "\",")
			.append("\n").append("    \"operFlag\": \"2\",")
			.append("\n").append("	 \"fileContent\": \"" +base64Content+ "\",")
			.append("\n").append("    \"uploadInBillInfo\": [")
			.append("\n").append("        {")
			.append("\n").append("            \"billCode\": \"10920170328001103-107-1\",")
			.append("\n").append("            \"dataType\": \"201\",")
			.append("\n").append("            \"entType\": \"5\",")
			.append("\n").append("            \"drugType\": \"3\",")
			.append("\n").append("            \"partnerIdRecv\": \"85eba3a7017c48859cbf70d30b294559\",")
			.append("\n").append("            \"partnerIdSend\": \"00000000000020671794\",")
			.append("\n").append("            \"uploadFileName\": \"109销售出20170328001香港测试103-107-1-pf.xml\",")
			.append("\n").append("            \"billInOutDate\": \"2017-04-01 09:10:39\",")
			.append("\n").append("            \"operIcName\": \"赵文博\",")
			.append("\n").append("            \"entSeqNoRecv\": \"香港测试107new3\",")
			.append("\n").append("            \"entSeqNoSend\": \"香港测试106\"")
			.append("\n").append("        }")
			.append("\n").append("    ]")
			.append("\n").append("}")
			.toString();
			System.out.print(inParam);
			
			// Hard-coded because the stack-trace trick would yield "uploadInOutBillInfo_PF", the
			// method's own name, rather than the service name. This variant differs from
			// uploadInOutBillInfo in the file, authRefSeqNo, partnerIdSend and entSeqNoSend it
			// sends.
			String serviceName = "uploadInOutBillInfo";
			String ret = GskClient.getInstance().call(serviceName,inParam);
			System.out.println(ret);
	}
	/**
	 * 特批出单上传
	 * 
	 * 
	 * @throws Exception
	 */
	public static  void autotollUploadSpecBill() throws Exception {
	
	// The same read-then-encode steps as the upload above, applied to a different test file. The
	// file name inside the request must match this path's last segment.
	String xmlFileContent = FileResourceUtil.readFileByLines("./testData/特109销售出20170324001香港测试103-107-1.xml");
	String base64Content = FileResourceUtil.base64Encode(xmlFileContent.getBytes("UTF-8"));
	
	
	
	
	// Unlike uploadInOutBillInfo, the bill fields sit at the top level instead of inside an
	// uploadInBillInfo array. They add transport details, and isSpecially "1" carries its reason
	// in sepciallyNotes. The destroy fields are sent as empty strings.
	String inParam = new StringBuilder()
	.append("{")
	.append("\n").append("    \"authRefSeqNo\": \"320000000000127965\",")
	.append("\n").append("    \"uKeyCode\": \"" + ukey + "\",")
	.append("\n").append("    \"uploadModel\": \"1\",")
	.append("\n").append("	 \"fileContent\": \"" +base64Content+ "\",")
	.append("\n").append("	 \"fileName\": \"特109销售出20170324001香港测试103-107-1.xml\",")
	.append("\n").append("	 \"billCode\": \"特109销售103-107-13\",")
	.append("\n").append("	 \"billType\": \"201\",")
	.append("\n").append("	 \"drugType\": \"1\",")
	.append("\n").append("	 \"entIdRecv\": \"85eba3a7017c48859cbf70d30b294559\",")
	.append("\n").append("	 \"entIdSend\": \"12333ae00fc34335bb97d5db0fcccb71\",")
	.append("\n").append("	 \"billInOutDate\": \"2017-03-29 09:10:39\",")
	.append("\n").append("	 \"trafficker\": \"A特药承运方\",")
	.append("\n").append("	 \"escortVoucher\": \"B运输证明号12345678-11\",")
	.append("\n").append("	 \"arriveDays\": \"5\",")
	.append("\n").append("	 \"escort\": \"C抵押责任人\",")
	.append("\n").append("	 \"escortNo\": \"C抵押责任人证件12DDI3-3\",")
	.append("\n").append("	 \"trafficType\": \"2\",")
	.append("\n").append("	 \"distantType\": \"4\",")
	.append("\n").append("	 \"isSpecially\": \"1\",")
	.append("\n").append("	 \"sepciallyNotes\": \"这是特批的原因显示\",")
	.append("\n").append("	 \"destroyActor\": \"\",")
	.append("\n").append("	 \"destroyActorCert\": \"\",")
	.append("\n").append("	 \"destroyChecker\": \"\",")
	.append("\n").append("	 \"destroyCheckerCert\": \"\",")
	.append("\n").append("	 \"destroyReasonDes\": \"\",")
	.append("\n").append("}")
	.toString();
	// inParam is already a String, so toString returns it unchanged.
	System.out.print(inParam.toString());
	
	String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
	String ret = GskClient.getInstance().call(serviceName,inParam);
	System.out.println(ret);
	}
	/**
	 * 上传尾货清单
	 */
	
	public static  void uploadRemnant1() throws Exception {
		
		// A remnant upload with dataType 210 carries no file. Its goods are listed in a nested
		// drugInfoList, one object per drug batch with pkgNum and inoutAmount. The parts are
		// joined with spaces only, so the printed request is one line.
		String inParam="{    "
+"\"uKeyCode\": \"" + ukey + "\",    "
+"\"authRefSeqNo\": \"320000000000127972\",    "
+"\"uploadInBillInfo\": ["
+"        {"
+"            \"billCode\": \"666-170328001-2\","
+"            \"dataType\": \"210\","
+"            \"partnerIdRecv\": \"9413f3cb50214a9c8aba75042830cc48\","
+"            \"partnerIdSend\": \"00000000000020671791\","
+"            \"billInOutDate\": \"2017-03-28 18:08:11\","
+"            \"drugInfoList\": ["
+"                {"
+"                    \"drugEntBaseInfoId\": \"67a8f6c2cd554bf484262c46c8279ed1\","
+"                    \"produceBatchNo\": \"qyt20170321001\","
+"                    \"produceDate\": \"2017-03-21\","
+"                    \"pkgNum\": \"15\","
+"                    \"inoutAmount\": \"2\""
+"                }"
+"            ]"
+"        }"
+"    ]"
+"}";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		System.out.println(ret);
	}
	/**
	 * The same request shape as uploadRemnant1, but with an empty authRefSeqNo and different bill,
	 * partner and drug ids.
	 */
	public static  void uploadRemnant() throws Exception {

		String inParam="{    "
				+"\"uKeyCode\": \"" + ukey + "\",    "
				+"\"authRefSeqNo\": \"\",    "
				+"\"uploadInBillInfo\": ["
				+"        {"
				+"            \"billCode\": \"YYS0CBQBQC_C00034963\","
				+"            \"dataType\": \"210\","
				+"            \"partnerIdRecv\": \"f27ec275236a46a8a823e889f8adcc54\","
				+"            \"partnerIdSend\": \"9413f3cb50214a9c8aba75042830cc48\","
				+"            \"billInOutDate\": \"2017-03-31 00:00:00\","
				+"            \"drugInfoList\": ["
				+"                {"
				+"                    \"drugEntBaseInfoId\": \"8249b2f961494d73b4b9d990f1629b1f\","
				+"                    \"produceBatchNo\": \"qyt20170321001\","
				+"                    \"produceDate\": \"2017-03-21\","
				+"                    \"pkgNum\": \"15\","
				+"                    \"inoutAmount\": \"2\""
				+"                }"
				+"            ]"
				+"        }"
				+"    ]"
				+"}";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		System.out.println(ret);
	}
	/**
	 * Asks for one page of billType 201 records between the two dates, with pageSize 1. On retCode
	 * 1000 it returns the reply's totalPages, which with a page size of 1 equals the record count.
	 * Otherwise it returns page as passed in.
	 */
	public static Integer queryStoreInfoFromBillDate(Integer page,String beforeDate,String afterDate) throws Exception {
		Integer total = 0;
		String inParam  = new StringBuilder()
		.append("{").append("\n")
		.append("    \"uKeyCode\": \""+ ukey + "\",").append("\n")
		.append("    \"authRefSeqNo\": \"\",").append("\n")
		.append("	 \"beginDate\": \"" +beforeDate+ "\",").append("\n")
		.append("    \"endDate\": \"" + afterDate + "\",").append("\n")
		.append("    \"curPage\": "+page+",").append("\n")
		.append("    \"pageSize\": \"1\",").append("\n")
		.append("    \"billType\": \"201\"").append("\n")
		.append("}")
		.toString();
		
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		// Parsing and re-serializing the reply puts it in fastjson's compact form before printing.
		// A reply that is not valid JSON throws here and ends the caller's loop.
		ret = JSON.parse(ret).toString();
		System.out.println(ret);
		JSONObject result = JSON.parseObject(ret);
		
		// getInteger returns an Integer that is unboxed into int, so a reply without retCode
		// throws NullPointerException at this line.
		int retCode=result.getInteger("retCode");
		// On 1301 or 1304 the method logs the code and sleeps two seconds, then returns page as it
		// was passed in.
		if (retCode==1301||retCode==1304){
			System.out.println("retCode="+result.getInteger("retCode"));
			Thread.sleep(2000);
			if (result.getInteger("retCode")==1000) {
				page = result.getJSONObject("retObj").getJSONObject("pageResponse").getInteger("totalPages");
				total = result.getJSONObject("retObj").getJSONObject("pageResponse").getInteger("totalRecords");
			}
		}else if (result.getInteger("retCode")==1000) {
				// The reply must nest retObj.pageResponse on success; if either object is missing,
				// the chained getJSONObject calls throw NullPointerException.
				page = result.getJSONObject("retObj").getJSONObject("pageResponse").getInteger("totalPages");
				total = result.getJSONObject("retObj").getJSONObject("pageResponse").getInteger("totalRecords");
		}
		System.out.println(result);
		// Example: a retCode 1000 reply with totalPages 7 returns 7. A reply with retCode 1500
		// returns the caller's page, for example 1.
		return page;
	}
	
	/**
	 * The paged bill-process query follows the same return rule as queryStoreInfoFromBillDate:
	 * totalPages on retCode 1000, the given page otherwise.
	 */
	public static Integer queryBillProcess(Integer page,String beforeDate,String afterDate) throws Exception {
		String inParam=  "{"+
		"\n"+ "    \"uKeyCode\": \""+ ukey + "\","
		+ "\n"+ "    \"authRefSeqNo\": \"320000000000127970\","
		+ "\n" + "    \"billType\": \"A\","
		+ "\n" + "    \"billCode\": \"\","
				+ "\n"+ "    \"beginDate\": \"2017-03-27 00:00:00\","
				+ "\n" + "    \"endDate\": \"2017-03-28 23:00:00\","
				+ "\n"+ "    \"processFlag\": \"A\","
				+ "\n"+ "    \"curPage\": \"1\","
				+ "\n"+"    \"pageSize\": \"201\""
				+ "\n"+
		"}";
	 inParam=  "{"+
				"\n"+ "    \"uKeyCode\": \""+ ukey + "\","
				+ "\n"+ "    \"authRefSeqNo\": \"cb14553ed7654ff586b87b637ba23e2c\","
				+ "\n" + "    \"billType\": \"A\","
				+ "\n" + "    \"billCode\": \"SHS0CDAITX_1700334\","
						+ "\n"+ "    \"beginDate\": \"2017-07-25 00:00:00\","
						+ "\n" + "    \"endDate\": \"2017-07-26 00:00:00\","
						+ "\n"+ "    \"processFlag\": \"A\","
						+ "\n"+ "    \"curPage\": \"1\","
						+ "\n"+"    \"pageSize\": \"10\""
						+ "\n"+
				"}";
		 
		// This request carries the caller's page and date window, with billType 202, processFlag
		// "A" and pageSize 1, so each page holds one record.
		inParam  = new StringBuilder()
		.append("{").append("\n")
		.append("    \"uKeyCode\": \""+ ukey + "\",").append("\n")
		.append("    \"authRefSeqNo\": \"\",").append("\n")
		.append("    \"billType\": \"202\",").append("\n")
		.append("    \"billCode\": \"\",").append("\n")
		.append("    \"beginDate\": \"" +beforeDate+ "\",").append("\n")
		.append("    \"endDate\": \"" + afterDate + "\",").append("\n")
		.append("    \"processFlag\": \"A\",").append("\n")
		.append("    \"curPage\": "+page+",").append("\n")
		.append("    \"pageSize\": \"1\"").append("\n")
		.append("}")
		.toString();
		
		
		
		
		
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		ret = JSON.parse(ret).toString();
		System.out.println(ret);
		JSONObject result = JSON.parseObject(ret);
		
		
		int retCode=result.getInteger("retCode");
		// Unlike queryStoreInfoFromBillDate, this branch does not sleep before returning.
		if (retCode==1301||retCode==1304){
			System.out.println("retCode="+result.getInteger("retCode"));
			if (result.getInteger("retCode")==1000) {
				page = result.getJSONObject("retObj").getJSONObject("pageResponse").getInteger("totalPages");
			}
		}else if (result.getInteger("retCode")==1000) {
				page = result.getJSONObject("retObj").getJSONObject("pageResponse").getInteger("totalPages");
		}
		System.out.println(result);
		return page;
	}


	/**
	 * Queries records from upstream companies within the window using empty filters, orderType "1"
	 * and 50 rows per page. It returns totalPages on retCode 1000 or the given page otherwise.
	 */
	public static Integer queryUperEntChkOutInfoList(Integer page,String beforeDate,String afterDate) throws Exception {
		String inParam=  "{"+
				"\n"+ "   \"uKeyCode\": \""+ ukey + "\","
				+ "\n"+ "	\"billCode\": \"\",";
		inParam+="\n"+ "  	\"entSendId\": \"\",";
		inParam+="\n"+ "  	\"prodSeqNo\": \"\",";
		
		inParam+="\n"+ "  	\"produceBatchNo\": \"\",";
		inParam+="\n"+ " 	\"billType\": \"202\",";

		inParam+="\n"+ "  	\"beginDate\": \"2017-03-15 00:00:00\",";
		inParam+="\n"+ "  	\"endDate\": \"2017-03-28 23:59:59\", ";

		inParam+="\n"+ "  	\"orderby\": \"\",";
		inParam+="\n"+ "  	\"orderType\": \"1\",";
		
		inParam+="\n"+ "	\"curPage\": \"1\",";
		inParam+="\n"+"	\"pageSize\": \"30\"";
		inParam+="\n"+ "}";
		
		
		
		// The request is built here with the caller's page and dates and billType "02".
		inParam  = new StringBuilder()
		.append("{").append("\n")
		.append("   \"uKeyCode\": \""+ ukey + "\",").append("\n")
		.append("    \"authRefSeqNo\": \"\",").append("\n")
		.append("	\"billCode\": \"\",").append("\n")
		.append("  	\"entSendId\": \"\",").append("\n")
		.append("  	\"prodSeqNo\": \"\",").append("\n")
		.append("  	\"produceBatchNo\": \"\",").append("\n")
		.append(" 	\"billType\": \"02\",").append("\n")
		.append("    \"beginDate\": \"" +beforeDate+ "\",").append("\n")
		.append("    \"endDate\": \"" + afterDate + "\",").append("\n")
		.append("  	\"orderby\": \"\",").append("\n")
		.append("  	\"orderType\": \"1\",").append("\n")
		.append("    \"curPage\": "+page+",").append("\n")
		.append("	\"pageSize\": \"50\"").append("\n")
		.append("}")
		.toString();
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		ret = JSON.parse(ret).toString();
		System.out.println(ret);
		JSONObject result = JSON.parseObject(ret);
		
		
		int retCode=result.getInteger("retCode");
		if (retCode==1301||retCode==1304){
			System.out.println("retCode="+result.getInteger("retCode"));
			if (result.getInteger("retCode")==1000) {
				page = result.getJSONObject("retObj").getJSONObject("pageResponse").getInteger("totalPages");
			}
		}else if (result.getInteger("retCode")==1000) {
				// With pageSize 50, a window holding 120 records yields totalPages 3, which
				// becomes the caller's loop bound.
				page = result.getJSONObject("retObj").getJSONObject("pageResponse").getInteger("totalPages");
		}
		System.out.println(result);
		return page;
	}
	
	/**
	 * The same paging contract as queryUperEntChkOutInfoList, but narrowed to one fixed billCode
	 * and entSendId within the caller's window.
	 */
	public static Integer queryUperEntChkOutInfoWithCode(Integer page,String beforeDate,String afterDate) throws Exception {
		String inParam=  "{"+
				"\n"+ "   \"uKeyCode\": \""+ ukey + "\","
				+ "\n" + "    \"authRefSeqNo\": \"320000000000127979\","
				+ "\n"+ "  \"billCode\": \"10920170328001103-0914-01\","
				+ "\n"+ "    \"entSendId\": \"320000000000127979\","
				
				
				+ "\n"+ "}";
						
				
				
				
				// The final request adds the caller's dates and page to the fixed billCode and
				// entSendId.
				inParam  = new StringBuilder()
				.append("{").append("\n")
				.append("   \"uKeyCode\": \""+ ukey + "\",").append("\n")
				.append("    \"authRefSeqNo\": \"320000000000127979\",").append("\n")
				.append("	\"billCode\": \"10920170328001103-0914-01\",").append("\n")
				.append("  	\"entSendId\": \"320000000000127979\",").append("\n")
				.append("    \"beginDate\": \"" +beforeDate+ "\",").append("\n")
				.append("    \"endDate\": \"" + afterDate + "\",").append("\n")
				.append("  	\"orderby\": \"\",").append("\n")
				.append("  	\"orderType\": \"1\",").append("\n")
				.append("    \"curPage\": "+page+",").append("\n")
				.append("	\"pageSize\": \"50\"").append("\n")
				.append("}")
				.toString();
				String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
				String ret = GskClient.getInstance().call(serviceName,inParam);
				ret = JSON.parse(ret).toString();
				System.out.println(ret);
				JSONObject result = JSON.parseObject(ret);
				
				
				int retCode=result.getInteger("retCode");
				if (retCode==1301||retCode==1304){
					System.out.println("retCode="+result.getInteger("retCode"));
					if (result.getInteger("retCode")==1000) {
						page = result.getJSONObject("retObj").getJSONObject("pageResponse").getInteger("totalPages");
					}
				}else if (result.getInteger("retCode")==1000) {
						page = result.getJSONObject("retObj").getJSONObject("pageResponse").getInteger("totalPages");
				}
				System.out.println(result);
		return page;
	}
	
	
	/**
	 * 查询我的合作伙伴
	 * @throws Exception
	 */
	public static   void queryMyEntPartnerList() throws Exception {
		// curPage and pageSize are sent as numbers, asking for the first 50 partners with all
		// filters empty. There is no authRefSeqNo field in this request.
		String inParam=  "{"+
				"\n"+ "   \"uKeyCode\": \""+ ukey + "\","
				+ "\n"+ "	\"partnerName\":\"\",";
		inParam+= "\n"+ "	\"partnerCustomNo\":\"\",";
		inParam+= "\n"+ "	\"partnerCapitalName\":\"\",";
		inParam+= "\n"+ "	\"partnerSeqNo\":\"\",";
		inParam+= "\n"+ "	\"beginDate\":\"\",";
		inParam+= "\n"+ "	\"endDate\":\"\",";
		inParam+= "\n"+ "	\"curPage\":1,";
		inParam+= "\n"+ "	\"pageSize\":50,";
		inParam+= "\n"+ "	\"orderby\":\"\",";
		inParam+= "\n"+ " 	\"orderType\":\"1\"";
		inParam+= "\n"+ "}";
		
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		// Only this method passes the reply through MyUtil.formatResult before printing.
		ret = MyUtil.formatResult(ret);
		System.out.println(ret);
	}
	/**
	 * 查询合作伙伴详情
	 * @throws Exception
	 */
	public static   void queryMyEntPartnerDetail() throws Exception {
		// The partnerSeqNo is the same id the upload methods send as partnerIdRecv or entIdRecv.
		String inParam = "{"+"\n"
						+ "   \"uKeyCode\": \""+ ukey + "\","+"\n"
						+"	\"partnerSeqNo\":\"85eba3a7017c48859cbf70d30b294559\"" +"\n"
						+ "}" + "\n";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		System.out.println(ret);
	}
	/**
	 * 分页查询可交易药品产品
	 * @throws Exception
	 */
	public static   void queryDrugProductList(Integer m) throws Exception {
		// The m argument becomes curPage, and pageSize is fixed at 50 with every filter left
		// empty. methodB calls this once per page.
		String inParam  = new StringBuilder().append("{").append("\n")
				.append("   \"uKeyCode\": \""+ ukey + "\","+"\n")
				.append("	\"approveNo\": \"\",").append("\n")
				.append("   \"physicName\": \"\",").append("\n")
				.append("   \"beginDate\": \"\",").append("\n") 
				.append("   \"endDate\": \"\",").append("\n") 
				.append("   \"orderBy\": \"\",").append("\n") 
				.append("   \"orderType\": \"\",").append("\n") 
				.append("   \"curPage\": "+m+",").append("\n") 
				.append("   \"pageSize\": 50").append("\n")  
				.append("}")
				.toString();
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		
		System.out.println(ret);
	}
	/**
	 * 查询我有权统计的企业名单
	 * 
	 * @throws Exception
	 */
	public static   void queryMyAuthEntList() throws Exception {
		// The only field sent is uKeyCode.
		String inParam = "{ "+"\n"
						
						+ "   \"uKeyCode\": \""+ ukey + "\","+"\n"
						+"}"+"\n";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		System.out.println(ret);
	}
	/**
	 * 根据一级码查询映射码列表
	 * 
	 * @throws Exception
	 */
	public static   void queryCodeRelationFromOneCode() throws Exception {
		// Looks up a single piatsCode under a fixed authRefSeqNo.
		String inParam = "{ "+"\n"
						+ "   \"uKeyCode\": \""+ ukey + "\","+"\n"
						+ "   \"authRefSeqNo\": \"320000000000127972\","+"\n"
						+"   \"piatsCode\": \"87174800000000282500\"," +"\n"
						+ "}" + "\n";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		System.out.println(ret);
	}
	/**
	 * 根据一级码批量查询映射码
	 * 
	 * @throws Exception
	 */
	public static   void queryCodeRelationFromCodeList() throws Exception {
		// piatsCodeList is an array of objects that each hold a code. Further codes are added as
		// extra {"code": ...} objects separated by commas inside the brackets.
		String inParam = "{ "+"\n"
						+ "   \"uKeyCode\": \""+ ukey + "\","+"\n"
						+ "   \"authRefSeqNo\": \"\",";
		inParam+="\n"+"    \"piatsCodeList\": [";
		inParam+="       {";
		inParam+="       \"code\": \"81585670007792504881\"";
		inParam+="                }";
		inParam+="            ]}" + "\n";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		System.out.println(ret);
	}
	/**
	 * 根据一级码批量查询药品信息
	 * 
	 * @throws Exception
	 */
	public static   void queryDrugInfoFromCodeList() throws Exception {
		// The body is identical to queryCodeRelationFromCodeList's. Only the service name, taken
		// from this method's name, differs.
		String inParam = "{ "+"\n"
						+ "   \"uKeyCode\": \""+ ukey + "\","+"\n"
						+ "   \"authRefSeqNo\": \"\",";
		inParam+="\n"+"    \"piatsCodeList\": [";
		inParam+="       {";
		inParam+="       \"code\": \"81585670007792504881\"";
		inParam+="                }";
		inParam+="            ]}" + "\n";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		System.out.println(ret);
	}
	/**
	 * 根据二级码批量查询药品信息
	 * 
	 * @throws Exception
	 */
	public static   void queryDrugInfoFromCodeListRP() throws Exception {
		// The same body shape as queryDrugInfoFromCodeList, with another code value.
		String inParam = "{ "+"\n"
						+ "   \"uKeyCode\": \""+ ukey + "\","+"\n"
						+ "   \"authRefSeqNo\": \"\",";
		inParam+="\n"+"    \"piatsCodeList\": [";
		inParam+="       {";
		inParam+="       \"code\": \"87272690000156710877\"";
		inParam+="                }";
		inParam+="            ]}" + "\n";
		
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		System.out.println(ret);
	}
	/**
	 * 查询单位资料详情
	 * 
	 * @throws Exception
	 */
	public static   void queryEntDetail() throws Exception {
		// Looks up one company by its seqNo.
		String inParam = "{ "+"\n"
						
						+ "   \"uKeyCode\": \""+ ukey + "\","+"\n"
						+"   \"seqNo\": \"aa8a9020ba70456884d90493531814aa\"," +"\n"
						+ "}" + "\n";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName,inParam);
		System.out.println(ret);
	}



	/**
	 * Initializes the client and then pages through the tradable drug product list.
	 */
	public static  void methodB() throws Exception{
		GskClient.getInstance().init("88888888");


				int m=1; 

			// m runs from 1 to 701, making 701 sequential blocking calls. At 50 rows per page that
			// covers up to 35,050 products, and an exception on any page stops the rest.
			for(m=1;m<702;m++){
				queryDrugProductList(m);
			}
		
	}
	/**
	 * Pages through stored bill data for one 30-day window starting at 2017-09-01 00:00:00.
	 */
	public static  void methodC() throws Exception{
		GskClient.getInstance().init("88888888");
		//初始化查询条件
		String beforeDate = "2017-09-01 00:00:00";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
		Date date = sdf.parse(beforeDate);
		// 30*24*60*60 is the int 2,592,000. Multiplying by 1000L promotes the product to long,
		// giving 2,592,000,000 ms, which exceeds Integer.MAX_VALUE (2,147,483,647) and would wrap
		// without the L. In a time zone with no daylight-saving change in between, the result is
		// 2017-10-01 00:00:00.
		long time = date.getTime()+30*24*60*60*1000L;
		String afterDate = sdf.format(new Date(time));
		
		
		
		Integer total=0;
		// The bound i<1 runs the body once, so exactly one window is queried. Raising the bound
		// walks further 30-day windows.
		for(int i=0;
				i<1;
			i++){
			
			for(int j=1;
				j<2;
			j++){
				
				
				// Page 1 is requested first, and the returned value, the reply's totalPages,
				// becomes the bound of the loop below.
				total = queryStoreInfoFromBillDate(1,beforeDate,afterDate);
				
			}
			// Example: a first reply with totalPages 3 leads to requests for pages 1, 2 and 3, so
			// page 1 is fetched twice. A failed first reply returns 1, so page 1 is fetched once
			// more.
			for (int k = 1; k <= total; k++) {
				
				queryStoreInfoFromBillDate(k,beforeDate,afterDate);
			}	
			// This moves the window forward: 2017-09-01 to 2017-10-01 becomes 2017-10-01 to
			// 2017-10-31, because adding 30 days to October 1 lands on the 31st.
			beforeDate = afterDate;
			
			Date date2 = sdf.parse(afterDate);
			long time2 = date2.getTime()+30*24*60*60*1000L;
			afterDate = sdf.format(new Date(time2));
		}
		
}
	
	/**
	 * The same window-and-paging driver as methodC, applied to queryBillProcess.
	 */
	public static  void methodD() throws Exception{
		GskClient.getInstance().init("88888888");
		//初始化查询条件
		String beforeDate = "2017-09-01 00:00:00";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
		Date date = sdf.parse(beforeDate);
		long time = date.getTime()+30*24*60*60*1000L;
		String afterDate = sdf.format(new Date(time));
		
		
		
		Integer page =0 ;
		for(int i=0;
				i<1;
			i++){
			
			for(int j=1;
				j<2;
			j++){
				
				
				// The page count from the first call bounds the loop; with pageSize 1 it equals
				// the number of bill-process records.
				page = queryBillProcess(1,beforeDate,afterDate);
				
			}
			for (int k = 1; k <= page; k++) {
				
				queryBillProcess(k,beforeDate,afterDate);
			}	
			beforeDate = afterDate;
			
			Date date2 = sdf.parse(afterDate);
			long time2 = date2.getTime()+30*24*60*60*1000L;
			afterDate = sdf.format(new Date(time2));
		}
		
}

	
	/**
	 * The same driver again, for queryUperEntChkOutInfoList at 50 rows per page.
	 */
	public static  void methodE() throws Exception{
		GskClient.getInstance().init("88888888");
		//初始化查询条件
		String beforeDate = "2017-09-01 00:00:00";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
		Date date = sdf.parse(beforeDate);
		long time = date.getTime()+30*24*60*60*1000L;
		String afterDate = sdf.format(new Date(time));
		
		Integer total=0;
		Integer page =0 ;
		
		for(int i=0;
				i<1;
			i++){
			
			for(int j=1;
				j<2;
			j++){
				
				
				page = queryUperEntChkOutInfoList(1,beforeDate,afterDate);
				
			}
			// This j is a new variable: the earlier loop's j went out of scope when that loop
			// ended.
			for (int j = 1; j <= page; j++) {
				
				queryUperEntChkOutInfoList(j,beforeDate,afterDate);
			}	
			beforeDate = afterDate;
			
			Date date2 = sdf.parse(afterDate);
			long time2 = date2.getTime()+30*24*60*60*1000L;
			afterDate = sdf.format(new Date(time2));
		}
		
}

	/**
	 * The same driver for queryUperEntChkOutInfoWithCode, but the window starts at 2017-04-01
	 * 00:00:00 and ends at 2017-05-01 00:00:00.
	 */
	public static  void methodF() throws Exception{
		GskClient.getInstance().init("88888888");
		//初始化查询条件
		String beforeDate = "2017-04-01 00:00:00";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
		Date date = sdf.parse(beforeDate);
		long time = date.getTime()+30*24*60*60*1000L;
		String afterDate = sdf.format(new Date(time));
		
		Integer total=0;
		Integer page =0 ;
		
		for(int i=0;
				i<1;
			i++){
			
			for(int j=1;
				j<2;
			j++){
				
				
				page = queryUperEntChkOutInfoWithCode(1,beforeDate,afterDate);
				
			}
			for (int k = 1; k <= page; k++) {
				
				queryUperEntChkOutInfoWithCode(k,beforeDate,afterDate);
			}	
			beforeDate = afterDate;
			
			Date date2 = sdf.parse(afterDate);
			long time2 = date2.getTime()+30*24*60*60*1000L;
			afterDate = sdf.format(new Date(time2));
		}
		
}

public static  void methodG() throws Exception{
	
}

	/**
	 * Only methodB runs. The request methods do not initialize GskClient themselves, so another
	 * scenario is chosen by calling a different methodA to methodF here rather than a request
	 * method directly.
	 */
	public static void main(String[] args) throws Exception {
		methodB();
	}
}
