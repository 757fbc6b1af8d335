/*
 * Wraps a SOAP client stub obtained from GY_WebServiceLocator and forwards each service operation
 * to it, keeping the stub's endpoint address and the _endpoint field in step. Every forwarding
 * method re-runs initialization while the stub is null, so a lookup that failed in a constructor
 * is retried on the next call. sendBill packs SQL, tag names and bill numbers into a JSONObject
 * and hands it to XMLExport, which returns an XML element. It sends that XML through one of three
 * operations chosen by the method string. main parses a fixed XML document and prints a copy of
 * its element structure filled with fixed placeholder texts.
 */
package export.tempuri;

import com.artery.Configuration;

import galvoNor.XMLExport;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONObject;

public class GY_WebServiceSoapProxy implements export.tempuri.GY_WebServiceSoap {
	public static void main(String[] args) {
		// Fixed input: a root whose leaf children hold header fields, plus one OrderDetails
		// element with two OrderDetail children of seven fields each.
		String xmlStr = "<?xml version='1.0' encoding='utf-8'?><PSFKBussModel xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><ORDORDERID>912e1b1c290c4fe6b9d1e3b580248b9d</ORDORDERID><ORDORDERNO>Y78420140912001</ORDORDERNO><HOSPITALID>AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA</HOSPITALID><HOSPITALNAME>测试社区卫生服务中心</HOSPITALNAME><ENTENTERPRISESID>FC657F68C7464EC4B8B6FCE7F13499AE</ENTENTERPRISESID><ENTNAME>测试供货商</ENTNAME><SUPPILERFEEDBACKQUESTION>部分药品不足量</SUPPILERFEEDBACKQUESTION><OrderDetails>	<OrderDetail>		<ORDORDERDETAILID>2d0f244357c24010a09bf0e1323fc27e</ORDORDERDETAILID>		<ORDORDERID>912e1b1c290c4fe6b9d1e3b580248b9d</ORDORDERID>		<SYSMEDICINEID>0DC7A3C47A0345E5A5D1451C2E768060</SYSMEDICINEID>		<SNID>15075</SNID>		<ENTFEEDBACKTIME>2014-09-12T16:00:00</ENTFEEDBACKTIME>		<QUANTITYFEEDBACK>100</QUANTITYFEEDBACK>		<ENTREMARK>全部</ENTREMARK>	</OrderDetail>	<OrderDetail>		<ORDORDERDETAILID>7862a2ffe4d14da2a99012a9fc30dea4</ORDORDERDETAILID>		<ORDORDERID>912e1b1c290c4fe6b9d1e3b580248b9d</ORDORDERID>		<SYSMEDICINEID>0916A1A34886484189AAA1F9A47BC0B5</SYSMEDICINEID>			<SNID>6204</SNID>			<ENTFEEDBACKTIME>2014-09-12T16:00:00</ENTFEEDBACKTIME>		<QUANTITYFEEDBACK>50</QUANTITYFEEDBACK>		<ENTREMARK></ENTREMARK>		</OrderDetail></OrderDetails></PSFKBussModel>";
		try {
			Document document = DocumentHelper.parseText(xmlStr);
			Element root = document.getRootElement();
			// createCopy yields a deep copy, and the loop strips all its child elements so that
			// only the root's name and namespace declarations remain. It walks backwards so that
			// each removal cannot shift the index of an element still to be visited.
			Element rootcopy = root.createCopy();
			for(int i=rootcopy.elements().size()-1;i>=0;i--){
				Element ele = (Element) rootcopy.elements().get(i);
				rootcopy.remove(ele);
			}
			List mastlst = root.elements();
			System.out.println(root.asXML());
			for(Iterator masterIt=mastlst.iterator();masterIt.hasNext();){
				Element mastEle = (Element) masterIt.next();
				// Only header fields without child elements are copied, so OrderDetails is skipped
				// here and rebuilt below.
				if(mastEle.elements().size()==0){
					Element newele = rootcopy.addElement(mastEle.getName());
					newele.setText("2001");
				}
			}
			Element orderDetails = root.element("OrderDetails");
			List eles = orderDetails.elements();
			// Both OrderDetail placeholders are created once, before the loop, so each receives
			// exactly one set of columns.
			Element OrderDetails = rootcopy.addElement("OrderDetails");
			Element OrderDetail = OrderDetails.addElement("OrderDetail");
			Element OrderDetail1 = OrderDetails.addElement("OrderDetail");
			for(Iterator detailIt=eles.iterator();detailIt.hasNext();){
				Element elem = (Element) detailIt.next();
				List mxlst = elem.elements();
				System.out.println(elem.asXML());
				// Each column of the current detail is added to both placeholders, with text
				// "2002" in the first and "2003" in the second.
				for(Iterator colIt = mxlst.iterator();colIt.hasNext();){
					Element col = (Element) colIt.next();
					Element newele = OrderDetail.addElement(col.getName());
					newele.setText("2002");
					Element newele1 = OrderDetail1.addElement(col.getName());
					newele1.setText("2003");					
					System.out.println(col.getName());
				}
				// Stops after the first OrderDetail, so the columns come from it alone. With the
				// fixed input, each placeholder gets seven children.
				break;
			}
			System.out.println(rootcopy.asXML());
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
  /**
   * Null until a constructor or setEndpoint supplies an address, or until initialization reads the
   * stub's default address.
   */
  private String _endpoint = null;
  /**
   * Remains null while the locator lookup fails, which is why every caller checks it before use.
   */
  private export.tempuri.GY_WebServiceSoap gY_WebServiceSoap = null;
  
  public GY_WebServiceSoapProxy() {
    _initGY_WebServiceSoapProxy();
  }
  
  public GY_WebServiceSoapProxy(String endpoint) {
    _endpoint = endpoint;
    _initGY_WebServiceSoapProxy();
  }
  
  /**
   * If an endpoint was already set, it is pushed into the stub. Otherwise _endpoint takes the
   * stub's own address, so getEndpoint reflects the real target. A ServiceException is swallowed
   * and leaves the stub null.
   */
  private void _initGY_WebServiceSoapProxy() {
    try {
      gY_WebServiceSoap = (new export.tempuri.GY_WebServiceLocator()).getGY_WebServiceSoap();
      if (gY_WebServiceSoap != null) {
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)gY_WebServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)gY_WebServiceSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * If the stub does not exist yet, the stored address is still applied: the next initialization
   * sees a non-null _endpoint and sets it on the stub.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (gY_WebServiceSoap != null)
      ((javax.xml.rpc.Stub)gY_WebServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Can still return null when the locator lookup fails again.
   */
  public export.tempuri.GY_WebServiceSoap getGY_WebServiceSoap() {
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap;
  }
  
  /**
   * Same pattern as every forwarding method below: lazily create the stub, then delegate the call
   * unchanged.
   */
  public java.lang.String helloWorld() throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.helloWorld();
  }
  
  /**
   * Returns the service reply, or "" when method matches none of the three names or when any
   * exception is thrown.
   */
  public String sendBill(String method,String sql,String backsql,String mastersTag,String masterTag,String detailsTag,String detailTag,String billnos,String billnofield){
	  String parameterXmlString="";
	  String ret= "";
	  JSONObject jo =new JSONObject();
	  try{
		  // The template path is built by appending a fixed relative path to this prefix, which
		  // defaults to "" when the property is unset.
		  String xmlfname = Configuration.getProperty("tjXMLPath", "");
		  jo.put("sql", sql);
		  jo.put("backsql", backsql);
		  jo.put("masterTag", masterTag);
		  jo.put("mastersTag", mastersTag);
		  jo.put("detailTag", detailTag);
		  jo.put("detailsTag", detailsTag);
		  // Bill numbers arrive comma-separated. For example, "A1,A2" becomes the JSON array
		  // ["A1","A2"] and a single "A1" becomes ["A1"].
		  String[] arrBillnos = billnos.split(",");
		  jo.put("billnos", new org.json.JSONArray(java.util.Arrays.asList(arrBillnos)));
		  jo.put("billnofield",billnofield);
		  Element element = null ;
		if("orderFeedBack".equals(method)){
			jo.put("xmlfname",xmlfname+"配送企业反馈/配送企业反馈.xml");
			// When XMLExport returns null, parameterXmlString keeps its initial "" and that empty
			// string is still sent.
			if((element = new XMLExport().execute(jo))!=null){
				parameterXmlString = element.asXML();
			}
			ret = this.orderFeedBack(parameterXmlString);
		}else if("newShipOrder".equals(method)){
			jo.put("xmlfname",xmlfname+"新随货单/新随货单.xml");
			if((element = new XMLExport().execute(jo))!=null){
				parameterXmlString = element.asXML();
			}
			ret = this.newShipOrder(parameterXmlString);
		}else if("fillInvoiceNo".equals(method)){
			jo.put("xmlfname",xmlfname+"配送企业补充发票/补发票号接口示例及说明.xml");
			if((element = new XMLExport().execute(jo))!=null){
				parameterXmlString = element.asXML();
			}
			ret = this.fillInvoiceNo(parameterXmlString);
		}
		return ret;
	  }catch(Exception e){
		  e.printStackTrace();
	  }
	  return ret;
  }
  
  /**
   * Called by sendBill for "orderFeedBack" with the XML produced by XMLExport.
   */
  public java.lang.String orderFeedBack(java.lang.String parameterXmlString) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.orderFeedBack(parameterXmlString);
  }
  
  /**
   * Called by sendBill for "newShipOrder".
   */
  public java.lang.String newShipOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.newShipOrder(parameterXmlString);
  }
  
  /**
   * Unlike the XML-string operations, this one passes each field as a separate typed argument,
   * with the status change time as a Calendar.
   */
  public java.lang.String changeLogisticStatus(java.lang.String SHPORDERID, java.lang.String SHPORDERNO, java.lang.String HOSPITALID, java.lang.String HOSPITALNAME, java.lang.String ENTENTERPRISESID, java.lang.String ENTNAME, java.lang.String LOGISTICSSTATUS, java.util.Calendar STATUSCHAGETIME) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.changeLogisticStatus(SHPORDERID, SHPORDERNO, HOSPITALID, HOSPITALNAME, ENTENTERPRISESID, ENTNAME, LOGISTICSSTATUS, STATUSCHAGETIME);
  }
  
