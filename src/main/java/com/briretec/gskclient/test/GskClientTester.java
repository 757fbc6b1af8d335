/*
 * Sends sample JSON requests to remote services through the shared GskClient singleton and prints
 * each raw reply to standard output. main initialises the singleton once and then runs one request
 * method. Each request method builds its own JSON body by string concatenation, with the static
 * ukey in uKeyCode. It then passes a service name and the body to call. Upload methods first read
 * an XML file and embed its Base64 form in fileContent. Most methods derive the service name from
 * their own method name, so renaming a method changes which service it calls.
 */
package com.briretec.gskclient.test;

import com.briretec.gskauth.util.FileResourceUtil;
import com.briretec.gskclient.main.GskClient;

public class GskClientTester {

	public static String tokenid;
	/**
	 * Concatenated into the uKeyCode field of every request body in this class, so changing this
	 * one value switches the key sent by all requests.
	 */
	public static final String ukey = "210375712";

	/**
	 * Only one request runs per launch; to exercise another service, replace the call below with a
	 * different request method.
	 */
	public static void main(String[] args) throws Exception {

		// init runs once on the singleton before any request. None of the request methods call
		// init themselves; they reuse the instance set up here.
		GskClient.getInstance().init("88888888");

		queryMyEntPartnerDetail();
	}

	/**
	 * Reads a test XML bill and encodes it. It sends the result as fileContent together with one
	 * entry in the uploadInBillInfo array describing that bill's code, type, partners and date.
	 */
	public static void uploadInOutBillInfo() throws Exception {
		String xmlFileContent = FileResourceUtil
				.readFileByLines("./testData/109销售出20170328001香港测试103-107-1.xml");
		// The UTF-8 bytes are Base64-encoded so the XML, with its quotes and line breaks, can sit
		// inside a JSON string value. Base64 output contains only letters, digits, '+', '/' and
		// '=', none of which need JSON escaping.
		String base64Content = FileResourceUtil.base64Encode(
				xmlFileContent.getBytes("UTF-8"));
		// Values are spliced into the JSON text unescaped, so anything concatenated here must not
		// contain a double quote or backslash.
		String inParam = "{\n" + "    \"authRefSeqNo\": \"\",\n"
				+ "    \"uKeyCode\": \""+ukey+"\",\n" + "    \"operFlag\": \"2\","
				+ "\n\t \"fileContent\": \"" + base64Content + "\",\n"
				+ "    \"uploadInBillInfo\": [\n" + "        {\n"
				+ "            \"billCode\": \"SCKZQK00000001\",\n"
				+ "            \"dataType\": \"201\",\n"
				+ "            \"entType\": \"5\",\n"
				+ "            \"drugType\": \"3\",\n"
				+ "            \"partnerIdRecv\": \"00000000000020671781\",\n"
				+ "            \"partnerIdSend\": \"00000000000020671794\",\n"
				+ "            \"uploadFileName\": \"109销售出20170328001香港测试103-107-1.xml\",\n"
				+ "            \"billInOutDate\": \"2015-12-11 00:00:00\",\n"
				+ "            \"operIcName\": \"李四\",\n"
				+ "        }\n" + "    ]\n" + "}";

		// Frame 0 of the trace is getStackTrace itself and frame 1 is the running method, so
		// serviceName here is "uploadInOutBillInfo".
		String serviceName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();
		

		// call takes the service name and the JSON text and returns the reply as a String, which
		// is printed as-is.
		String ret = GskClient.getInstance().call(serviceName, inParam);
		
		System.out.println(ret);
	}

