/*
 * Fills an XML template with database rows and writes the result to a file. execute copies its
 * JSON parameters into fields. readXML then finds the masters, master, details and detail elements
 * by tag, keeps blank copies of them and detaches the template root's children. porcessData runs
 * the query through openData and builds elements from those copies, with setElementValue matching
 * column labels to attribute and leaf names. Afterwards back runs the optional follow-up statement
 * and the connection is closed. The fields carry state between these steps, so they must run in
 * this order on one instance.
 */
package dallaRen;

import com.artery.db.Database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.List;

import org.apache.axis.utils.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.json.JSONArray;
import org.json.JSONObject;

public class XMLExport {
	
	/**
	 * When false, the first row creates the master and details elements and flag turns true; later
	 * rows only add detail elements.
	 */
	boolean flag;
	String sql;
	String backsql;
	String xmlfname;
	String outfname;
	int type;
	/**
	 * Elements found in the template tree; mastersElement is left null when mastersTag is empty or
	 * not found.
	 */
	Element root,masterElement,mastersElement,detailElement,detailsElement;
	/**
	 * Copies taken in readXML and cloned again per use; the details copy and the masters copy are
	 * stripped of their child elements.
	 */
	Element masterElementCopy,mastersElementCopy,detailElementCopy,detailsElementCopy;
	String masterTag,mastersTag,detailTag,detailsTag;
	ResultSet dataResultSet;
	ResultSetMetaData dataMetaData;
	JSONArray billnos;
	/**
	 * Zero-based index of the billnofield column, set in openData; it stays 0 when no column label
	 * matches.
	 */
	int billnoidx;
	String billnofield;
	
	private void readXML() throws Exception {
		File xmlf = new File(xmlfname);
		if (!xmlf.exists())
			throw new Exception("" + xmlfname + "不存在，请检查！");
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = reader.read(xmlf);
		String xmldoc = doc.asXML();
		// strip XML comments from the template
		xmldoc = xmldoc.replaceAll("(?s)<\\!\\-\\-.+?\\-\\->", "");
		// The comment-free text is parsed again, with external entities and DTD loading still off,
		// so the working tree holds no comment nodes.
		doc = reader.read(new StringReader(xmldoc));
		root = doc.getRootElement();
		if (StringUtils.isEmpty(this.mastersTag)) {
			mastersElement = null;
		} else {
			if (!root.getName().equals(this.mastersTag)) {
				// descend along the first child until the masters tag is found
				List<Element> eles = root.elements();
				int count = eles.size();
				// Only the first child is followed at each level; if nothing on that path matches,
				// the loop ends at a leaf without assigning mastersElement.
				while (count > 0) {
					Element e = eles.get(0);
					String name = e.getName();
					if(this.mastersTag.equals(name)){
						mastersElement=e;
						break;
					}
					eles = eles.get(0).elements();
					count = eles.size();
				}
			}else{
				mastersElement=root;
			}
		}
		Element element = mastersElement==null?root:mastersElement;
		if (element.getName().equals(this.masterTag))
			masterElement = element;
		else {
			masterElement = element.element(this.masterTag);
			if (masterElement == null)
				throw new Exception("" + this.masterTag + "指定错误！");
		}
		// Type 0 looks for the details container under masters, type 1 under master; any other
		// type leaves detailsElement as it was, which is null on a fresh instance and then throws.
		if (this.type == 0)
			detailsElement = mastersElement.element(detailsTag);
		else if (this.type == 1) {
			detailsElement = masterElement.element(detailsTag);
		}
		if (detailsElement == null)
			throw new Exception("" + this.detailsTag + "指定错误！");
		detailElement = detailsElement.element(this.detailTag);
		if (detailElement == null)
			throw new Exception("" + this.detailTag + "指定错误！");
		detailElementCopy = (Element)detailElement.createCopy();
		detailsElementCopy = (Element)detailsElement.createCopy();
		masterElementCopy = (Element)masterElement.createCopy();
		if(mastersElement!=null)
			mastersElementCopy = (Element)mastersElement.createCopy();
		// The details copy is emptied so it serves as a bare container that porcessData fills with
		// one detail per row.
		List<Element> detailsElements =detailsElementCopy.elements();
		for(int i=detailsElements.size()-1;i>=0;i--){
			detailsElementCopy.remove(detailsElements.get(i));
		}
		// The masters copy drops its details child and, when mastersTag is set, every other child
		// too, leaving an empty envelope for the generated master and details.
		if(mastersElementCopy!=null){
			Element tmpElm = mastersElementCopy.element(detailsTag);
			mastersElementCopy.remove(tmpElm);
		}
		if (!StringUtils.isEmpty(this.mastersTag)&&mastersElementCopy!=null) {
			for(int i=mastersElementCopy.elements().size()-1;i>=0;i--){
				mastersElementCopy.remove((Element)mastersElementCopy.elements().get(i));
			}
		}
		// Detaching root's child elements prepares root as the parent that porcessData appends
		// generated content to.
		List<Element> roots = root.elements();
		for(int i=0;i<roots.size();i++){
			root.remove(roots.get(i));
		}
	}
	/**
	 * Options missing from the JSON object come back as empty strings, 0, false or null from the
	 * opt getters, so an empty mastersTag means no masters level.
	 */
	public int execute(JSONObject jo) throws Exception{
		this.sql = jo.optString("sql");
		this.xmlfname = jo.optString("xmlfname");
		this.outfname = jo.optString("outfname");
		this.masterTag = jo.optString("masterTag");
		this.mastersTag = jo.optString("mastersTag");
		this.detailTag = jo.optString("detailTag");
		this.detailsTag = jo.optString("detailsTag");
		this.billnos = jo.optJSONArray("billnos");
		this.billnofield = jo.optString("billnofield");
		this.backsql = jo.optString("backsql");
		this.type = jo.optInt("type");
		this.flag = jo.optBoolean("flag");
		Document doc = null;
		JSONObject data = parseXML();
		Element root = (Element)data.opt("root");
		// count starts at 1 in porcessData and rises by one per row, so 1 means the query returned
		// nothing and three rows give 4, which is the value returned.
		int count = data.getInt("count");
		// no rows were read
		if(count==1){
			return 0;
		}
		else
		doc = DocumentHelper.parseText(root.asXML());
		FileOutputStream fos = new FileOutputStream(outfname);
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(fos, format);
		writer.write(doc);
		writer.close();
		return count;
	}
	/**
	 * readXML must run first because porcessData clones its copies; the finally blocks run back
	 * even when processing throws, and close the connection even when back throws.
	 */
	private JSONObject parseXML() throws Exception {
		readXML();
		Database dbc = new Database();
		try{
			JSONObject data = porcessData(dbc);
			return data;
		} finally {
			try{
				this.back(dbc);
			}finally{
				dbc.close();
			}
		}
	}
	
