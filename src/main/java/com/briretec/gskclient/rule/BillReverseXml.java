/*
 * Overwrites every ActDate attribute in a bill XML with the given date and reserializes the
 * document as UTF-8 text.
 */
package com.briretec.gskclient.rule;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.NodeList;

/**
 * 单据xml回写：把交易时间写回单据各处的 ActDate
 */
public class BillReverseXml {

	public static String getBillXml(String xmlContent, String billInOutDate) throws Exception {
		NodeList actDates = new XPathHelper(xmlContent).getNodeList("//@ActDate");
		// With no ActDate anywhere, the input string is returned untouched, not reserialized.
		if (actDates == null || actDates.getLength() == 0) {
			return xmlContent;
		}
		for (int i = 0; i < actDates.getLength(); i++) {
			actDates.item(i).setNodeValue(billInOutDate);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty("encoding", "UTF-8");
		StringWriter writer = new StringWriter();
		// The document is reached through the first matched attribute, since every match comes
		// from the same parsed document.
		transformer.transform(new DOMSource(actDates.item(0).getOwnerDocument()), new StreamResult(writer));
		return writer.toString();
	}
}