	/**
	 * Same upload as uploadInOutBillInfo, but with a different billCode and date, plus the
	 * entSeqNoRecv and entSeqNoSend fields.
	 */
	public static void uploadInOutBillInfo_PF() throws Exception {
		String xmlFileContent = FileResourceUtil
				.readFileByLines("./testData/109销售出20170328001香港测试103-107-1.xml");
		String base64Content = FileResourceUtil.base64Encode(
				xmlFileContent.getBytes("UTF-8"));
		
		String inParam = "{\n" + "    \"authRefSeqNo\": \"\",\n"
				+ "    \"uKeyCode\": \"" + ukey + "\",\n" + "    \"operFlag\": \"2\","
				+ "\n\t \"fileContent\": \"" + base64Content + "\",\n"
				+ "    \"uploadInBillInfo\": [\n" + "        {\n"
				+ "            \"billCode\": \"10920170328001103-0914-01-pf\",\n"
				+ "            \"dataType\": \"201\",\n"
				+ "            \"entType\": \"5\",\n"
				+ "            \"drugType\": \"3\",\n"
				+ "            \"partnerIdRecv\": \"00000000000020671781\",\n"
				+ "            \"partnerIdSend\": \"00000000000020671794\",\n"
				+ "            \"uploadFileName\": \"109销售出20170328001香港测试103-107-1.xml\",\n"
				+ "            \"billInOutDate\": \"2017-09-14 09:10:39\",\n"
				+ "            \"operIcName\": \"李四\",\n" 
				+ "            \"entSeqNoRecv\": \"香港测试97\",\n" 
				+ "            \"entSeqNoSend\": \"香港测试106\"\n" 
				+ "        }\n" + "    ]\n" + "}";

		// Named explicitly because the stack-trace lookup used elsewhere would yield
		// "uploadInOutBillInfo_PF", which is not the service being targeted.
		String serviceName = "uploadInOutBillInfo";
		String ret = GskClient.getInstance().call(serviceName, inParam);
		
		System.out.println(ret);
	}

