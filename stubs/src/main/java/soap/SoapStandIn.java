package soap;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * SOAP 1.1 document/literal 服务替身（stand-in）的共用部分：POST 的信封中 Body 下第一个元素为操作，
 * 其子元素为参数（按名称）；每次调用记下（操作、参数），由子类作答，包成 &lt;操作Response&gt; 应答；
 * 子类不认识的操作应答 SOAP Fault。POST …/received 以 json 数组列出收到的调用。
 */
public abstract class SoapStandIn extends HttpServlet {

	protected final JSONArray received = new JSONArray();

	/** 应答内容（文本），不认识的操作返回 null */
	protected abstract String answer(String operation, Map<String, String> params, int seq);

	/** 应答元素：&lt;操作Response&gt;…&lt;/操作Response&gt; */
	protected abstract String response(String operation, String escapedAnswer);

	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if ("/received".equals(request.getPathInfo())) {
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(received.toJSONString());
			return;
		}
		String operation;
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(request.getInputStream()).getDocumentElement();
			// Body is found by local name in any namespace, and neither the envelope namespace nor
			// mustUnderstand headers are checked, unlike SOAP 1.1, which calls for VersionMismatch
			// and MustUnderstand faults.
			Element call = firstElement(firstElement(envelope, "Body"), null);
			operation = call.getLocalName();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getLocalName(), n.getTextContent());
				}
			}
		} catch (Exception e) {
			fault(response, "无法解析请求：" + e);
			return;
		}
		JSONObject record = new JSONObject(true);
		record.put("operation", operation);
		record.put("params", params);
		received.add(record);
		String answer = answer(operation, params, received.size());
		if (answer == null) {
			fault(response, "无此操作 " + operation);
			return;
		}
		write(response, HttpServletResponse.SC_OK, response(operation, escape(answer)));
	}

	private static Element firstElement(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("缺少元素 " + localName);
	}

	private static void fault(HttpServletResponse response, String message) throws IOException {
		write(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
				"<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message) + "</faultstring></soap:Fault>");
	}

	private static void write(HttpServletResponse response, int status, String body) throws IOException {
		response.setStatus(status);
		response.setContentType("text/xml;charset=UTF-8");
		response.getWriter().write("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>");
	}

	protected static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
