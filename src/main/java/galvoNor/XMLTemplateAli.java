/*
 * Builds an XML document from a template file and the rows of a SQL query. execute reads its
 * settings from a JSON object. readXML then loads the template, strips its comments and keeps
 * copies of the masters, master, details and detail elements. porcessData runs the query and fills
 * clones of those copies, matching attribute and leaf-element names to column labels. Afterwards
 * back runs an optional update once per bill number, and the connection is closed. State passes
 * through fields, so readXML must run before openData and porcessData.
 */
package galvoNor;

import com.artery.db.Database;

import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XMLTemplateAli {
	String sql;
	String backsql;
	String xmlfname;
	String outfname;
	
	Element root;
	Element masterElement;
	Element mastersElement;
	Element detailElement;	
	Element detailsElement;		
	
	/**
	 * The details and masters copies lose every child element, while the master copy loses only
	 * its details child. Clones therefore carry attributes and master fields but no rows.
	 */
	Element masterElementCopy;
	Element mastersElementCopy;
	Element detailElementCopy;
	Element detailsElementCopy;
	String masterTag;
	String mastersTag;
	String detailTag;
	String detailsTag;

	ResultSet dataResultSet;
	ResultSetMetaData dataMetaData;

	JSONArray billnos;
	
	/**
	 * Zero-based column positions set in openData by a case-insensitive label match; each stays 0
	 * when no label matches.
	 */
	int codeIndex;
	int corporderIndex;
	int actdateIndex;

	String codefield;
	String corporderidfield;
	String actdatefield;

	private void readXML() throws Exception {	
		File xmlf = new File(xmlfname);
		if (!xmlf.exists()) {
			throw new Exception(xmlfname + "不存在，请检查！");
		}
		
		SAXReader reader  = new SAXReader();
		Document doc = reader.read(xmlf);
		String xmldoc = doc.asXML();
		// Comments are removed from the serialized text and the result is reparsed, so they never
		// reach the output; (?s) lets a comment span lines.
		xmldoc = xmldoc.replaceAll("(?s)<\\!\\-\\-.+?\\-\\->", "");
		doc = DocumentHelper.parseText(xmldoc);

		root = doc.getRootElement();
	
		if(!StringUtils.isEmpty(mastersTag)){
			if(root.getName().equals(mastersTag)){
				mastersElement	= root;	
			}else{
				mastersElement	= root.element(mastersTag);
			}
		}else{
			mastersElement = null;
		}
		
		// The master is looked up under the masters element when one was found, otherwise under
		// root; either may itself be the master.
		Element element = mastersElement==null?root:mastersElement;
		if(element.getName().equals(masterTag)){
			masterElement = element;
		}else{
			masterElement = element.element(masterTag);
			if(masterElement==null){
				throw new Exception(masterTag + "指定错误！");
			}
		}
		detailsElement	= masterElement.element(detailsTag);
		if(detailsElement==null){
			throw new Exception(detailsTag + "指定错误！");
		}
		detailElement	= detailsElement.element(detailTag);
		if(detailElement==null){
			throw new Exception(detailTag + "指定错误！");
		}
		
		detailElementCopy = detailElement.createCopy();
		detailsElementCopy = detailsElement.createCopy();
		masterElementCopy = masterElement.createCopy();
		
		if(mastersElement!=null){
			mastersElementCopy = mastersElement.createCopy();
		}
		// Removing from the end keeps the remaining indices valid as the child list shrinks.
		for(int i=detailsElementCopy.elements().size()-1;i>=0;i--){
			detailsElementCopy.remove((Element)detailsElementCopy.elements().get(i));
		}
		Element tmpElm = masterElementCopy.element(detailsTag);
		masterElementCopy.remove(tmpElm);
		
		if(!StringUtils.isEmpty(mastersTag)){
			if(mastersElementCopy!=null){
				for(int i=mastersElementCopy.elements().size()-1;i>=0;i--){
					mastersElementCopy.remove((Element)mastersElementCopy.elements().get(i));
				}					
			}
		}
		// Root is emptied in place so porcessData can later attach the filled element to it as its
		// only child.
		for(int i=root.elements().size()-1;i>=0;i--) {
			root.remove((Element)root.elements().get(i));
		}		
		
		System.out.println(root.asXML());
		
	}		

	/**
	 * optString turns a missing key into an empty string, and a missing billnos becomes an empty
	 * array.
	 */
	public Element execute(JSONObject jo) throws Exception {		
		sql = jo.optString("sql");
		xmlfname = jo.optString("xmlfname");
		outfname = jo.optString("outfname");
		masterTag = jo.optString("masterTag");
		detailTag = jo.optString("detailTag");
		detailsTag = jo.optString("detailsTag");
		mastersTag = jo.optString("mastersTag");
		billnos = jo.optJSONArray("billnos") == null ? new JSONArray() : jo.optJSONArray("billnos");
		codefield = jo.optString("codefield");		
		corporderidfield = jo.optString("corporderidfield");		
		actdatefield = jo.optString("actdatefield");
		backsql = jo.optString("backsql");
		return parseXML();
	}
	
	/**
	 * The nested finally blocks run back whether porcessData returns or throws, and close the
	 * connection even if back throws.
	 */
	private Element parseXML() throws Exception {
		readXML();
		Database dbc = new Database();	
		try{
			try{
				return porcessData(dbc);
			}finally{
				back(dbc);
			}
		}finally{
			dbc.close();
		}
	}

	/**
	 * Does nothing when backsql is empty; otherwise each bill number is bound at index 0, the same
	 * starting index openData uses, and the update is executed.
	 */
	private void back(Database dbc) throws Exception {
		if(!StringUtils.isEmpty(backsql)){
			dbc.prepareStatement(backsql);
			for(int i=0;i<billnos.size();i++){
				dbc.setString(0, billnos.getString(i));
				dbc.executeUpdate();
			}
		}
	}	
	
	/**
	 * Replaces :billnos with one placeholder per bill number and binds them in order from index 0,
	 * then finds the code, order-id and date columns by label.
	 */
	public void openData(Database dbc) throws Exception {
		String billnosParams = parseSQLParams(dbc);
		sql = sql.replaceAll(":billnos", billnosParams);
		dbc.prepareStatement(sql);
		for(int i=0;i<billnos.size();i++){
			dbc.setString(i, billnos.getString(i));
		}

		dataResultSet = dbc.executeQuery();		
		dataMetaData = dataResultSet.getMetaData();
		for (int i = 0; i < dataMetaData.getColumnCount(); i++) {
			String fieldName = dataMetaData.getColumnLabel(i + 1);
			if(codefield.toLowerCase().equals(fieldName.toLowerCase())){
				codeIndex = i;
			}
			if(corporderidfield.toLowerCase().equals(fieldName.toLowerCase())){
				corporderIndex = i;
			}
			if(actdatefield.toLowerCase().equals(fieldName.toLowerCase())){
				actdateIndex = i;
			}
		}	
	}
	
	/**
	 * Three bill numbers give "?,?,?"; an empty list gives the literal '' so no parameter is
	 * bound.
	 */
	private String parseSQLParams(Database dbc) {
		StringBuilder sb = new StringBuilder();
		if (billnos!=null && billnos.size()>0) {//有一个取一个
			for(int i=0;i<billnos.size();i++){
				if (i == 0) {
					sb.append("?");
				} else {
					sb.append(",?");
				}
			}
		}else{
			sb.append("''");
		}
		return sb.toString();
	}	
	
	
	/**
	 * On the first row the master and details templates are cloned and filled from that row. Every
	 * row then adds a filled detail clone to the details clone. After the loop, details go into
	 * the master and the master into the masters copy.
	 */
	public Element porcessData(Database dbc) throws Exception {
		openData(dbc);

		String code = "";
		String corpOrderId = "";
		String actDate = "";

		String codeNoold = "";
		String corpOrderIdNoold = "";
		String actDateNoold = "";
		
		Element melement = null ;
		Element dselement = null ;
		Element delement = null;
		int i=0;
		while (dataResultSet.next()) {	
			i++;
			// Each value is trimmed, so these three columns must be non-null in every row.
			code =	dataResultSet.getString(codeIndex+1).trim();
			corpOrderId =	dataResultSet.getString(corporderIndex+1).trim();
			actDate =	dataResultSet.getString(actdateIndex+1).trim();
			if (i==1) {
				if (StringUtils.isEmpty(codeNoold)) {
				} else {
					melement.add(dselement.createCopy());
					if(mastersElementCopy!=null){
						mastersElementCopy.add(melement.createCopy());
					}
				}
                
				melement = masterElementCopy.createCopy();
				dselement= detailsElementCopy.createCopy();
				setElementValue(melement);
				setElementValue(melement);
				
				setElementValue(dselement);
			}
			codeNoold = corpOrderId;
			delement= detailElementCopy.createCopy();
			setElementValue(delement);
			dselement.add(delement.createCopy());
		}
		// codeNoold holds the last row's order id; when it is empty, for example when there were
		// no rows, nothing is attached.
		if (StringUtils.isEmpty(codeNoold)) {
		}else {
			melement.add(dselement);
			if(mastersElementCopy!=null){
				mastersElementCopy.add(melement);
			}
		}
		if(mastersElementCopy!=null){
			if(mastersElement==root){
				return mastersElementCopy;
			}else{
				root.add(mastersElementCopy);
				return root;
			}
		}else{
			// Without a masters wrapper the master itself is returned when it was the root;
			// otherwise it becomes root's child, unless there were no rows and melement is still
			// null.
			if(masterElement==root){
				return melement;
			}else{
				if(melement!=null){
					root.add(melement);
				}
				return root;
			}
		}
	}	

	/**
	 * Sets each attribute whose name equals a column label, ignoring case, to that column's
	 * trimmed value, with null staying null. Children that have children are filled recursively
	 * and leaf children take their text the same way. The child loop stops at the details element
	 * so detail rows are filled separately.
	 */
	private void setElementValue(Element elementCopy) throws Exception{
    	for (Object obj : elementCopy.attributes()) {
    		Attribute attribute = (Attribute) obj;
    		String nodeName = attribute.getName();
    		for(int i = 0; i < dataMetaData.getColumnCount(); i++)
    		{
    			String fieldName = dataMetaData.getColumnLabel(i + 1);
    			if (nodeName.toUpperCase().equals(fieldName.toUpperCase())) {	
    				attribute.setText(dataResultSet.getString(i + 1) == null ? dataResultSet.getString(i + 1) :
    					dataResultSet.getString(i + 1).trim()
    				);
    			}
    		}
    	}  
		//表身另做处理
    	for (Object element : elementCopy.elements()) {
    		Element em = (Element) element;
    		if (em.getName() == detailsElement.getName())
    			break;
    		if (em.elements().size()>0) {// 节点是父
    			setElementValue(em);
    		}else {
    			String nodeName = em.getName();
    			for(int i = 0; i < dataMetaData.getColumnCount(); i++)
    			{
    				String fieldName = dataMetaData.getColumnLabel(i + 1);
    				if (nodeName.toLowerCase().equals(fieldName.toLowerCase())) {	
    					em.setText(dataResultSet.getString(i + 1) == null ? dataResultSet.getString(i + 1) :
    						dataResultSet.getString(i + 1).trim()
    					);
    				}
    			}
    		}
    	}  				
	}
     
	/**
	 * Sample run with an empty bill list and empty backsql, so no parameters are bound and back
	 * does nothing; prints the resulting XML.
	 */
	public static void main(String[] args) throws Exception {
    	String sql = "select distinct top 3 '1234' code,a.billcode CorpOrderID,dates ActDate,'SalesWareHouseOut' name,'WareHouseOut' mainaction from SaleOutMt a,SaleOutDt b where a.billNo = b.billNo;";
		JSONObject jo = new JSONObject();
		jo.put("xmlfname", "D:\\109销售出20170328001香港测试103-107-1.xml");
		jo.put("sql", sql);
		jo.put("backsql", "");
		jo.put("masterTag", "Event");
		jo.put("mastersTag", "Events");
		jo.put("detailTag", "Data");
		jo.put("detailsTag", "DataField");
		jo.put("billnos", new JSONArray());
		jo.put("codefield", "code");
		jo.put("corporderidfield", "corporderid");
		jo.put("actdatefield", "actdate");
		Element element = new XMLTemplateAli().execute(jo);
		if (element != null) {
			System.out.println(element.asXML());
		}
    }	
}
