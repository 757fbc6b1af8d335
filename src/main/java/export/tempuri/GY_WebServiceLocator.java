/*
 * Implements the service interface on Axis's client service by handing out stubs for its single
 * SOAP port. The endpoint address is held per instance, starts from a configuration lookup, and
 * can be replaced through the setters. Every stub-creating path reads the address at call time, so
 * a change affects only stubs made afterwards. The port name stamped on each stub comes from the
 * mutable WSDD service name.
 */
package export.tempuri;

public class GY_WebServiceLocator extends org.apache.axis.client.Service implements export.tempuri.GY_WebService {


    public GY_WebServiceLocator() {
    }


    public GY_WebServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public GY_WebServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    /**
     * The lookup runs once per locator instance, during construction; stubs created later use
     * whatever the setters have stored here since.
     */
    private java.lang.String GY_WebServiceSoap_address = com.artery.Configuration.getProperty("tj.gyWebServiceUrl", "http://203.0.113.10:82/GY_WebService.asmx");

    public java.lang.String getGY_WebServiceSoapAddress() {
        return GY_WebServiceSoap_address;
    }

    private java.lang.String GY_WebServiceSoapWSDDServiceName = "GY_WebServiceSoap";

    public java.lang.String getGY_WebServiceSoapWSDDServiceName() {
        return GY_WebServiceSoapWSDDServiceName;
    }

    public void setGY_WebServiceSoapWSDDServiceName(java.lang.String name) {
        GY_WebServiceSoapWSDDServiceName = name;
    }

    public export.tempuri.GY_WebServiceSoap getGY_WebServiceSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed address surfaces as a ServiceException wrapping the
            // MalformedURLException, not as a null port.
            endpoint = new java.net.URL(GY_WebServiceSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getGY_WebServiceSoap(endpoint);
    }

    public export.tempuri.GY_WebServiceSoap getGY_WebServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // If building the stub raises AxisFault, this overload returns null instead of
            // throwing, so its callers must check for null.
            export.tempuri.GY_WebServiceSoapStub _stub = new export.tempuri.GY_WebServiceSoapStub(portAddress, this);
            // The current WSDD service name is copied onto the stub, so renaming it through the
            // setter affects only stubs created afterwards.
            _stub.setPortName(getGY_WebServiceSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setGY_WebServiceSoapEndpointAddress(java.lang.String address) {
        GY_WebServiceSoap_address = address;
    }


    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // The match is by assignability: the SOAP interface or a subtype gets a stub at the
            // stored address, and anything else falls through to the final throw.
            if (export.tempuri.GY_WebServiceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                export.tempuri.GY_WebServiceSoapStub _stub = new export.tempuri.GY_WebServiceSoapStub(new java.net.URL(GY_WebServiceSoap_address), this);
                _stub.setPortName(getGY_WebServiceSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // A bad URL or a stub failure is rethrown wrapped in ServiceException, unlike the URL
            // overload above, which returns null.
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null port name means the lookup is by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so any namespace on the requested name is ignored, and
        // the interface argument is not consulted on this branch.
        if ("GY_WebServiceSoap".equals(inputPortName)) {
            return getGY_WebServiceSoap();
        }
        else  {
            // For any other name, the stub is found by interface and then relabelled with the
            // caller's QName; the cast relies on getPort returning an Axis Stub.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://tempuri.org/", "GY_WebService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built lazily on the first call and then reused; it holds exactly one QName,
        // the SOAP port in the tempuri namespace.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://tempuri.org/", "GY_WebServiceSoap"));
        }
        return ports.iterator();
    }

    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Only the exact local name of the SOAP port is accepted; any other string, including null, raises
// ServiceException.
if ("GY_WebServiceSoap".equals(portName)) {
            setGY_WebServiceSoapEndpointAddress(address);
        }
        else 
{
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // The namespace is dropped and only the local part is matched.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
