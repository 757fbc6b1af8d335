package tj;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import soap.SoapStandIn;

/**
 * 天津药品采购平台 GY_WebService.asmx 的替身（stand-in），/stub/gy/GY_WebService.asmx（命名空间 http://tempuri.org/）。
 * Up 存下文件，Down 取回存下的文件；CreateShpOrderNo、CreateRetOrderNo 以企业（医院）编号加收到的序号作新单号；
 * HelloWorld 应答 Hello World；其余操作应答“操作#序号:第一个参数”。POST /stub/gy/received 列出收到的调用。
 */
public class GyWebServiceServlet extends SoapStandIn {

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	@Override
	protected String answer(String operation, Map<String, String> params, int seq) {
		switch (operation) {
		case "HelloWorld":
			return "Hello World";
		case "Up":
			files.put(params.get("filename"), Base64.getMimeDecoder().decode(params.get("data")));
			return "true";
		case "Down":
			byte[] data = files.get(params.get("filename"));
			return data == null ? "" : Base64.getEncoder().encodeToString(data);
		case "CreateShpOrderNo":
			return params.get("ENTENTERPRISESID") + "-" + seq;
		case "CreateRetOrderNo":
			return params.get("HISHOSPITALID") + "-" + seq;
		case "OrderFeedBack":
		case "NewShipOrder":
		case "ChangeLogisticStatus":
		case "EntCancellationOrder":
		case "OrderRET":
		case "OrderCheck":
		case "ShpOrderCheck":
		case "CheckShpOrderByOrdOrder":
		case "FillInvoiceNo":
		case "EditShpOrder":
		case "ValidateEnt":
			return operation + "#" + seq + ":" + params.values().iterator().next();
		default:
			return null;
		}
	}

	@Override
	protected String response(String operation, String escapedAnswer) {
		return "<" + operation + "Response xmlns=\"http://tempuri.org/\"><" + operation + "Result>" + escapedAnswer + "</"
				+ operation + "Result></" + operation + "Response>";
	}
}
