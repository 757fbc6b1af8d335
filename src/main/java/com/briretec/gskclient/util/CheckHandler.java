/*
 * SAX callback handler that builds two collections from one XML document at once. Each start of
 * the element named by the constructor argument, or of a Data element, begins a fresh map of
 * attributes and element text, and closing the named element appends that map to list. Attributes
 * also fill one shared CheckDateBean: before an ID attribute is seen, Name and MainAction set
 * fields and other attributes go into datemap; afterwards, Actor, ToCorpID, ActDate and
 * CorpOrderID set fields and Code copies them into datemap. startDocument must run first, because
 * it creates the lists.
 */
package com.briretec.gskclient.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CheckHandler extends DefaultHandler {
	private Map<String, String> map = null;
	private List<Map<String, String>> list = null;
	String currentTag = null;
	String currentValue = null;
	String nodeName = null;
	CheckDateBean checkDateBean = new CheckDateBean();
	private Map<String, String> datemap = null;
	private List<Map<String, String>> datelist = null;

	public CheckHandler(String node) {
		nodeName = node;
	}

	public List<Map<String, String>> getList() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		System.out.println("--startDocument()--");
		// The lists exist only from here on, so getList returns null before parsing starts.
		list = new ArrayList<Map<String, String>>();
		datelist = new ArrayList<Map<String, String>>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		System.out.println("--startElement()--" + qName);
		if (qName.equals(nodeName)) {
			map = new HashMap<String, String>();
		}
		if (qName.equals("Data")) {
			map = new HashMap<String, String>();
		}
		// Replaced on every start tag, so the map added when a Data element closes is the one
		// created by the last start tag inside it.
		datemap = new HashMap<String, String>();

		if (attributes != null && map != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				System.out.println("--getValue--" + attributes.getQName(i)
						+ "====" + attributes.getValue(i));
				map.put(attributes.getQName(i), attributes.getValue(i));

				if ("Name".equals(attributes.getQName(i))) {
					System.out.println("+____---++++" + attributes.getQName(i)
							+ attributes.getValue(i));
					checkDateBean.setName(attributes.getValue(i));
				}
				if ("ID".equals(attributes.getQName(i))) {
					System.out.println("+____---+ID+" + attributes.getQName(i)
							+ attributes.getValue(i));
					checkDateBean.setId(attributes.getValue(i));
					checkDateBean.setMainAction(attributes.getValue(i));
				}

				// Tested for each attribute, so within one element the attributes after ID already
				// take the second branch; with ID="7" Actor="a", Actor sets actor.
				if ("".equals(checkDateBean.getId())
						|| checkDateBean.getId() == null) {
					if ("Name".equals(attributes.getQName(i))) {
						System.out.println("+____---++++"
								+ attributes.getQName(i) + attributes.getValue(i));
						checkDateBean.setName(attributes.getValue(i));
					} else if ("MainAction".equals(attributes.getQName(i))) {
						checkDateBean.setMainAction(attributes.getValue(i));
					} else {
						System.out.println(" Tester测试====" + attributes.getQName(i));
						datemap.put(attributes.getQName(i),
								attributes.getValue(i));
					}
				} else {
					System.out
							.println("+_Tester--++++" + attributes.getQName(i));
					if ("Actor".equals(attributes.getQName(i))) {
						checkDateBean.setActor(attributes.getValue(i));
					} else if ("ToCorpID".equals(attributes.getQName(i))) {
						checkDateBean.setToCorpID(attributes.getValue(i));
					} else if ("ActDate".equals(attributes.getQName(i))) {
						checkDateBean.setActDate(attributes.getValue(i));
					} else if ("CorpOrderID".equals(attributes.getQName(i))) {
						checkDateBean.setCorpOrderID(attributes.getValue(i));
					} else if ("Code".equals(attributes.getQName(i))) {
						System.out.println("+_Tester222222COde--++++"
								+ attributes.getQName(i));
						// Values not seen yet are stored as null, which HashMap accepts.
						datemap.put("CorpOrderID", checkDateBean
								.getCorpOrderID());
						datemap.put("ActDate", checkDateBean.getActDate());
						datemap.put("ToCorpID", checkDateBean.getToCorpID());
						datemap.put(attributes.getQName(i),
								attributes.getValue(i));
					}
				}
			}
		}
		currentTag = qName;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		System.out.println("--characters()--");

		// Only the first text chunk after a start tag is kept, because currentTag is cleared below
		// even for blank chunks; in <A>\n<B>x</B>, A gets no text and B gets x.
		if (currentTag != null && map != null) {
			currentValue = new String(ch, start, length);
			if (currentValue != null && !currentValue.trim().equals("")
					&& !currentValue.trim().equals("\n")) {
				map.put(currentTag, currentValue);
				System.out.println("-----" + currentTag + " " + currentValue);
			}
			currentTag = null;
			currentValue = null;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		System.out.println("--endElement()--" + qName);
		if (qName.equals("Data")) {
			datelist.add(datemap);
		}
		checkDateBean.setListDates(datelist);
		if (qName.equals(nodeName)) {
			// Adds whichever map was created last, so a Data child's map takes the place of the
			// named element's own attributes and text.
			list.add(map);
			datemap = null;
			map = null;
		}

	}

	@Override
	public void endDocument() throws SAXException {
		System.out.println("--endDocument()--");
		super.endDocument();
	}

	/**
	 * startDocument does not reset this bean, so a second parse with the same handler keeps the
	 * first parse's fields wherever it does not overwrite them, unless a new bean is set.
	 */
	public CheckDateBean getCheckDateBean() {
		return checkDateBean;
	}

	public void setCheckDateBean(CheckDateBean checkDateBean) {
		this.checkDateBean = checkDateBean;
	}

}
