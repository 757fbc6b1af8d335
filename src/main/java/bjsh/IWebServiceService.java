/*
 * Declares the JAX-RPC service contract for obtaining IWebService port stubs at a default or given
 * address.
 */
package bjsh;

public interface IWebServiceService extends javax.xml.rpc.Service {
  public String getIWebServicePortAddress();
  
  public IWebService getIWebServicePort() throws javax.xml.rpc.ServiceException;
  
  public IWebService getIWebServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