	/**
	 * Runs backsql once per billno, binding that billno at index 0; with an empty backsql nothing
	 * is executed.
	 */
	private void back(Database dbc) throws Exception{
		if (!StringUtils.isEmpty(this.backsql)) {
			dbc.prepareStatement(this.backsql);
			for (int i = 0; i < this.billnos.length(); i++) {
				dbc.setString(0, this.billnos.getString(i));
				dbc.executeUpdate();
			}
		}
	}
	
	/**
	 * The :billnos placeholder becomes one ? per billno, bound in order, so three billnos turn IN
	 * (:billnos) into IN (?,?,?); with none it becomes '' and nothing is bound.
	 */
	public void openData(Database dbc) throws Exception {
		String billnosParams = parseSQLParams(dbc);
		this.sql = this.sql.replaceAll(":billnos", billnosParams);
		dbc.prepareStatement(this.sql);
		for (int i = 0; this.billnos != null && i < this.billnos.length(); i++) {
			dbc.setString(i, billnos.getString(i));
		}
		this.dataResultSet = dbc.executeQuery();
		this.dataMetaData = this.dataResultSet.getMetaData();
		// Column labels are compared with billnofield ignoring case, and the first match sets
		// billnoidx.
		for (int i = 0; i < this.dataMetaData.getColumnCount(); i++) {
			String fieldName = this.dataMetaData.getColumnLabel(i + 1);
			if (this.billnofield.toUpperCase().equals(fieldName.toUpperCase())) {
				this.billnoidx = i;
				break;
			}
		}
	}
	private String parseSQLParams(Database dbc){
		StringBuilder sb = new StringBuilder();
		if(billnos!=null&&billnos.length()>0){
			for(int i=0;i<billnos.length();i++){
				if(i==0)
				sb.append("?");
				else
				sb.append(",?");
			}
		}else{
			sb.append("''");
		}
		return sb.toString();
	}
	/**
	 * Each row becomes a detail element cloned from the detail copy and added to the details
	 * container; the master and the container are filled from the first row only.
	 */
	public JSONObject porcessData(Database dbc) throws Exception {
		JSONObject data = new JSONObject();
		openData(dbc);
		String billno="";
		String billnoold="";
		Element melement = null;
		Element dselement = null;
		Element delement=null;
		int i=1;
		while(this.dataResultSet.next()){
			billno = this.dataResultSet.getString(billnoidx+1).trim();
			if(!flag){
				if(!StringUtils.isEmpty(billnoold)){
					melement.add(dselement.createCopy());
					if(mastersElementCopy!=null)
						mastersElementCopy.add(melement.createCopy());
				}
				melement = (Element)masterElementCopy.createCopy();
				dselement = (Element)detailsElementCopy.createCopy();
				setElementValue(melement);
				setElementValue(dselement);
				flag=true;
			}
			billnoold=billno;
			delement = (Element)this.detailElementCopy.createCopy();
			setElementValue(delement);
			dselement.add(delement.createCopy());
			i++;
		}
		
		
		data.put("count", i);
		// billnoold holds the last row's trimmed billno, so assembly runs only when rows were read
		// and that value is non-blank.
		if(!StringUtils.isEmpty(billnoold)){
			// With a masters envelope the master and the filled details container become siblings
			// inside it; otherwise the master's own details child is swapped for the filled one.
			if(mastersElementCopy!=null) {
				mastersElementCopy.add(melement);
				mastersElementCopy.add(dselement);
			}
			else {
				melement.remove(melement.element(detailsTag));
				melement.add(dselement);
			}
		}
		// When the masters element was the template root, its filled copy becomes the new root;
		// otherwise it is wrapped in an OBJECT element in root's namespace and appended to root.
		if(mastersElementCopy!=null){
			if(mastersElement==root){
				return data.put("root", mastersElementCopy);
			}
			else{
				Element object = DocumentHelper.createElement(QName.get("OBJECT", root.getNamespace()));
				object.add(mastersElementCopy);
				root.add(object);
				return data.put("root", root);
			}
			
		}
		else {
			// Without masters, the master copy is returned directly if it was the root, or
			// appended to the emptied root when one was built.
			if(this.masterElement==root) {
				return data.put("root", melement);
			}
			else{
				if(melement!=null)
					root.add(melement);
				return data.put("root", root);
			}
		}
	}
	
