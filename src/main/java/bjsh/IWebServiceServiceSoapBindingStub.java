/*
 * Axis SOAP 1.1 client whose operations each send one JSON string and return the string in the
 * response element "return". Every public operation forwards to invoke() with its operation name
 * and parameter element name. invoke() builds a fresh operation description and Call each time,
 * copies any session, credential, timeout, port and property settings from the stub, then sends
 * the request. The endpoint given to the constructor is required: without it, invoke() throws
 * before anything is sent.
 */
package bjsh;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * DMS/WMS平台 IWebService 的客户端桩（document/literal，命名空间 http://service.ThptWebservice.sinogz.com/）：
 * 每个操作一个字符串参数（rstJson 或 reqJson），返回 &lt;return&gt; 中的字符串。
 */
@SuppressWarnings("serial")
public class IWebServiceServiceSoapBindingStub extends org.apache.axis.client.Stub implements IWebService {

  /**
   * Qualifies the operation element only; the parameter and return elements are built with an
   * empty namespace.
   */
  static final String NS = "http://service.ThptWebservice.sinogz.com/";
  /**
   * XML Schema string, the declared type of every parameter and every return value.
   */
  static final QName STRING = new QName("http://www.w3.org/2001/XMLSchema", "string");

  /**
   * A null service is replaced by a new Axis client Service so that _createCall has one to work
   * with.
   */
  public IWebServiceServiceSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
    super.service = service == null ? new org.apache.axis.client.Service() : service;
    ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
    // A null URL is accepted here but makes every later invoke throw NoEndPointException.
    super.cachedEndpoint = endpointURL;
  }

  /**
   * name is both the operation name and the local name of the wrapper element, and paramName names
   * the child element holding param. For example, reqPubGoodsErp(json) sends json inside a reqJson
   * element wrapped by reqPubGoodsErp, then returns the text of the return element.
   */
  private String invoke(String name, String paramName, String param) throws java.rmi.RemoteException {
    if (super.cachedEndpoint == null) {
      throw new org.apache.axis.NoEndPointException();
    }
    // The descriptor is rebuilt for each call, so the stub holds no operation state between
    // invocations.
    OperationDesc oper = new OperationDesc();
    oper.setName(name);
    // A single IN parameter carried in the body, not in a SOAP header.
    oper.addParameter(new ParameterDesc(new QName("", paramName), ParameterDesc.IN, STRING, String.class, false, false));
    oper.setReturnType(STRING);
    oper.setReturnClass(String.class);
    oper.setReturnQName(new QName("", "return"));
    // Wrapped style with literal use means the operation element wraps the parameter and the
    // schema, not SOAP encoding, defines the message.
    oper.setStyle(Style.WRAPPED);
    oper.setUse(Use.LITERAL);
    Call _call;
    try {
      _call = super._createCall();
    } catch (javax.xml.rpc.ServiceException e) {
      throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
    }
    // Stub-level settings are applied only when they were set, so Call defaults apply otherwise.
    if (super.maintainSessionSet) _call.setMaintainSession(super.maintainSession);
    if (super.cachedUsername != null) _call.setUsername(super.cachedUsername);
    if (super.cachedPassword != null) _call.setPassword(super.cachedPassword);
    if (super.cachedTimeout != null) _call.setTimeout(super.cachedTimeout);
    if (super.cachedPortName != null) _call.setPortName(super.cachedPortName);
    // Extra properties set on the stub are passed to every Call.
    for (String key : super.cachedProperties.stringPropertyNames()) {
      _call.setProperty(key, super.cachedProperties.get(key));
    }
    _call.setTargetEndpointAddress(super.cachedEndpoint);
    _call.setOperation(oper);
    // A SOAPAction header is sent, but its value is empty.
    _call.setUseSOAPAction(true);
    _call.setSOAPActionURI("");
    // No encoding style, no xsi:type attributes and no multi-ref elements, so each value is
    // written inline as plain literal XML.
    _call.setEncodingStyle(null);
    _call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
    _call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
    _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
    // The namespace-qualified operation name becomes the wrapper element in the request body.
    _call.setOperationName(new QName(NS, name));
    setRequestHeaders(_call);
    setAttachments(_call);
    // Axis can hand back a RemoteException as the result object instead of throwing it, so it is
    // rethrown here.
    Object _resp = _call.invoke(new Object[] { param });
    if (_resp instanceof java.rmi.RemoteException) {
      throw (java.rmi.RemoteException) _resp;
    }
    // Response attachments are stored on the stub before the result is converted.
    extractAttachments(_call);
    return (String) JavaUtils.convert(_resp, String.class);
  }

  /**
   * The operations below differ only in operation name and in whether the parameter element is
   * rstJson or reqJson; all of them share invoke().
   */
  public String getAsnRstErp(String rstJson) throws java.rmi.RemoteException {
    return invoke("getAsnRstErp", "rstJson", rstJson);
  }

  public String reqPubGoodsErp(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqPubGoodsErp", "reqJson", reqJson);
  }

  public String getPktGspCodeErp(String rstJson) throws java.rmi.RemoteException {
    return invoke("getPktGspCodeErp", "rstJson", rstJson);
  }

  public String getPktRstErp(String rstJson) throws java.rmi.RemoteException {
    return invoke("getPktRstErp", "rstJson", rstJson);
  }

  public String reqStockDataErpSap(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqStockDataErpSap", "reqJson", reqJson);
  }

  public String reqScmAsnErp(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqScmAsnErp", "reqJson", reqJson);
  }

  public String getStockAdjustErpSap(String rstJson) throws java.rmi.RemoteException {
    return invoke("getStockAdjustErpSap", "rstJson", rstJson);
  }

  public String reqStopApplyErpSap(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqStopApplyErpSap", "reqJson", reqJson);
  }

  public String reqPubClientsErpSap(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqPubClientsErpSap", "reqJson", reqJson);
  }

  public String getStopRstErp(String rstJson) throws java.rmi.RemoteException {
    return invoke("getStopRstErp", "rstJson", rstJson);
  }

  public String reqScmAsnErpSap(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqScmAsnErpSap", "reqJson", reqJson);
  }

  public String reqScmPktErpSap(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqScmPktErpSap", "reqJson", reqJson);
  }

  public String reqStockDataErp(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqStockDataErp", "reqJson", reqJson);
  }

  public String getAsnGspCodeErp(String rstJson) throws java.rmi.RemoteException {
    return invoke("getAsnGspCodeErp", "rstJson", rstJson);
  }

  public String reqPubClientsErp(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqPubClientsErp", "reqJson", reqJson);
  }

  public String getPktRstErpSap(String rstJson) throws java.rmi.RemoteException {
    return invoke("getPktRstErpSap", "rstJson", rstJson);
  }

  public String reqPubAddressErpSap(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqPubAddressErpSap", "reqJson", reqJson);
  }

  public String getStockAdjustErp(String rstJson) throws java.rmi.RemoteException {
    return invoke("getStockAdjustErp", "rstJson", rstJson);
  }

  public String reqPubAddressErp(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqPubAddressErp", "reqJson", reqJson);
  }

  public String getAsnRstErpSap(String rstJson) throws java.rmi.RemoteException {
    return invoke("getAsnRstErpSap", "rstJson", rstJson);
  }

  public String getStopRstErpSap(String rstJson) throws java.rmi.RemoteException {
    return invoke("getStopRstErpSap", "rstJson", rstJson);
  }

  public String reqScmPktErp(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqScmPktErp", "reqJson", reqJson);
  }

  public String reqPubGoodsErpSap(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqPubGoodsErpSap", "reqJson", reqJson);
  }

  public String reqStopApplyErp(String reqJson) throws java.rmi.RemoteException {
    return invoke("reqStopApplyErp", "reqJson", reqJson);
  }
}