  public java.lang.String createShpOrderNo(java.lang.String ENTENTERPRISESID, java.lang.String ENTNAME) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.createShpOrderNo(ENTENTERPRISESID, ENTNAME);
  }
  
  public java.lang.String createRetOrderNo(java.lang.String HISHOSPITALID, java.lang.String HOSPITALNAME) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.createRetOrderNo(HISHOSPITALID, HOSPITALNAME);
  }
  
  public java.lang.String entCancellationOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.entCancellationOrder(parameterXmlString);
  }
  
  public java.lang.String orderRET(java.lang.String parameterXmlString) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.orderRET(parameterXmlString);
  }
  
  public java.lang.String orderCheck(java.lang.String parameterXmlString) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.orderCheck(parameterXmlString);
  }
  
  public java.lang.String shpOrderCheck(java.lang.String parameterXmlString) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.shpOrderCheck(parameterXmlString);
  }
  
  public java.lang.String checkShpOrderByOrdOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.checkShpOrderByOrdOrder(parameterXmlString);
  }
  
  /**
   * Called by sendBill for "fillInvoiceNo".
   */
  public java.lang.String fillInvoiceNo(java.lang.String parameterXmlString) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.fillInvoiceNo(parameterXmlString);
  }
  
  public java.lang.String editShpOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.editShpOrder(parameterXmlString);
  }
  
  public java.lang.String validateEnt(java.lang.String parameterXmlString) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.validateEnt(parameterXmlString);
  }
  
  /**
   * Passes the raw byte array and filename straight to the stub and returns its boolean result.
   */
  public boolean up(byte[] data, java.lang.String filename) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.up(data, filename);
  }
  
  /**
   * Returns whatever byte array the stub returns for the given filename.
   */
  public byte[] down(java.lang.String filename) throws java.rmi.RemoteException{
    if (gY_WebServiceSoap == null)
      _initGY_WebServiceSoapProxy();
    return gY_WebServiceSoap.down(filename);
  }
  
  
}
