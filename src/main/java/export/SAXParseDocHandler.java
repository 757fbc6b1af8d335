/*
 * Streams one XML file through SAX and turns each detail element, and optionally each header
 * element, into table rows. Child element names become upper-cased column names, and their trimmed
 * text becomes the values. execute sets the run's parameters, optionally clears the tables, then
 * parses, while the callbacks keep the rows in progress in fields. insert writes only the columns
 * the table really has, and caches each table's column list for the life of the handler.
 */
package export;

import com.artery.db.DBUtil;
import com.artery.db.Database;

import java.io.File;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析下载的xml文件，把每个mxTag（及hzTag）元素的子元素值作为一行写入mxtbname（及hztbname）表。
 * 参数：xmlfname 文件、mxtbname/mxTag 明细表及标签、hztbname/hzTag 汇总表及标签（可无）、
 * keyfield 单据主键（有时先删除同单号的旧数据，明细缺此字段时取汇总的值）、
 * noclear 为false且无keyfield时先清空表。
 */
public class SAXParseDocHandler extends DefaultHandler {

	Database dbc = null;
	String mxtbname, hztbname, mxTag, hzTag, keyfield;
	Map<String, String> hzRow, mxRow;
	/**
	 * Detail rows are held back while a header element is open, because the header key is only
	 * known when that header closes.
	 */
	List<Map<String, String>> mxRows = new ArrayList<Map<String, String>>();
	StringBuilder text = new StringBuilder();
	/**
	 * Upper-cased column names per table, filled on first insert and never refreshed.
	 */
	Map<String, List<String>> columns = new LinkedHashMap<String, List<String>>();

	public void setDatabase(Database dbc) {
		this.dbc = dbc;
	}

	public void execute(JSONObject jo) throws Exception {
		mxtbname = jo.getString("mxtbname");
		mxTag = jo.getString("mxTag");
		hztbname = jo.optString("hztbname");
		hzTag = jo.optString("hzTag");
		keyfield = jo.optString("keyfield");
		hzRow = null;
		mxRow = null;
		mxRows.clear();
		// With a keyfield set, old rows are removed per document key when each header ends,
		// instead of wiping the tables here.
		if (keyfield.length() == 0 && !jo.optBoolean("noclear")) {
			DBUtil.update(dbc, "delete from " + mxtbname);
			if (hztbname.length() > 0)
				DBUtil.update(dbc, "delete from " + hztbname);
		}
		SAXParserFactory.newInstance().newSAXParser().parse(new File(jo.getString("xmlfname")), this);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals(mxTag)) {
			mxRow = new LinkedHashMap<String, String>();
		} else if (hzTag.length() > 0 && qName.equals(hzTag)) {
			hzRow = new LinkedHashMap<String, String>();
		}
		// Text is reset at each start tag, so only the innermost element's text reaches
		// endElement.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		try {
			if (qName.equals(mxTag)) {
				// With no header open, the detail is written at once; inside a header it waits for
				// the header's key.
				if (hzRow == null) {
					insert(mxtbname, mxRow);
				} else {
					mxRows.add(mxRow);
				}
				mxRow = null;
			} else if (hzTag.length() > 0 && qName.equals(hzTag)) {
				// Header children were stored under upper-cased names, so the key is looked up the
				// same way.
				String key = hzRow.get(keyfield.toUpperCase());
				if (keyfield.length() > 0 && key != null) {
					DBUtil.update(dbc, "delete from " + hztbname + " where " + keyfield + " = ?", key);
					DBUtil.update(dbc, "delete from " + mxtbname + " where " + keyfield + " = ?", key);
				}
				insert(hztbname, hzRow);
				for (Map<String, String> row : mxRows) {
					// A detail that already carries its own key value keeps it.
					if (key != null && !row.containsKey(keyfield.toUpperCase()))
						row.put(keyfield.toUpperCase(), key);
					insert(mxtbname, row);
				}
				mxRows.clear();
				hzRow = null;
			} else if (mxRow != null) {
				mxRow.put(qName.toUpperCase(), text.toString().trim());
			} else if (hzRow != null) {
				hzRow.put(qName.toUpperCase(), text.toString().trim());
			}
		} catch (Exception e) {
			// SAX callbacks cannot throw checked exceptions, so database errors are wrapped and
			// end the parse.
			throw new RuntimeException(e);
		}
		text.setLength(0);
	}

	/**
	 * 写入一行，只取表中有的字段
	 */
	private void insert(String tbname, Map<String, String> row) throws Exception {
		List<String> cols = columns.get(tbname);
		if (cols == null) {
			cols = new ArrayList<String>();
			ResultSetMetaData meta = dbc.executeQuery("select top 0 * from " + tbname).getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				cols.add(meta.getColumnName(i).toUpperCase());
			}
			columns.put(tbname, cols);
		}
		StringBuilder flds = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Map.Entry<String, String> e : row.entrySet()) {
			if (!cols.contains(e.getKey()))
				continue;
			flds.append(flds.length() > 0 ? "," : "").append(e.getKey());
			vals.append(vals.length() > 0 ? ",?" : "?");
			args.add(e.getValue());
		}
		if (args.size() > 0)
			DBUtil.update(dbc, "insert into " + tbname + "(" + flds + ") values(" + vals + ")", args.toArray());
	}
}
