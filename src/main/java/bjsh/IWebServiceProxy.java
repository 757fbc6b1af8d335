/*
 * Wraps a SOAP client stub for the IWebService operations, so callers can use it like the
 * interface itself while choosing the endpoint. Setup asks the service locator for a port stub. It
 * then either pushes a given endpoint onto the stub through the standard JAX-RPC endpoint-address
 * property, or reads the stub's default address back into _endpoint so getEndpoint reports the
 * address in effect. Each operation method re-runs that setup when no stub is held, then forwards
 * its JSON string and returns the reply string.
 */
package bjsh;

public class IWebServiceProxy implements IWebService {
  
  /**
   * Address the stub is aimed at; null until a constructor sets it or initialization copies it
   * back from the stub.
   */
  private String _endpoint = null;
  /**
   * Stub obtained from the locator; stays null when the locator throws ServiceException or returns
   * null, and any later call then tries to build it again.
   */
  private IWebService iWebService = null;
  
  /**
   * Leaves _endpoint null, so initialization adopts whatever address the locator is configured
   * with.
   */
  public IWebServiceProxy() {
    _initIWebServiceProxy();
  }
  
  /**
   * A non-null endpoint given here overrides the locator's configured default on the stub.
   */
  public IWebServiceProxy(String endpoint) {
    _endpoint = endpoint;
    _initIWebServiceProxy();
  }
  
  /**
   * A new locator is made on each attempt, so its default address is whatever the configuration
   * holds at that moment. With _endpoint set, the stub is retargeted to it; without it, the stub's
   * own address is copied into the field so both agree. A ServiceException, such as one from a
   * malformed configured URL, is caught and ignored, leaving iWebService null.
   */
  private void _initIWebServiceProxy() {
    try {
      iWebService = (new IWebServiceServiceLocator()).getIWebServicePort();
      if (iWebService != null) {
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)iWebService)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)iWebService)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * If a stub already exists, it is retargeted immediately. If not, the value still applies,
   * because the next initialization sees a non-null _endpoint and pushes it onto the new stub.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (iWebService != null)
      ((javax.xml.rpc.Stub)iWebService)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  /**
   * Builds the stub first if earlier attempts left it null; returns null if the locator still
   * cannot create one.
   */
  public IWebService getIWebService() {
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService;
  }
  
  /**
   * Every delegating method follows this pattern: initialize if needed, then pass the JSON
   * argument straight through and return the result, with any RemoteException from the stub
   * propagating unchanged.
   */
  public String getAsnRstErp(String rstJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.getAsnRstErp(rstJson);
  }
  
  public String reqPubGoodsErp(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqPubGoodsErp(reqJson);
  }
  
  public String getPktGspCodeErp(String rstJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.getPktGspCodeErp(rstJson);
  }
  
  public String getPktRstErp(String rstJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.getPktRstErp(rstJson);
  }
  
  public String reqStockDataErpSap(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqStockDataErpSap(reqJson);
  }
  
  public String reqScmAsnErp(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqScmAsnErp(reqJson);
  }
  
  public String getStockAdjustErpSap(String rstJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.getStockAdjustErpSap(rstJson);
  }
  
  public String reqStopApplyErpSap(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqStopApplyErpSap(reqJson);
  }
  
  public String reqPubClientsErpSap(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqPubClientsErpSap(reqJson);
  }
  
  public String getStopRstErp(String rstJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.getStopRstErp(rstJson);
  }
  
  public String reqScmAsnErpSap(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqScmAsnErpSap(reqJson);
  }
  
  public String reqScmPktErpSap(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqScmPktErpSap(reqJson);
  }
  
  public String reqStockDataErp(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqStockDataErp(reqJson);
  }
  
  public String getAsnGspCodeErp(String rstJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.getAsnGspCodeErp(rstJson);
  }
  
  public String reqPubClientsErp(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqPubClientsErp(reqJson);
  }
  
  public String getPktRstErpSap(String rstJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.getPktRstErpSap(rstJson);
  }
  
  public String reqPubAddressErpSap(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqPubAddressErpSap(reqJson);
  }
  
  public String getStockAdjustErp(String rstJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.getStockAdjustErp(rstJson);
  }
  
  public String reqPubAddressErp(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqPubAddressErp(reqJson);
  }
  
  public String getAsnRstErpSap(String rstJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.getAsnRstErpSap(rstJson);
  }
  
  public String getStopRstErpSap(String rstJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.getStopRstErpSap(rstJson);
  }
  
  public String reqScmPktErp(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqScmPktErp(reqJson);
  }
  
  public String reqPubGoodsErpSap(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqPubGoodsErpSap(reqJson);
  }
  
  /**
   * Last of the delegating methods; the class implements IWebService directly, so each new
   * interface operation needs a matching forwarding method here for the class to compile.
   */
  public String reqStopApplyErp(String reqJson) throws java.rmi.RemoteException{
    if (iWebService == null)
      _initIWebServiceProxy();
    return iWebService.reqStopApplyErp(reqJson);
  }
  
  
}
