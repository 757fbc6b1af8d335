/*
 * Axis client for a SOAP 1.1 service. Each public method passes its arguments to invoke together
 * with a static operation descriptor built by operation. invoke copies the stub's cached endpoint,
 * credentials, timeout and properties onto a fresh Call. It then sends a wrapped document/literal
 * request whose SOAPAction is the namespace plus the operation name, and converts the reply to the
 * descriptor's return class. The descriptors are built once at class load and shared by all stub
 * instances.
 */
package export.tempuri;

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
 * GY_WebService.asmx 的客户端桩（document/literal，命名空间 http://tempuri.org/），
 * 每个操作：参数按名称写入 &lt;操作名&gt; 元素，返回 &lt;操作名Result&gt;。
 */
public class GY_WebServiceSoapStub extends org.apache.axis.client.Stub implements export.tempuri.GY_WebServiceSoap {

    static final String NS = "http://tempuri.org/";
    /**
     * These schema type names serve for both parameters and return types, and operation maps them
     * to Java classes.
     */
    static final QName STRING = new QName("http://www.w3.org/2001/XMLSchema", "string");
    static final QName DATETIME = new QName("http://www.w3.org/2001/XMLSchema", "dateTime");
    static final QName BOOLEAN = new QName("http://www.w3.org/2001/XMLSchema", "boolean");
    static final QName BASE64 = new QName("http://www.w3.org/2001/XMLSchema", "base64Binary");

