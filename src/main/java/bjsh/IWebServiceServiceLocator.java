/*
 * Creates SOAP binding stubs for the IWebService port using the Axis client service classes. The
 * default port address is read from a configuration property when the locator is constructed. It
 * can be replaced through setEndpointAddress or setIWebServicePortEndpointAddress, and stubs built
 * afterwards use the new value. The typed getIWebServicePort methods and the generic getPort
 * lookups either build a new stub tagged with the current WSDD port name or throw. Only the port
 * named IWebServicePort is recognized by name.
 */
package bjsh;

@SuppressWarnings("serial")
public class IWebServiceServiceLocator extends org.apache.axis.client.Service implements IWebServiceService {
  
  public IWebServiceServiceLocator() {}
  
  
  public IWebServiceServiceLocator(org.apache.axis.EngineConfiguration config) {
    super(config);
  }
  
  public IWebServiceServiceLocator(String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
    super(wsdlLoc, sName);
  }
  
  /**
   * Read per instance from configuration, with a built-in address passed as the fallback value.
   */
  private String IWebServicePort_address = com.artery.Configuration.getProperty("bjsh.dmsServiceUrl", "https://service.example:8068/WS");
  
  public String getIWebServicePortAddress() {
    return IWebServicePort_address;
  }
  
  /**
   * Port name given to each stub as it is created; the setter affects only stubs built afterwards.
   */
  private String IWebServicePortWSDDServiceName = "IWebServicePort";
  
  public String getIWebServicePortWSDDServiceName() {
    return IWebServicePortWSDDServiceName;
  }
  
  public void setIWebServicePortWSDDServiceName(String name) {
    IWebServicePortWSDDServiceName = name;
  }
  
  /**
   * A malformed address surfaces here as a ServiceException that wraps the MalformedURLException.
   */
  public IWebService getIWebServicePort() throws javax.xml.rpc.ServiceException {
    java.net.URL endpoint;
    try {
      endpoint = new java.net.URL(IWebServicePort_address);
    }
    catch (java.net.MalformedURLException e) {
      throw new javax.xml.rpc.ServiceException(e);
    }
    return getIWebServicePort(endpoint);
  }
  
  /**
   * An AxisFault while building the stub yields null instead of an exception, so callers must
   * check the result.
   */
  public IWebService getIWebServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
    try {
      IWebServiceServiceSoapBindingStub _stub = new IWebServiceServiceSoapBindingStub(portAddress, this);
      _stub.setPortName(getIWebServicePortWSDDServiceName());
      return _stub;
    }
    catch (org.apache.axis.AxisFault e) {
      return null;
    }
  }
  
  public void setIWebServicePortEndpointAddress(String address) {
    IWebServicePort_address = address;
  }
  
  
  /**
   * Accepts IWebService or any subtype of it. Any failure is wrapped in a ServiceException,
   * including a malformed address or a null class argument, which makes isAssignableFrom throw. A
   * class not assignable to IWebService falls through to the final throw.
   */
  public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
    try {
      if (IWebService.class.isAssignableFrom(serviceEndpointInterface)) {
        IWebServiceServiceSoapBindingStub _stub = new IWebServiceServiceSoapBindingStub(new java.net.URL(IWebServicePort_address), this);
        _stub.setPortName(getIWebServicePortWSDDServiceName());
        return _stub;
      }
    }
    catch (Throwable t) {
      throw new javax.xml.rpc.ServiceException(t);
    }
    throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
  }
  
  /**
   * A null QName defers to the class-based lookup. The local part IWebServicePort uses the typed
   * accessor, and any other name builds a stub by class and renames it to the requested QName.
   */
  public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
    if (portName == null) {
      return getPort(serviceEndpointInterface);
    }
    String inputPortName = portName.getLocalPart();
    if ("IWebServicePort".equals(inputPortName)) {
      return getIWebServicePort();
    }
    else  {
      java.rmi.Remote _stub = getPort(serviceEndpointInterface);
      ((org.apache.axis.client.Stub) _stub).setPortName(portName);
      return _stub;
    }
  }
  
  public javax.xml.namespace.QName getServiceName() {
    return new javax.xml.namespace.QName("http://service.ThptWebservice.sinogz.com/", "IWebServiceService");
  }
  
  /**
   * Built lazily on the first getPorts call and reused; holds the single IWebServicePort QName.
   */
  private java.util.HashSet ports = null;
  
  public java.util.Iterator getPorts() {
    if (ports == null) {
      ports = new java.util.HashSet();
      ports.add(new javax.xml.namespace.QName("http://service.ThptWebservice.sinogz.com/", "IWebServicePort"));
    }
    return ports.iterator();
  }
  
  /**
   * Requires an exact match on the bare port name; anything else, including null, throws.
   */
  public void setEndpointAddress(String portName, String address) throws javax.xml.rpc.ServiceException {
    
    if ("IWebServicePort".equals(portName)) {
      setIWebServicePortEndpointAddress(address);
    }
    else   { // Unknown Port Name
      throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
    }
  }
  
  /**
   * Only the local part is compared, so the QName's namespace has no effect.
   */
  public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws javax.xml.rpc.ServiceException {
    setEndpointAddress(portName.getLocalPart(), address);
  }
  
  
}
