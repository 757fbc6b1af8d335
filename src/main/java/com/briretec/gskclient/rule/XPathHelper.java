/*
 * Parses an XML string into a DOM document once per instance and then answers XPath queries
 * against it. A static block sets up one shared DocumentBuilderFactory with validation, external
 * entities, external DTD loading, XInclude and entity expansion turned off, and one shared
 * XPathFactory. Each instance takes its own XPath object and builder from these. Parse errors are
 * printed, not rethrown.
 */
package com.briretec.gskclient.rule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XPathHelper {
	
	private XPath xpath;

	private Document doc;

	private static XPathFactory factory;
	private static DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

	static {
		dbf.setValidating(false);
		// do not resolve external entities or DTDs of the parsed content
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// setFeature throws when the parser does not support a feature; the error is only
			// printed, and the settings after this block still apply.
			e.printStackTrace();
		}
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		factory = XPathFactory.newInstance();
	}

	private XPathHelper() {
	}

	public XPathHelper(String xmlContent) {
		xpath = factory.newXPath();
		try {
			DocumentBuilder builder = dbf.newDocumentBuilder();
			// The string is encoded as UTF-8 bytes before parsing.
			doc = builder.parse(new ByteArrayInputStream(xmlContent.getBytes("UTF-8")));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first matching node in document order, or null when nothing matches.
	 */
	public Node getNode(String query) throws XPathExpressionException {
		return (Node) xpath.evaluate(query, doc, XPathConstants.NODE);
	}

	public NodeList getNodeList(String query) throws XPathExpressionException {
		return (NodeList) xpath.evaluate(query, doc, XPathConstants.NODESET);
	}

}
