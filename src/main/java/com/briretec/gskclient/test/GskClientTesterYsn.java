/*
 * Drives the same GskClient singleton with a second set of sample requests, using a different init
 * argument and key, and prints each raw reply. main calls init once and then one request method.
 * Each method builds a JSON body by concatenation and calls a service named either after the
 * method, via its stack frame, or by a fixed string. Uploads read an XML file from ./testData and
 * send it Base64-encoded in fileContent.
 */
package com.briretec.gskclient.test;

import com.briretec.gskauth.util.FileResourceUtil;
import com.briretec.gskclient.main.GskClient;

public class GskClientTesterYsn {

    /**
     * Used by most request bodies here. uploadInOutBillInfo and uploadRemnant write the same
     * digits as a literal instead, so changing this field does not reach those two.
     */
    public static final String ukey = "210154470";

    /**
     * Runs a single request per launch; swap the call after init to target another service.
     */
    public static void main(String[] args) throws Exception {

        // Initialises the shared client with a different argument than the other tester before any
        // call is made.
        GskClient.getInstance().init("66666666");

        uploadRemnant();
    }


    /**
     * Reads bill.xml and sends it Base64-encoded with one uploadInBillInfo entry. The
     * uploadFileName in the body is set independently of the path that was read.
     */
    public static void uploadInOutBillInfo() throws Exception {
        String xmlFileContent = FileResourceUtil.readFileByLines("./testData/bill.xml");
        String base64Content = FileResourceUtil.base64Encode(xmlFileContent.getBytes("UTF-8"));
        // uKeyCode is a literal here rather than ukey, so edits to the ukey field leave this body
        // unchanged.
        String inParam = "{\n" +
                "    \"authRefSeqNo\": \"320000000000141855\",\n" +
                "    \"uKeyCode\": \"210154470\",\n" +
                "    \"operFlag\": \"2\",\n" +
                "	 \"fileContent\": \"" + base64Content + "\",\n" +
                "    \"uploadInBillInfo\": [\n" +
                "        {\n" +
                "            \"billCode\": \"out-06089003-01\",\n" +
                "            \"dataType\": \"201\",\n" +
                "            \"entType\": \"2\",\n" +
                "            \"drugType\": \"3\",\n" +
                "            \"partnerIdRecv\": \"0b5e24a4252d408f9b9808d4a12bd103\",\n" +
                "            \"partnerIdSend\": \"85eba3a7017c48859cbf70d30b294559\",\n" +
                "            \"uploadFileName\": \"inBill.xml\",\n" +
                "            \"billInOutDate\": \"2016-09-09 15:40:39\",\n" +
                "            \"operIcName\": \"\",\n" +
                "            \"entSeqNoRecv\": \"\",\n" +
                "            \"entSeqNoSend\": \"320000000000141855\"\n" +
                "        }\n" +
                "    ]\n" +
                "}";

        // Frame 1 of the current thread's stack is this method, so the service called is
        // "uploadInOutBillInfo".
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        String ret = GskClient.getInstance().call(serviceName, inParam);
        System.out.println(ret);
    }

    /**
     * Sends a special bill as a flat object with transport and approval fields. It omits
     * authRefSeqNo, and isSpecially is "0" with empty notes.
     */
    public static void autotollUploadSpecBill() throws Exception {
        String xmlFileContent = FileResourceUtil.readFileByLines("./testData/specBill.xml");
        String base64Content = FileResourceUtil.base64Encode(xmlFileContent.getBytes("UTF-8"));
        String inParam = "{\n" +
                "    \"uKeyCode\": \"" + ukey + "\",\n" +
                "    \"fileContent\": \"" + base64Content + "\",\n" +
                "    \"fileName\": \"specBill.xml\",\n" +
                "    \"billCode\": \"out-06089003-02\",\n" +
                "    \"billType\": \"201\",\n" +
                "    \"drugType\": \"1\",\n" +
                "    \"entIdRecv\": \"0b5e24a4252d408f9b9808d4a12bd103\",\n" +
                "    \"entIdSend\": \"680c50aa8d2f4ee0b990c916b5bc3ae2\",\n" +

                "    \"billInOutDate\": \"2016-09-09 15:40:39\",\n" +
                "    \"trafficker\": \"test\",\n" +
                "    \"escortVoucher\": \"\",\n" +
                "    \"arriveDays\": \"10\",\n" +
                "    \"escort\": \"\",\n" +
                "    \"escortNo\": \"\",\n" +
                "    \"trafficType\": \"5\",\n" +
                "    \"distantType\": \"4\",\n" +
                "    \"isSpecially\": \"0\",\n" +
                "    \"sepciallyNotes\": \"\",\n" +
                "    \"destroyActor\": \"\",\n" +
                "    \"destroyActorCert\": \"\",\n" +
                "    \"destroyChecker\": \"\",\n" +
                "    \"destroyCheckerCert\": \"\",\n" +
                "    \"destroyReasonDes\": \"\"\n" +
                "}";
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        String ret = GskClient.getInstance().call(serviceName, inParam);
        System.out.println(ret);
    }

