/*
 * Runs the export for one file: it reads the template and upload folders from configuration,
 * falling back to fixed defaults, and creates the upload folder if needed. It then hands XMLExport
 * a stored-procedure call and tag names for a PACKAGE/ENVELOPINFO/DATAINFO/ROWINFO layout, and
 * returns XMLExport's count.
 */
package dallaRen;

import com.artery.Configuration;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Service {
	public static int getOutData(String time, String now, String fileName, String uuid) throws Exception {
		String templateDir = Configuration.getProperty("dallaRen.templateDir", "D:\\FXCTOOL\\xmlMB\\");
		String uploadDir = Configuration.getProperty("dallaRen.uploadDir", "D:\\FXCTOOL\\csClient\\XmlUp_P\\f1\\");
		new File(uploadDir).mkdirs();
		XMLExport xmlExport = new XMLExport();
		String sql = "{call jlyy_yjzs('out','"+quote(time)+"','"+quote(now)+"','"+quote(fileName)+"','"+quote(uuid)+"')}";
		System.out.println(sql);
		JSONObject param = new JSONObject();
		JSONArray billno = new JSONArray();
		param.put("sql",sql);
		param.put("xmlfname", templateDir + "k_in_20190201171102_1309000001#1.xml");
		param.put("outfname", uploadDir + fileName);
		param.put("masterTag", "ENVELOPINFO");
		param.put("mastersTag", "PACKAGE");
		param.put("detailTag", "ROWINFO");	
		param.put("detailsTag", "DATAINFO");
		param.put("billnos", billno);
		param.put("billnofield", "billno");	
		param.put("type", 0);
		param.put("isHz", 0);
		param.put("backsql", "");
		int count = xmlExport.execute(param);
		return count;
	}

	/**
	 * Doubles each single quote so a value stays inside its quoted literal in the call string,
	 * e.g. a'b becomes a''b; null passes through and is concatenated as the text null.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
