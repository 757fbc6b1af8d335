/*
 * Builds a registry of service objects from the classpath resource /interface.xml when the class
 * is first loaded. Each child of the root element supplies id, class and method attributes. The
 * class is instantiated through its no-argument constructor and wrapped in a Bean together with
 * the method name, and getBean later looks that Bean up by id. Calling loadBeanXml again re-reads
 * the file and replaces entries with new instances, but it never removes existing ones.
 */
package com.briretec.gskclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class BeanInit {
	/**
	 * All callers share this map, and a repeated id in the XML overwrites the earlier entry.
	 */
	private static ConcurrentHashMap<String, Bean> beanMap = new ConcurrentHashMap<String, Bean>();
	
	static {
		// Runs once when the class loads, so getBean works without an explicit load call. An
		// unchecked exception here, such as the empty-id NullPointerException, surfaces as a class
		// initialization error.
		loadBeanXml();
	}
	/**
	 * 加载bean xml文件
	 */
	public static void loadBeanXml() {
		SAXReader reader = new SAXReader();
		InputStream in = null;
		try {
			in = BeanInit.class.getResourceAsStream("/interface.xml");
			if (in == null) {
				throw new FileNotFoundException("/interface.xml");
			}
			Document document = reader.read(in);
			Element root = document.getRootElement();
			for (Iterator it = root.elementIterator(); it.hasNext();) {
				Element element = (Element) it.next();
				Attribute idAttr = element.attribute("id");
				String id = idAttr.getText();
				if (id == null || "".equals(id)) {
					throw new NullPointerException("id  is null");
				}
				Attribute classAttr = element.attribute("class");
				Class className = null;
				try {
					String name = classAttr.getText();
					if (name == null || "".equals(name)) {
						throw new NullPointerException("className  is null");
					}
					className = Class.forName(name);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					// An unknown class skips only this element, and the remaining elements still
					// load.
					continue;
				}
				Attribute methodAttr = element.attribute("method");
				String methodName = methodAttr.getText();
				if (methodName == null || "".equals(methodName)) {
					throw new NullPointerException("methodName  is null");
				}
				creatBean(className, id, methodName);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 创建bean
	 */
	private static void creatBean(Class<?> className, String id,String methodName) {
		try {
			Bean bean = new Bean();
			// If instantiation throws, the put below is never reached, so getBean returns null for
			// this id.
			bean.setObject(className.newInstance());
			bean.setMethodName(methodName);
			bean.setId(id);
			beanMap.put(id, bean);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得接口对应的业务类
	 */
	public static Bean getBean(String id) {
		if (id == null || "".equals(id)) {
			throw new NullPointerException("id is null");
		}
		return beanMap.get(id);
	}

	public static void main(String[] args) {

		loadBeanXml();
	}
}
