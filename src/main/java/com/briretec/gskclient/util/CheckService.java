/*
 * Parses check-data XML through CheckHandler and validates the resulting CheckDateBean against
 * business rules. ReadXMLReturnBean turns an XML string into a bean whose checkflag records
 * whether parsing succeeded. The check methods then test the record type, user type, main action
 * and the per-record maps returned by getListDates. A record type can arrive either as a numeric
 * code or as a name, so most checks first call isNumeric and translate with typeStringToNum or
 * typeNumToString before comparing.
 */
package com.briretec.gskclient.util;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class CheckService {

	/**
	 * Parses the document at the given URI with a handler for "Event" nodes and returns the
	 * handler's list of field maps, or null if any step throws.
	 */
	public static List<Map<String, String>> ReadXML(String uri, String NodeName) {
		List<Map<String, String>> list = null;
		try {
			// 获得SAXParserFactory解析工厂的实例
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// 禁止外部实体
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 获得SAXParser解析器
			SAXParser parser = parserFactory.newSAXParser();
			// 获得Handler处理器的实例
			CheckHandler myhandler = new CheckHandler("Event");

			parser.parse(uri, myhandler);

			list = myhandler.getList();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;

	}
	/**
	 * Despite its name, uri holds the XML text itself, which is read through a StringReader.
	 * NodeName "4" selects the "Event" handler and any other value selects "Events". No exception
	 * escapes: any failure, including a null bean from the handler, yields a new bean with
	 * checkflag false and the exception message.
	 */
	public static CheckDateBean ReadXMLReturnBean(String uri, String NodeName) {
		CheckDateBean ch=null;
		try {
			String xmlstring=uri;
			// 获得SAXParserFactory解析工厂的实例
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// 禁止外部实体
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 获得SAXParser解析器
			SAXParser parser = parserFactory.newSAXParser();
			// 获得Handler处理器的实例
			CheckHandler myhandler;
			if("4".equals(NodeName)){
				myhandler = new CheckHandler("Event");
			}else{
				myhandler = new CheckHandler("Events");	
			}
			parser.parse(new InputSource(new StringReader(xmlstring)),myhandler);
			ch = myhandler.getCheckDateBean();
			ch.setCheckflag(true);
		} catch (Exception e) {
			ch = new CheckDateBean();
			ch.setCheckflag(false);
			ch.setMessage(e.getMessage());
			e.printStackTrace();
		}
		return ch;

	}
	/**
	 * Returns true when the bean's type and dateType name the same type in either form. For
	 * example, name "201" and dateType "SalesWareHouseOut" match because the latter maps to "201".
	 * Unknown names map to "0".
	 */
	public boolean checkDataType(CheckDateBean checkBean, String dateType) {

		String name = checkBean.getName();
		if (isNumeric(name) == true) {
			if (isNumeric(dateType) == true) {
				if (name.equals(dateType)) {
					return true;
				}
			} else {
				String typenum = typeStringToNum(dateType);
				if (name.equals(typenum)) {
					return true;
				}
			}

		} else {
			if (isNumeric(dateType) == true) {
				String typeString = typeNumToString(dateType);
				if (name.equals(typeString)) {
					return true;
				}
			} else {
				if (name.equals(dateType)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * User types "1", "2", "4" and "5" each allow only the codes in their own list, and any other
	 * user type returns true. A name that is not a known type becomes "0", which no list contains.
	 */
	public boolean checkDataTypeWithUserType(CheckDateBean checkBean,
			String usertype) {
		String datetype = checkBean.getName();
		if (isNumeric(datetype) == true) {
			// Wrapping the code in commas makes indexOf match whole codes only, so "10" becomes
			// ",10," and does not match inside ",103,...".
			datetype = "," + datetype + ",";
			if ("1".equals(usertype)) {
				if (",103,201,102,101,104,202,203,204,205,206,207,210,321,106,"
						.indexOf(datetype) != -1)
					return true;
				else {
					return false;
				}
			} else if ("2".equals(usertype)) {
				if (",103,102,104,106,201,202,203,204,205,206,207,210,"
						.indexOf(datetype) != -1)
					return true;
				else {
					return false;
				}
			} else if ("4".equals(usertype)) {
				if (",102,103,210,206,205,202,209,321,107,".indexOf(datetype) != -1)
					return true;
				else {
					return false;
				}
			} else if ("5".equals(usertype)) {
				if (",103,201,102,104,202,203,205,206,207,210,106,"
						.indexOf(datetype) != -1)
					return true;
				else {
					return false;
				}
			}
		} else {
			datetype = "," + this.typeStringToNum(checkBean.getName()) + ",";
			if ("1".equals(usertype)) {
				if (",103,201,102,101,104,202,203,204,205,206,207,210,321,106,"
						.indexOf(datetype) != -1)
					return true;
				else {
					return false;
				}
			} else if ("2".equals(usertype)) {
				if (",103,201,102,104,202,203,205,206,207,210,106,204,"
						.indexOf(datetype) != -1)
					return true;
				else {
					return false;
				}
			} else if ("4".equals(usertype)) {
				if (",102,103,210,206,205,202,209,321,107,".indexOf(datetype) != -1)
					return true;
				else {
					return false;
				}
			} else if ("5".equals(usertype)) {
				if (",103,201,102,104,202,203,205,206,207,210,106,"
						.indexOf(datetype) != -1)
					return true;
				else {
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * Only type 321 is constrained, and every non-null record of that type must have a non-empty
	 * ToCorpID. A missing key gives null, which passes, and all other types return true.
	 */
	public boolean checkRemnantStoreOutWithDataType(CheckDateBean checkBean) {
		if (isNumeric(checkBean.getName()) == true) {
			if ("321".equals(checkBean.getName())) {
				List<Map<String, String>> list = checkBean.getListDates();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null) {

						String touser = list.get(i).get("ToCorpID");
						if ("".equals(touser)) {
							return false;
						}
					}
				}
				return true;

			} else {
				return true;
			}
		} else {
			String datetype = this.typeStringToNum(checkBean.getName());
			if ("321".equals(datetype)) {
				List<Map<String, String>> list = checkBean.getListDates();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null) {

						String touser = list.get(i).get("ToCorpID");
						if ("".equals(touser)) {
							return false;
						}
					}
				}
				return true;

			} else {
				return true;
			}
		}
	}

	/**
	 * Builds a type name and checks that it ends with the MainAction. Codes are turned into names
	 * first, and types 106 and 210 get an extra suffix, so "210" becomes
	 * "RemnantStoreOutWareHouseOut".
	 */
	public boolean checkNameWithMainAction(CheckDateBean checkBean) {
		// MainAction 字母顺序 Name数字顺序 需要对照类型表
		String name = "";
		if (isNumeric(checkBean.getName()) == true) {
			if ("106".equals(checkBean.getName())) {
				name = typeNumToString(checkBean.getName()) + "WareHouseIn";

			} else if ("210".equals(checkBean.getName())) {
				name = typeNumToString(checkBean.getName()) + "WareHouseOut";
			} else {
				name = typeNumToString(checkBean.getName());
			}
		} else {
			if ("106".equals(typeStringToNum(checkBean.getName()))) {
				name = checkBean.getName() + "WareHouseIn";
			} else if ("210".equals(typeStringToNum(checkBean.getName()))) {
				name = checkBean.getName() + "WareHouseOut";
			} else {
				name = checkBean.getName();
			}
		}
		System.out.println("33333" + name);
		String mainaciotn = checkBean.getMainAction();
		// StockOut and StockIn act as aliases that require the name to end in "WareHouseOut" or
		// "WareHouseIn". For example, "201" (SalesWareHouseOut) passes with StockOut.
		if ("StockOut".equals(mainaciotn) || "StockIn".equals(mainaciotn)) {
			if ("StockOut".equals(mainaciotn)) {
				System.out.println("1");
				mainaciotn = "WareHouseOut";
				if (name.endsWith("WareHouseOut")) {
					System.out.println("3");
					return true;
				} else {
					System.out.println("2");
					return false;
				}
			} else if ("StockIn".equals(mainaciotn)) {
				mainaciotn = "WareHouseIn";
				if (name.endsWith("WareHouseIn")) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			// Any other action must appear literally as a suffix of the name.
			if (name.endsWith(mainaciotn)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Compares each non-null record with every later one and returns false at the first pair
	 * sharing a Code. Empty and single-record lists pass.
	 */
	public boolean checkDataCode(CheckDateBean checkBean) {
		List<Map<String, String>> list = checkBean.getListDates();
		for (int i = 0; i < list.size() - 1; i++) {
			if (list.get(i) != null) {
				String codecheck = list.get(i).get("Code");
				for (int j = i + 1; j < list.size(); j++) {
					if (list.get(j) != null) {
						String checkcode = list.get(j).get("Code");
						if (!codecheck.equals(checkcode)) {
						} else {
							System.out.println(codecheck + "======" + checkcode);
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Unlike checkDataCode, this requires every record to carry the same CorpOrderID, and the
	 * first differing pair returns false.
	 */
	public boolean checkCorpOrderId(CheckDateBean checkBean) {
		List<Map<String, String>> list = checkBean.getListDates();
		for (int i = 0; i < list.size() - 1; i++) {
			String codecheck = list.get(i).get("CorpOrderID");
			for (int j = i + 1; j < list.size(); j++) {
				String checkcode = list.get(j).get("CorpOrderID");
				if (!codecheck.equals(checkcode)) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Each ActDate must parse with the pattern, in which hh is the 1-12 hour field, and all
	 * ActDate values must be equal. With a single record the loops never run, so its date is not
	 * parsed.
	 */
	public boolean checkActDate(CheckDateBean checkBean) {
		List<Map<String, String>> list = checkBean.getListDates();
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		for (int i = 0; i < list.size() - 1; i++) {
			String codecheck = list.get(i).get("ActDate");
			try{
				fm.parse(codecheck);
			}catch(Exception e){
				return false;
			}
			for (int j = i + 1; j < list.size(); j++) {
				String checkcode = list.get(j).get("ActDate");
				try{
					fm.parse(checkcode);
				}
				catch(Exception e){
					return false;
				}
				if (!codecheck.equals(checkcode)) {
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Prints each character while scanning. An empty string returns true because the loop never
	 * runs, and Character.isDigit also accepts non-ASCII digits.
	 */
	public static boolean isNumeric(String str) {
		for (int i = 0; i < str.length(); i++) {
			System.out.println(str.charAt(i));
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps type names to numeric codes, and any unrecognised or null name returns "0".
	 */
	public static String typeStringToNum(String typeString) {
		if ("ReturnWareHouseIn".equals(typeString)) {
			return "103";
		} else if ("SalesWareHouseOut".equals(typeString)) {
			return "201";
		} else if ("PurchaseWareHouseIn".equals(typeString)) {
			return "102";
		} else if ("ProduceWareHouseIn".equals(typeString)) {
			return "101";
		} else if ("AllocateWareHouseIn".equals(typeString)) {
			return "104";
		} else if ("ReturnWareHouseOut".equals(typeString)) {
			return "202";
		} else if ("AllocateWareHouseOut".equals(typeString)) {
			return "203";
		} else if ("ReworkWareHouseOut".equals(typeString)) {
			return "204";
		} else if ("DestoryWareHouseOut".equals(typeString)) {
			return "205";
		} else if ("CheckWareHouseOut".equals(typeString)) {
			return "206";
		} else if ("DirectAllocateWareHouseOut".equals(typeString)) {
			return "207";
		} else if ("RemnantStoreOut".equals(typeString)) {
			return "210";
		} else if ("RetailWareHouseOut".equals(typeString)) {
			return "321";
		} else if ("RemnantStoreIn".equals(typeString)) {
			return "106";
		} else if ("WholesaleWareHouseOut".equals(typeString)) {
			return "209";
		} else if ("RetailWareHouseOut".equals(typeString)) {
			return "321";
		} else if ("CodeCheckOut".equals(typeString)) {
			return "324";
		} else if ("WholesaleWareHouseIn".equals(typeString)) {
			return "107";
		} else {
			return "0";
		}
	}

	/**
	 * Performs the inverse of typeStringToNum, and unknown codes likewise return "0".
	 */
	public static String typeNumToString(String typeString) {
		if ("103".equals(typeString)) {
			return "ReturnWareHouseIn";
		} else if ("201".equals(typeString)) {
			return "SalesWareHouseOut";
		} else if ("102".equals(typeString)) {
			return "PurchaseWareHouseIn";
		} else if ("101".equals(typeString)) {
			return "ProduceWareHouseIn";
		} else if ("104".equals(typeString)) {
			return "AllocateWareHouseIn";
		} else if ("202".equals(typeString)) {
			return "ReturnWareHouseOut";
		} else if ("203".equals(typeString)) {
			return "AllocateWareHouseOut";
		} else if ("204".equals(typeString)) {
			return "ReworkWareHouseOut";
		} else if ("205".equals(typeString)) {
			return "DestoryWareHouseOut";
		} else if ("206".equals(typeString)) {
			return "CheckWareHouseOut";
		} else if ("207".equals(typeString)) {
			return "DirectAllocateWareHouseOut";
		} else if ("210".equals(typeString)) {
			return "RemnantStoreOut";
		} else if ("321".equals(typeString)) {
			return "RetailWareHouseOut";
		} else if ("106".equals(typeString)) {
			return "RemnantStoreIn";
		} else if ("209".equals(typeString)) {
			return "WholesaleWareHouseOut";
		} else if ("321".equals(typeString)) {
			return "RetailWareHouseOut";
		} else if ("324".equals(typeString)) {
			return "CodeCheckOut";
		} else if ("107".equals(typeString)) {
			return "WholesaleWareHouseIn";
		} else {
			return "0";
		}
	}
}
