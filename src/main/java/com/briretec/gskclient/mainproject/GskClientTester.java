/*
 * Manual test driver that sends hard-coded JSON requests to the GskClient service and prints the
 * replies. main initialises the singleton and then runs only uploadInOutBillInfo; the other
 * methods run only if main is changed to call them. Each method takes its service name from its
 * own method name through the stack trace, so each method name must match the service it targets.
 */
package com.briretec.gskclient.mainproject;

import com.briretec.gskauth.util.FileResourceUtil;
import com.briretec.gskclient.main.GskClient;

public class GskClientTester {

	/**
	 * The request strings below repeat this key literally instead of reading the field, so
	 * changing it here changes none of them.
	 */
	public static final String ukey = "210249303";
	public static String tokenid;

	/**
	 * init must run before any call on the singleton; this class has no static initializer doing
	 * it.
	 */
	public static void main(String[] args) throws Exception {
		GskClient.getInstance().init("88888888"); 
				
		uploadInOutBillInfo();
	}

	public static void uploadInOutBillInfo() throws Exception {
		// The path is relative to the working directory, so the run must start from the folder
		// that holds testData. The text is encoded as UTF-8 bytes and then Base64 so it can sit
		// inside a JSON string value.
		String xmlFileContent = FileResourceUtil.readFileByLines("./testData/109销售出20170328001香港测试103-107-1(1).xml");
		String base64Content = FileResourceUtil.base64Encode(xmlFileContent.getBytes("UTF-8"));
	
		// The JSON is built by string concatenation, and the output of base64Encode is spliced in
		// without any escaping.
		String inParam = "{\n" + "    \"authRefSeqNo\": \"\",\n" + "    \"uKeyCode\": \"210249303\",\n" + "    \"operFlag\": \"2\",\n" + "	 \"fileContent\": \"" + base64Content + "\",\n" + "" + "    \"uploadInBillInfo\": [\n" + "        {\n" + "            \"billCode\": \"1092017032800110312321323\",\n" + "            \"dataType\": \"201\",\n"
				+ "            \"entType\": \"5\",\n" + "            \"drugType\": \"3\",\n" + "            \"partnerIdRecv\": \"00000000000020671796\",\n" + "            \"partnerIdSend\": \"3ba10ced1d014fc58715e7871746cd9c\",\n" + "            \"uploadFileName\": \"109销售出20170328001香港测试103-107-1.xml\",\n" + "            \"billInOutDate\": \"2018-06-02 09:10:39\",\n"
				+ "            \"operIcName\": \"李明华\",\n" + "            \"entSeqNoRecv\": \"香港测试104\",\n" + "            \"entSeqNoSend\": \"香港测试106new\"\n" + "        }\n" + "    ]\n" + "}";

		System.out.println(inParam);
		// Element 1 of the stack trace is this method, so the service called is
		// "uploadInOutBillInfo"; each method below resolves to its own name the same way.
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);
	}

	/**
	 * Uploads one bill with its file inline. Unlike uploadInOutBillInfo, the bill fields sit at
	 * the top level instead of inside an uploadInBillInfo array, and authRefSeqNo is filled.
	 */
	public static void autotollUploadSpecBill() throws Exception {
		String xmlFileContent = FileResourceUtil.readFileByLines("./testData/特109销售出20170324001香港测试103-107-1.xml");
		String base64Content = FileResourceUtil.base64Encode(xmlFileContent.getBytes("UTF-8"));
		String inParam = "{\n" 
				+ "    \"authRefSeqNo\": \"320000000000127969\",\n" 
				+ "    \"uKeyCode\": \"210249303\",\n"
				+ "    \"uploadModel\": \"1\",\n"
				+ "	 \"fileContent\": \"" + base64Content + "\",\n" 
				+ "	 \"fileName\": \"特109销售出20170324001香港测试103-107-1.xml\",\n"
				+ "	 \"billCode\": \"特109销售103-107-11\",\n" 
				+ "	 \"billType\": \"201\",\n" 
				+ "	 \"drugType\": \"2\",\n"
				+ "	 \"entIdRecv\": \"00000000000020671794\",\n" 
				+ "	 \"entIdSend\": \"3ba10ced1d014fc58715e7871746cd9c\",\n" 
				+ "	 \"billInOutDate\": \"2018-07-05 15:30:39\",\n"
				+ "	 \"trafficker\": \"香港测试110\",\n" 
				+ "	 \"escortVoucher\": \"\",\n" 
				+ "	 \"arriveDays\": \"5\",\n" 
				+ "	 \"escort\": \"\",\n" 
				+ "	 \"escortNo\": \"\",\n"
				+ "	 \"trafficType\": \"2\",\n" 
				+ "	 \"distantType\": \"4\",\n" 
				+ "	 \"isSpecially\": \"0\",\n" 
				+ "	 \"sepciallyNotes\": \"\",\n"
				+ "	 \"destroyActor\": \"\",\n" 
				+ "	 \"destroyActorCert\": \"\",\n"
				+ "	 \"destroyChecker\": \"\",\n" 
				+ "	 \"destroyCheckerCert\": \"\",\n"
				+ "	 \"destroyReasonDes\": \"\",\n" + "}";

		System.out.println(inParam);
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);
	}

	/**
	 * Sends bill data with no file content: the single bill carries a drugInfoList entry with a
	 * drug id, batch, production date, pkgNum and inoutAmount.
	 */
	public static void uploadRemnant() throws Exception {
		String inParam = "{" + "    \"uKeyCode\": \"210249303\"," + "    \"authRefSeqNo\": \"\"," + "    \"uploadInBillInfo\": [" + "        {" + "            \"billCode\": \"666-170328001-2\"," + "            \"dataType\": \"210\","
				+ "            \"partnerIdRecv\": \"9413f3cb50214a9c8aba75042830cc48\"," + "            \"partnerIdSend\": \"85eba3a7017c48859cbf70d30b294559\"," + "            \"billInOutDate\": \"2017-03-28 18:08:11\"," + "            \"drugInfoList\": ["
				+ "                {" + "                    \"drugEntBaseInfoId\": \"67a8f6c2cd554bf484262c46c8279ed1\"," + "                    \"produceBatchNo\": \"qyt20170321001\"," + "                    \"produceDate\": \"2017-03-21\"," + "                    \"pkgNum\": \"15\","
				+ "                    \"inoutAmount\": \"2\"" + "                }" + "            ]" + "        }" + "    ]" + "}";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);
	}

	/**
	 * Queries a one-day window, first page of 30, with a billType filter. Paging values are
	 * strings here but numbers in queryMyEntPartnerList below.
	 */
	public static void queryStoreInfoFromBillDate() throws Exception {
		String inParam = "{\n" + "    \"uKeyCode\": \"210249303\",\n" + "    \"authRefSeqNo\": \"320000000000127965\",\n" + "	 \"beginDate\": \"2017-03-28 00:00:00\",\n" + "    \"endDate\": \"2017-03-28 23:59:59\",\n" + "    \"curPage\": \"1\",\n" + "    \"pageSize\": \"30\",\n"
				+ "    \"billType\": \"201\"\n" + "}";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);
	}

	/**
	 * billCode is left empty, so billType, processFlag, the date window and paging are the filters
	 * sent.
	 */
	public static void queryBillProcess() throws Exception {
		String inParam = "{\n" + "    \"uKeyCode\": \"210249303\",\n" + "    \"authRefSeqNo\": \"\",\n" + "    \"billType\": \"A\",\n" + "    \"billCode\": \"\",\n" + "    \"beginDate\": \"2018-06-27 00:00:00\",\n" + "    \"endDate\": \"2018-07-25 23:00:00\",\n"
				+ "    \"processFlag\": \"A\",\n" + "    \"curPage\": \"1\",\n" + "    \"pageSize\": \"10\"\n" + "}";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);
	}

	/**
	 * All lookup keys are blank, so results are narrowed only by billType and the date window, 30
	 * per page.
	 */
	public static void queryUperEntChkOutInfoList() throws Exception {
		String inParam = "{\n" + "   \"uKeyCode\": \"210249303\",\n" + "	\"billCode\": \"\",\n" + "  	\"entSendId\": \"\",\n" + "  	\"prodSeqNo\": \"\",\n" + "  	\"produceBatchNo\": \"\",\n" + " 	\"billType\": \"202\",\n" + "  	\"beginDate\": \"2017-03-15 00:00:00\",\n"
				+ "  	\"endDate\": \"2017-03-28 23:59:59\", \n" + "  	\"orderby\": \"\",\n" + "  	\"orderType\": \"1\",\n" + "	\"curPage\": \"1\",\n" + "	\"pageSize\": \"30\"\n" + "}";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);
	}

	/**
	 * Keyed by billCode and entSendId instead of a date window. The request is printed before
	 * sending so it can be compared with the reply.
	 */
	public static void queryUperEntChkOutInfoWithCode() throws Exception {

		String inParam = "{\n" + "   \"uKeyCode\": \"210249303\",\n" + "	\"billCode\": \"1091退货出17032601-103-107-1\",\n" + "  	\"entSendId\": \"320000000000127965\",\n" + "}";
		System.out.println(inParam);
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);

	}

	/**
	 * Fixed-string counterpart of DownQueryMyEntPartnerList.queryMyEntPartnerList, with all
	 * filters and dates blank and one page of 50.
	 */
	public static void queryMyEntPartnerList() throws Exception {
		String inParam = "{\n" + "   \"uKeyCode\": \"210249303\",\n" + "	\"partnerName\":\"\",\n" + "	\"partnerCustomNo\":\"\",\n" + "	\"partnerCapitalName\":\"\",\n" + "	\"partnerSeqNo\":\"\",\n" + "	\"beginDate\":\"\",\n" + "	\"endDate\":\"\",\n"
				+ "	\"curPage\":1,\n" + "	\"pageSize\":50,\n" + "	\"orderby\":\"\",\n" + " 	\"orderType\":\"1\"\n" + "}";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);
	}

	/**
	 * Looks up one partner; only the key and its partnerSeqNo are sent.
	 */
	public static void queryMyEntPartnerDetail() throws Exception {
		String inParam = "{\n" + "   \"uKeyCode\": \"210249303\",\n" + "	\"partnerSeqNo\":\"c7796fc405c34693a524271c2be3542c\"\n" + "}\n";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);
	}

	/**
	 * Searches by physicName within a date window, first page of 5, with approveNo blank.
	 */
	public static void queryDrugProductList() throws Exception {
		String inParam = "{\n" + "   \"uKeyCode\": \"210249303\",\n" + "	\"approveNo\": \"\",\n" + "   \"physicName\": \"甘草片\",\n" + "   \"beginDate\": \"2011-01-10 00:00:00\",\n"
				+ "   \"endDate\": \"2011-01-31 23:59:59\",\n" + "   \"orderBy\": \"\",\n" + "   \"orderType\": \"1\",\n" + "   \"curPage\": 1,\n" + "   \"pageSize\": 5\n" + "}";

		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);
	}

	/**
	 * Only the key is sent, with no filter or paging fields.
	 */
	public static void queryMyAuthEntList() throws Exception {
		String inParam = "{ \n" + "   \"uKeyCode\": \"210249303\",\n" + "}\n";
		String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();
		String ret = GskClient.getInstance().call(serviceName, inParam);
		System.out.println(ret);
	}
}
