/*
 * Reads one fixed XML file and prints how many ENVELOPINFO elements sit under OBJECT/PACKAGE and
 * how many ROWINFO rows sit under its DATAINFO, matching the tags Service passes to XMLExport.
 */
package dallaRen;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Test {

	public static void main(String[] args) throws Exception{
		File file = new File("E:/k_init_20190605163326_1301000324#1.xml");
		SAXReader reader = new SAXReader();
		Document doc = reader.read(file);
		Element root = doc.getRootElement();
		int a = root.element("OBJECT").element("PACKAGE").elements("ENVELOPINFO").size();
		int b = root.element("OBJECT").element("PACKAGE").element("DATAINFO").elements("ROWINFO").size();
		System.out.println(a);
		System.out.println(b);
	}
}