    public static void uploadRemnant() throws Exception {

        // Remnant upload with empty fileContent and one inline drug row. In uploadFileName, the
        // Java literal "\\\\" puts two backslash characters into the text, which a JSON parser
        // reads back as one, so the value arrives as "D: \in.xml".
        String inParam = "{" +
                "    \"uKeyCode\": \"210154470\"," +
                "    \"authRefSeqNo\": \"\"," +
                "    \"operFlag\": \"2\"," +
                "    \"fileContent\": \"\"," +
                "    \"uploadInBillInfo\": [" +
                "        {" +
                "            \"billCode\": \"321_201503271400\"," +
                "            \"dataType\": \"210\"," +
                "            \"entType\": \"3\"," +
                "            \"drugType\": \"\"," +
                "            \"partnerIdRecv\": \"bc6aa2329f3a412cbd022b1eb13e9fa2\"," +
                "            \"partnerIdSend\": \"00000000000000909518\"," +
                "            \"uploadFileName\": \"D: \\\\in.xml\"," +
                "            \"billInOutDate\": \"2015-01-06 09:08:11\"," +
                "            \"operIcName\": \"\"," +
                "            \"entSeqNoRecv\": \"\"," +
                "            \"entSeqNoSend\": \"320000000000084823\"," +
                "            \"drugInfoList\": [" +
                "                {" +
                "                    \"drugEntBaseInfoId\": \"321_201503271400\"," +
                "                    \"produceBatchNo\": \"333333\"," +
                "                    \"produceDate\": \"2015-08-09\"," +
                "                    \"pkgNum\": \"4\"," +
                "                    \"inoutAmount\": \"2\"" +
                "                }" +
                "            ]" +
                "        }" +
                "    ]" +
                "}";
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        // The service name is fixed as "autotollUploadRemnantBill" instead of the method name, so
        // the serviceName computed above does not decide which service is called.
        String ret = GskClient.getInstance().call("autotollUploadRemnantBill", inParam);
        System.out.println(ret);
    }

    /**
     * Requests page 1 of 5 entries with billType "A" over a one-day window.
     */
    public static void queryStoreInfoFromBillDate() throws Exception {

        String inParam = "{\n" +
                "    \"uKeyCode\": \"" + ukey + "\",\n" +
                "\"beginDate\": \"2015-04-15 00:00:00\",\n" +
                "    \"endDate\": \"2015-04-15 23:59:59\",\n" +
                "    \"curPage\": \"1\",\n" +
                "    \"pageSize\": \"5\",\n" +
                "    \"billType\": \"A\"\n" +
                "}";

        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        String ret = GskClient.getInstance().call(serviceName, inParam);
        System.out.println(ret);
    }

    /**
     * Looks up processing state for one specific billCode within a date range, returning page 1 of
     * 10 with processFlag "A".
     */
    public static void queryBillProcess() throws Exception {

        String inParam = "{\n" +
                "    \"uKeyCode\": \"" + ukey + "\",\n" +
                "    \"billType\": \"A\",\n" +
                "    \"billCode\": \"22015000020_zzy\",\n" +
                "    \"beginDate\": \"2015-04-15 00:00:00\",\n" +
                "    \"endDate\": \"2015-04-16 00:00:00\",\n" +
                "    \"processFlag\": \"A\",\n" +
                "    \"curPage\": \"1\",\n" +
                "    \"pageSize\": \"10\"\n" +
                "}";

        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        String ret = GskClient.getInstance().call(serviceName, inParam);
        System.out.println(ret);
    }

