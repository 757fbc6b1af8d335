/*
 * Declares the remote operations a client can invoke on the SOAP port; the Axis stub returned by
 * the locator is typed as this interface. Each operation is a request–response call that returns a
 * value and may throw RemoteException when invocation fails. Most operations exchange a single XML
 * string for a string reply.
 */
package export.tempuri;

public interface GY_WebServiceSoap extends java.rmi.Remote {
    public java.lang.String helloWorld() throws java.rmi.RemoteException;

    public java.lang.String orderFeedBack(java.lang.String parameterXmlString) throws java.rmi.RemoteException;

    public java.lang.String newShipOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException;

    /**
     * Unlike the XML-string operations, this one sends eight separate values as individual
     * parameters, the last of them a Calendar timestamp.
     */
    public java.lang.String changeLogisticStatus(java.lang.String SHPORDERID, java.lang.String SHPORDERNO, java.lang.String HOSPITALID, java.lang.String HOSPITALNAME, java.lang.String ENTENTERPRISESID, java.lang.String ENTNAME, java.lang.String LOGISTICSSTATUS, java.util.Calendar STATUSCHAGETIME) throws java.rmi.RemoteException;

    /**
     * This operation and the next take two plain string arguments instead of an XML document.
     */
    public java.lang.String createShpOrderNo(java.lang.String ENTENTERPRISESID, java.lang.String ENTNAME) throws java.rmi.RemoteException;

    public java.lang.String createRetOrderNo(java.lang.String HISHOSPITALID, java.lang.String HOSPITALNAME) throws java.rmi.RemoteException;

    public java.lang.String entCancellationOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException;

    public java.lang.String orderRET(java.lang.String parameterXmlString) throws java.rmi.RemoteException;

    public java.lang.String orderCheck(java.lang.String parameterXmlString) throws java.rmi.RemoteException;

    public java.lang.String shpOrderCheck(java.lang.String parameterXmlString) throws java.rmi.RemoteException;

    public java.lang.String checkShpOrderByOrdOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException;

    public java.lang.String fillInvoiceNo(java.lang.String parameterXmlString) throws java.rmi.RemoteException;

    public java.lang.String editShpOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException;

    public java.lang.String validateEnt(java.lang.String parameterXmlString) throws java.rmi.RemoteException;

    /**
     * This sends raw bytes with a file name and gets back only a boolean outcome; the next
     * operation works the other way, returning bytes for a given file name.
     */
    public boolean up(byte[] data, java.lang.String filename) throws java.rmi.RemoteException;

    public byte[] down(java.lang.String filename) throws java.rmi.RemoteException;
}