	 /**
	  * Fills a cloned element from the current row: attributes and leaf elements whose names equal
	  * a column label, ignoring case, get that column's trimmed value, with null becoming empty
	  * text; elements with children are filled recursively, and unmatched names keep the template
	  * text.
	  */
	 private  void setElementValue(Element elementCopy) throws Exception{
		for(Object obj:elementCopy.attributes()){
			Attribute attribute = (Attribute)obj;
			String nodeName = attribute.getName();
			// Attributes check every column, so the last matching label wins.
			for(int i=0;i<this.dataMetaData.getColumnCount();i++){
				String fieldName = this.dataMetaData.getColumnLabel(i+1);
				if(nodeName.toUpperCase().equals(fieldName.toUpperCase())){
					attribute.setText(this.dataResultSet.getString(i+1)==null?"":this.dataResultSet.getString(i+1).trim());
				}
			}
		}
		for(Object element:elementCopy.elements()){
			Element em =(Element)element;
			if(em.elements().size()>0){
				setElementValue(em);
			}else{
				String nodeName = em.getName();
				// Leaf elements stop at the first matching column.
				for(int i=0;i<this.dataMetaData.getColumnCount();i++){
					String fieldName = this.dataMetaData.getColumnLabel(i+1);
					if(nodeName.toUpperCase().equals(fieldName.toUpperCase())){
						em.setText(this.dataResultSet.getString(i+1)==null?"":this.dataResultSet.getString(i+1).trim());
						break;
					}
				}
			}
		}
	 }
	 
	 /**
	  * Builds a sample parameter set for a template with no masters level, so readXML would leave
	  * mastersElement null and the master element would hold the details.
	  */
	 public static void main(String[] args) throws Exception{
		 JSONObject jo = new JSONObject();
		 jo.put("xmlfname", "D:\\d\\工作内容\\01未处理事务\\天津政府药品采购平台\\数据交换对接\\配送企业反馈\\配送企业反馈.xml");
		 jo.put("sql", "select top 3 '00001' as ORDORDERID,goodsname as HOSPITALNAME from goodsdoc");
		 jo.put("backsql", "");
		 jo.put("masterTag", "PSFKBussModel");
		 jo.put("mastersTag", "");
		 jo.put("detailTag", "OrderDetail");
		 jo.put("detailsTag", "OrderDetails");
		 jo.put("billnos", new JSONArray());
		 jo.put("billnofield", "ORDORDERID");
	 }
}
