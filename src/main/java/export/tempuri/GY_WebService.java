/*
 * Declares the JAX-RPC service view of the web service: its SOAP endpoint address and two ways to
 * obtain the SOAP port.
 */
package export.tempuri;

public interface GY_WebService extends javax.xml.rpc.Service {

    public java.lang.String getGY_WebServiceSoapAddress();

    public export.tempuri.GY_WebServiceSoap getGY_WebServiceSoap() throws javax.xml.rpc.ServiceException;

    public export.tempuri.GY_WebServiceSoap getGY_WebServiceSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