	/**
	 * Uploads a special bill as a single flat object rather than an uploadInBillInfo array.
	 * Alongside the Base64 file it carries transport details (carrier, escort, arrival days,
	 * traffic and distance types), special-approval flags and empty destruction fields.
	 */
	public static void autotollUploadSpecBill() throws Exception {
		String xmlFileContent = FileResourceUtil
				.readFileByLines("./testData/特109销售出20170324001香港测试103-107-1.xml");
		String base64Content = FileResourceUtil.base64Encode(
				xmlFileContent.getBytes("UTF-8"));
		String inParam = "{\n" 
				+ "    \"authRefSeqNo\": \"320000000000127965\",\n"
						+ "    \"uKeyCode\": \""+ukey+"\",\n"
						+ "    \"uploadModel\": \"1\",\n"
						+ "\t \"fileContent\": \"" + base64Content
						+ "\",\n"
						+ "\t \"fileName\": \"特109销售出20170324001香港测试103-107-1.xml\",\n"
						+ "\t \"billCode\": \"特109销售103-107-11\",\n"
						+ "\t \"billType\": \"201\",\n"
						+ "\t \"drugType\": \"1\",\n" 
						+ "\t \"entIdRecv\": \"85eba3a7017c48859cbf70d30b294559\",\n"
						+ "\t \"entIdSend\": \"12333ae00fc34335bb97d5db0fcccb71\",\n"
						+ "\t \"billInOutDate\": \"2017-03-28 09:10:39\",\n" 
						+ "\t \"trafficker\": \"A特药承运方\",\n"
						+ "\t \"escortVoucher\": \"B运输证明号12345678-11\",\n" 
						+ "\t \"arriveDays\": \"5\",\n"
						+ "\t \"escort\": \"C抵押责任人\",\n" 
						+ "\t \"escortNo\": \"C抵押责任人证件12DDI3-3\",\n" 
						+ "\t \"trafficType\": \"2\",\n"
						+ "\t \"distantType\": \"4\",\n"
						+ "\t \"isSpecially\": \"1\",\n"
						+ "\t \"sepciallyNotes\": \"这是特批的原因显示\",\n"
						+ "\t \"destroyActor\": \"\",\n"
						+ "\t \"destroyActorCert\": \"\",\n"
						+ "\t \"destroyChecker\": \"\",\n"
						+ "\t \"destroyCheckerCert\": \"\",\n"
						+ "\t \"destroyReasonDes\": \"\",\n" 
						+ "}";
		// Resolves to "autotollUploadSpecBill" through the same stack-frame lookup.
		String serviceName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();

		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);
	}

	/**
	 * Unlike the other uploads, this one reads no file. The drug rows are given inline in
	 * drugInfoList, and the pieces carry no "\n", so the body is sent as one line.
	 */
	public static void uploadRemnant() throws Exception {

		String inParam = "{"
				+ "    \"uKeyCode\": \""+ukey+"\","
				+ "    \"authRefSeqNo\": \"\","
				+ "    \"uploadInBillInfo\": ["
				+ "        {"
				+ "            \"billCode\": \"666-170328001-2\","
				+ "            \"dataType\": \"210\","
				+ "            \"partnerIdRecv\": \"9413f3cb50214a9c8aba75042830cc48\","
				+ "            \"partnerIdSend\": \"85eba3a7017c48859cbf70d30b294559\","
				+ "            \"billInOutDate\": \"2017-03-28 18:08:11\","
				+ "            \"drugInfoList\": [" 
				+ "                {"
				+ "                    \"drugEntBaseInfoId\": \"67a8f6c2cd554bf484262c46c8279ed1\","
				+ "                    \"produceBatchNo\": \"qyt20170321001\","
				+ "                    \"produceDate\": \"2017-03-21\","
				+ "                    \"pkgNum\": \"15\","
				+ "                    \"inoutAmount\": \"2\"" 
				+ "                }" 
				+ "            ]"
				+ "        }" 
				+ "    ]"
				+ "}";

		String serviceName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		
		System.out.println(ret);
	}

	/**
	 * Asks for page 1 of 30 entries with billType 201 over a one-day window written into the body.
	 */
	public static void queryStoreInfoFromBillDate(Integer i,String date1,String date2) throws Exception {

		String inParam = "{\n" 
		        + "    \"uKeyCode\": \""+ukey+"\",\n" 
				+ "    \"authRefSeqNo\": \"320000000000127965\",\n"
				+ "\t \"beginDate\": \"2017-03-28 00:00:00\",\n"
				+ "    \"endDate\": \"2017-03-28 23:59:59\",\n" 
				+ "    \"curPage\": \"1\",\n"
				+ "    \"pageSize\": \"30\",\n" 
				+ "    \"billType\": \"201\"\n" + "}";

		String serviceName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();

		String ret = GskClient.getInstance().call(serviceName, inParam);
		
		System.out.println(ret);
	}

	/**
	 * Queries bill processing with billType and processFlag both "A" and an empty billCode,
	 * returning page 1 of 10.
	 */
	public static void queryBillProcess() throws Exception {

		String inParam = "{\n" 
				+ "    \"uKeyCode\": \""+ukey+"\",\n"
						+ "    \"authRefSeqNo\": \"320000000000127970\",\n"
						+ "    \"billType\": \"A\",\n" 
						+ "    \"billCode\": \"\",\n"
						+ "    \"beginDate\": \"2017-03-27 00:00:00\",\n" 
						+ "    \"endDate\": \"2017-03-28 23:00:00\",\n"
						+ "    \"processFlag\": \"A\",\n" 
						+ "    \"curPage\": \"1\",\n" 
						+ "    \"pageSize\": \"10\"\n" 
						+ "}";

		String serviceName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		
		System.out.println(ret);
	}

	/**
	 * Paged query (page 1, 30 per page) of bill type 202 over a date range, with the other filters
	 * left empty and orderType 1.
	 */
	public static void queryUperEntChkOutInfoList() throws Exception {

		String inParam = "{\n" 
				+ "   \"uKeyCode\": \""+ukey+"\",\n"
						+ "	\"billCode\": \"\",\n" 
						+ "  	\"entSendId\": \"\",\n"
						+ "  	\"prodSeqNo\": \"\",\n"
						+ "  	\"produceBatchNo\": \"\",\n"
						+ " 	\"billType\": \"202\",\n" 
						+ "  	\"beginDate\": \"2017-03-15 00:00:00\",\n"
						+ "  	\"endDate\": \"2017-03-28 23:59:59\", \n"
						+ "  	\"orderby\": \"\",\n" 
						+ "  	\"orderType\": \"1\",\n" 
						+ "	\"curPage\": \"1\",\n"
						+ "	\"pageSize\": \"30\"\n" + "}";

		String serviceName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();
		// The service name is written out here. It matches the method name today, but unlike the
		// stack-trace lookup it stays fixed if the method is renamed.
		String ret = GskClient.getInstance().call("queryUperEntChkOutInfoList", inParam);
		
		System.out.println(ret);
	}

	/**
	 * Looks up a single entry by billCode and entSendId instead of by date range.
	 */
	public static void queryUperEntChkOutInfoWithCode() throws Exception {

		String inParam = "{\n" + "   \"uKeyCode\": \""+ukey+"\",\n"
				+ "	\"billCode\": \"1091退货出17032601-103-107-1\",\n"
				+ "  	\"entSendId\": \"320000000000127965\",\n"
				+ "}";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

		String ret = GskClient.getInstance().call(serviceName, inParam);
		
		System.out.println(ret);
	}

	/**
	 * Lists partners with every filter empty. Here curPage and pageSize are JSON numbers, whereas
	 * the store and bill queries send them as strings.
	 */
	public static void queryMyEntPartnerList() throws Exception {

		String inParam = "{\n"
				+ "   \"uKeyCode\": \""+ukey+"\",\n"
				+ "	\"partnerName\":\"\",\n"
				+ "	\"partnerCustomNo\":\"\",\n"
				+ "	\"partnerCapitalName\":\"\",\n"
				+ "	\"partnerSeqNo\":\"\",\n"
				+ "	\"beginDate\":\"\",\n"
				+ "	\"endDate\":\"\",\n"
				+ "	\"curPage\":1,\n" 
				+ "	\"pageSize\":50,\n" 
				+ "	\"orderby\":\"\",\n"
				+ " 	\"orderType\":\"1\"\n" 
				+ "}";

		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

		String ret = GskClient.getInstance().call(serviceName, inParam);
		
		System.out.println(ret);
		
	}

	/**
	 * Fetches one partner by partnerSeqNo; this is the request main currently runs.
	 */
	public static void queryMyEntPartnerDetail() throws Exception {

		String inParam = "{\n" 
				+ "   \"uKeyCode\": \""+ukey+"\",\n"
				+ "	\"partnerSeqNo\":\"9413f3cb50214a9c8aba75042830cc48\"\n" + "}\n";

		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		
		String ret = GskClient.getInstance().call(serviceName, inParam);
		
		System.out.println(ret);
	}

	/**
	 * Searches drug products by physicName within a date range, returning page 1 of 5 with
	 * orderType 1.
	 */
	public static void queryDrugProductList() throws Exception {

		String inParam = "{\n" 
				+ "   \"uKeyCode\": \""+ukey+"\",\n"
				+ "	\"approveNo\": \"\",\n"
				+ "   \"physicName\": \"甘草片\",\n"
				+ "   \"beginDate\": \"2011-01-10 00:00:00\",\n"
				+ "   \"endDate\": \"2011-01-31 23:59:59\",\n" 
				+ "   \"orderBy\": \"\",\n"
				+ "   \"orderType\": \"1\",\n" 
				+ "   \"curPage\": 1,\n" 
				+ "   \"pageSize\": 5\n" + "}";

		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

		String ret = GskClient.getInstance().call(serviceName, inParam);
		
		System.out.println(ret);
	}

	/**
	 * Sends a body that contains only uKeyCode.
	 */
	public static void queryMyAuthEntList() throws Exception {

		String inParam = "{ \n" 
				+ "   \"uKeyCode\": \""+ukey+"\",\n" + "}\n";

		String serviceName = Thread.currentThread().getStackTrace()[1]
				.getMethodName();

		String ret = GskClient.getInstance().call(serviceName, inParam);
		
		System.out.println(ret);
	}

}