    public GY_WebServiceSoapStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // A null service gets a fresh Axis Service; the cast that follows assumes that any
        // supplied service is an Axis Service too.
        super.service = service == null ? new org.apache.axis.client.Service() : service;
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
        // The endpoint is only stored here, so a null URL is accepted and fails only when an
        // operation is invoked.
        super.cachedEndpoint = endpointURL;
    }

    /** 操作描述：名称、返回类型，其后为参数名与类型 */
    private static OperationDesc operation(String name, QName returnType, Class returnClass, Object... params) {
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        // params alternate name and type, so an odd count throws ArrayIndexOutOfBoundsException;
        // for example ("SHPORDERID", STRING) adds one string parameter.
        for (int i = 0; i < params.length; i += 2) {
            QName type = (QName) params[i + 1];
            // STRING maps to String and DATETIME to Calendar, while any other type, such as
            // BASE64, maps to byte[].
            Class cls = type == STRING ? String.class : type == DATETIME ? java.util.Calendar.class : byte[].class;
            // Parameters are added in array order, which must match the order of the arguments
            // passed to invoke.
            oper.addParameter(new ParameterDesc(new QName(NS, (String) params[i]), ParameterDesc.IN, type, cls, false, false));
        }
        oper.setReturnType(returnType);
        oper.setReturnClass(returnClass);
        // The reply element is the operation name plus Result, for example OrderFeedBackResult.
        oper.setReturnQName(new QName(NS, name + "Result"));
        // Wrapped literal style makes the request body one element named after the operation, with
        // one child per parameter.
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        return oper;
    }

    private Object invoke(OperationDesc oper, Object... args) throws java.rmi.RemoteException {
        // This is thrown before any Call is made when the stub was built without an endpoint.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call;
        try {
            _call = super._createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
        // Settings cached on the stub are copied onto each new Call, so changing them on the stub
        // affects later invocations only.
        if (super.maintainSessionSet) _call.setMaintainSession(super.maintainSession);
        if (super.cachedUsername != null) _call.setUsername(super.cachedUsername);
        if (super.cachedPassword != null) _call.setPassword(super.cachedPassword);
        if (super.cachedTimeout != null) _call.setTimeout(super.cachedTimeout);
        if (super.cachedPortName != null) _call.setPortName(super.cachedPortName);
        for (String key : super.cachedProperties.stringPropertyNames()) {
            _call.setProperty(key, super.cachedProperties.get(key));
        }
        _call.setTargetEndpointAddress(super.cachedEndpoint);
        _call.setOperation(oper);
        _call.setUseSOAPAction(true);
        // SOAPAction is the namespace followed by the operation name, for example the namespace
        // plus HelloWorld.
        _call.setSOAPActionURI(NS + oper.getName());
        // No SOAP encoding style, no xsi:type attributes and no multi-ref serialisation are used,
        // as literal use requires.
        _call.setEncodingStyle(null);
        _call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(NS, oper.getName()));
        setRequestHeaders(_call);
        setAttachments(_call);
        // args are matched by position to the descriptor's parameters.
        Object _resp = _call.invoke(args);
        // A RemoteException returned as the response object is rethrown rather than converted.
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException) _resp;
        }
        // Attachments from the response are collected onto the stub before the value is returned.
        extractAttachments(_call);
        // Converts the raw reply to the descriptor's return class, for example a base64 reply to
        // byte[] for Down.
        return JavaUtils.convert(_resp, oper.getReturnClass());
    }

    /**
     * Descriptors are static and built once at class load, and every method below reuses one of
     * them.
     */
    private static final OperationDesc HELLO_WORLD = operation("HelloWorld", STRING, String.class);
    private static final OperationDesc ORDER_FEED_BACK = operation("OrderFeedBack", STRING, String.class, "parameterXmlString", STRING);
    private static final OperationDesc NEW_SHIP_ORDER = operation("NewShipOrder", STRING, String.class, "parameterXmlString", STRING);
    /**
     * The eight parameters are in the fixed order the method's arguments are passed; only the last
     * is DATETIME and is sent as a Calendar.
     */
    private static final OperationDesc CHANGE_LOGISTIC_STATUS = operation("ChangeLogisticStatus", STRING, String.class,
            "SHPORDERID", STRING, "SHPORDERNO", STRING, "HOSPITALID", STRING, "HOSPITALNAME", STRING,
            "ENTENTERPRISESID", STRING, "ENTNAME", STRING, "LOGISTICSSTATUS", STRING, "STATUSCHAGETIME", DATETIME);
    private static final OperationDesc CREATE_SHP_ORDER_NO = operation("CreateShpOrderNo", STRING, String.class, "ENTENTERPRISESID", STRING, "ENTNAME", STRING);
    private static final OperationDesc CREATE_RET_ORDER_NO = operation("CreateRetOrderNo", STRING, String.class, "HISHOSPITALID", STRING, "HOSPITALNAME", STRING);
    private static final OperationDesc ENT_CANCELLATION_ORDER = operation("EntCancellationOrder", STRING, String.class, "parameterXmlString", STRING);
    private static final OperationDesc ORDER_RET = operation("OrderRET", STRING, String.class, "parameterXmlString", STRING);
    private static final OperationDesc ORDER_CHECK = operation("OrderCheck", STRING, String.class, "parameterXmlString", STRING);
    private static final OperationDesc SHP_ORDER_CHECK = operation("ShpOrderCheck", STRING, String.class, "parameterXmlString", STRING);
    private static final OperationDesc CHECK_SHP_ORDER_BY_ORD_ORDER = operation("CheckShpOrderByOrdOrder", STRING, String.class, "parameterXmlString", STRING);
    private static final OperationDesc FILL_INVOICE_NO = operation("FillInvoiceNo", STRING, String.class, "parameterXmlString", STRING);
    private static final OperationDesc EDIT_SHP_ORDER = operation("EditShpOrder", STRING, String.class, "parameterXmlString", STRING);
    private static final OperationDesc VALIDATE_ENT = operation("ValidateEnt", STRING, String.class, "parameterXmlString", STRING);
    /**
     * This is the only operation that returns boolean and the only one with a binary parameter,
     * which operation maps to byte[].
     */
    private static final OperationDesc UP = operation("Up", BOOLEAN, boolean.class, "data", BASE64, "filename", STRING);
    /**
     * Returns the base64 content decoded to byte[].
     */
    private static final OperationDesc DOWN = operation("Down", BASE64, byte[].class, "filename", STRING);

    public java.lang.String helloWorld() throws java.rmi.RemoteException {
        return (java.lang.String) invoke(HELLO_WORLD);
    }

    public java.lang.String orderFeedBack(java.lang.String parameterXmlString) throws java.rmi.RemoteException {
        // Ten of the sixteen operations share this form: one XML string goes in and the service's
        // string reply comes back as it is.
        return (java.lang.String) invoke(ORDER_FEED_BACK, parameterXmlString);
    }

    public java.lang.String newShipOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(NEW_SHIP_ORDER, parameterXmlString);
    }

    public java.lang.String changeLogisticStatus(java.lang.String SHPORDERID, java.lang.String SHPORDERNO, java.lang.String HOSPITALID, java.lang.String HOSPITALNAME, java.lang.String ENTENTERPRISESID, java.lang.String ENTNAME, java.lang.String LOGISTICSSTATUS, java.util.Calendar STATUSCHAGETIME) throws java.rmi.RemoteException {
        // Arguments go in the same order as the descriptor lists its parameters, so reordering
        // either side sends values under the wrong element names.
        return (java.lang.String) invoke(CHANGE_LOGISTIC_STATUS, SHPORDERID, SHPORDERNO, HOSPITALID, HOSPITALNAME, ENTENTERPRISESID, ENTNAME, LOGISTICSSTATUS, STATUSCHAGETIME);
    }

    public java.lang.String createShpOrderNo(java.lang.String ENTENTERPRISESID, java.lang.String ENTNAME) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(CREATE_SHP_ORDER_NO, ENTENTERPRISESID, ENTNAME);
    }

    public java.lang.String createRetOrderNo(java.lang.String HISHOSPITALID, java.lang.String HOSPITALNAME) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(CREATE_RET_ORDER_NO, HISHOSPITALID, HOSPITALNAME);
    }

    public java.lang.String entCancellationOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(ENT_CANCELLATION_ORDER, parameterXmlString);
    }

    public java.lang.String orderRET(java.lang.String parameterXmlString) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(ORDER_RET, parameterXmlString);
    }

    public java.lang.String orderCheck(java.lang.String parameterXmlString) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(ORDER_CHECK, parameterXmlString);
    }

    public java.lang.String shpOrderCheck(java.lang.String parameterXmlString) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(SHP_ORDER_CHECK, parameterXmlString);
    }

    public java.lang.String checkShpOrderByOrdOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(CHECK_SHP_ORDER_BY_ORD_ORDER, parameterXmlString);
    }

    public java.lang.String fillInvoiceNo(java.lang.String parameterXmlString) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(FILL_INVOICE_NO, parameterXmlString);
    }

    public java.lang.String editShpOrder(java.lang.String parameterXmlString) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(EDIT_SHP_ORDER, parameterXmlString);
    }

    public java.lang.String validateEnt(java.lang.String parameterXmlString) throws java.rmi.RemoteException {
        return (java.lang.String) invoke(VALIDATE_ENT, parameterXmlString);
    }

    public boolean up(byte[] data, java.lang.String filename) throws java.rmi.RemoteException {
        // The converted reply is cast to Boolean and then unboxed.
        return ((java.lang.Boolean) invoke(UP, data, filename)).booleanValue();
    }

    public byte[] down(java.lang.String filename) throws java.rmi.RemoteException {
        return (byte[]) invoke(DOWN, filename);
    }
}