    /**
     * Paged query (page 1, 30 per page) with every filter empty except the date range and
     * orderType 1.
     */
    public static void queryUperEntChkOutInfo() throws Exception {

        String inParam = "{\n" +
                "    \"uKeyCode\": \"" + ukey + "\",\n" +
                "\"billCode\": \"\",\n" +
                "  \"entSendId\": \"\",\n" +
                "  \"prodSeqNo\": \"\",\n" +
                "  \"produceBatchNo\": \"\",\n" +
                "  \"billType\": \"\",\n" +
                "  \"beginDate\": \"2015-04-15 00:00:00\",\n" +
                "  \"endDate\": \"2015-04-15 23:59:59\", \n" +
                "  \"orderby\": \"\",\n" +
                "  \"orderType\": \"1\",\n" +
                "\"curPage\": \"1\",\n" +
                "\"pageSize\": \"30\"\n" +
                "}";

        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        // Called by fixed name because the method name lacks the "List" suffix the service uses,
        // so the stack-frame lookup would give the wrong service.
        String ret = GskClient.getInstance().call("queryUperEntChkOutInfoList", inParam);
        System.out.println(ret);
    }

    /**
     * Looks up one entry by billCode and entSendId; the body ends with a newline, which JSON
     * treats as whitespace.
     */
    public static void queryUperEntChkOutInfoWithCode() throws Exception {

        String inParam = "{\n" +
                "    \"uKeyCode\": \"" + ukey + "\",\n" +
                "\"billCode\": \"201504151348\",\n" +
                "    \"entSendId\": \"00000000000020671806\"\n" +
                "}\n";
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        String ret = GskClient.getInstance().call(serviceName, inParam);
        System.out.println(ret);
    }


    /**
     * Lists partners created within a date range, returning page 1 of 5. This body also carries an
     * empty copCode field, and curPage and pageSize are sent as JSON numbers.
     */
    public static void queryMyEntPartnerList() throws Exception {

        String inParam = "{\n" +
                "    \"uKeyCode\": \"" + ukey + "\",\n" +
                "\"partnerName\":\"\",\n" +
                "\"partnerCustomNo\":\"\",\n" +
                "\"partnerCapitalName\":\"\",\n" +
                "\"partnerSeqNo\":\"\",\n" +
                "\"copCode\":\"\",\n" +
                "\"beginDate\":\"2015-03-20 00:00:00\",\n" +
                "\"endDate\":\"2015-03-22 00:00:00\",\n" +
                "\"curPage\":1,\n" +
                "\"pageSize\":5,\n" +
                "\"orderby\":\"\",\n" +
                " \"orderType\":\"1\"\n" +
                "}";
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        String ret = GskClient.getInstance().call(serviceName, inParam);

        System.out.println(ret);
    }

    /**
     * Fetches a single partner identified by partnerSeqNo.
     */
    public static void queryMyEntPartnerDetail() throws Exception {

        String inParam = "{\n" +
                "    \"uKeyCode\": \"" + ukey + "\",\n" +
                "\"partnerSeqNo\":\"00000000000020671806\"\n" +
                "}\n";
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        String ret = GskClient.getInstance().call(serviceName, inParam);
        System.out.println(ret);
    }

    /**
     * Searches drug products by physicName within a date range, returning page 1 of 5 with
     * orderType 1.
     */
    public static void queryDrugProductList() throws Exception {

        String inParam = "{\n" +
                "    \"uKeyCode\": \"" + ukey + "\",\n" +
                "\"approveNo\": \"\",\n" +
                "    \"physicName\": \"甘草片\",\n" +
                "    \"beginDate\": \"2011-01-10 00:00:00\",\n" +
                "    \"endDate\": \"2011-01-31 23:59:59\",\n" +
                "    \"orderBy\": \"\",\n" +
                "    \"orderType\": \"1\",\n" +
                "    \"curPage\": 1,\n" +
                "    \"pageSize\": 5\n" +
                "}";


        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();

        String ret = GskClient.getInstance().call(serviceName, inParam);
        System.out.println(ret);
    }


    /**
     * Sends a body carrying only uKeyCode, followed by a trailing newline.
     */
    public static void queryMyAuthEntList() throws Exception {

        String inParam = "{ \n" +
                "    \"uKeyCode\": \"" + ukey + "\",\n" +
                "}\n";
        String serviceName = Thread.currentThread().getStackTrace()[1].getMethodName();


        String ret = GskClient.getInstance().call(serviceName, inParam);

        System.out.println(ret);
    }

}
